/*
 * An Android bound service that loads click sounds from assets into a SoundPool and plays the
 * selected one over and over on a java.util.Timer whose period comes from the tempo. onCreate
 * builds the pool, and clients bind and reach the instance through LocalService. setSoundList must
 * run before play or startTimer, since both look up the row at currSoundNum in soundList and read
 * its soundid. The static flag is true after play or startTimer and false after pause, stop or
 * stopTimer.
 */
package tech.calnevia.sopu.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class MetronomeService extends Service implements IPlayer {
    public static String TAG = MetronomeService.class.getName();
    /**
     * With the default of 50, delay is 60000 / 50 = 1200 ms between clicks.
     */
    private int BPM = 50;
    private int count = 0;
    private static final long LOOP_TIME = 1; // ms
    private static ScheduledExecutorService mExecutorService;
    /**
     * Static, so every instance shares one on/off state, and getFlag reports the last call made on
     * any of them.
     */
    private static boolean flag = false;// 指示节拍器开关

    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            count++;
            Log.e(TAG, "=== count:" + count);

            //TODO:实现节拍器要每毫秒执行的操作，并根据count自己控制播放时间
        }
    };

    private LocalService mBinder = new LocalService();

    SoundPool mSoundPool = null;
    /**
     * Index into soundList; the default of 9 needs at least ten rows, or play and the timer task
     * throw IndexOutOfBoundsException.
     */
    int currSoundNum = 9;  //当前选取的音色序号
    AssetManager assetManager = null;

    private int delay = 60000 / BPM;

    int currStreamId = 0;
    List soundList = new ArrayList<>();

    Timer timer = null;
    TimerTask task = null;

    private Handler mHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "Service onCreate");
        assetManager = getAssets();
        initSoundPool();
        mExecutorService = Executors.newScheduledThreadPool(2);
    }

    /**
     * A tempo of 0 throws ArithmeticException. Integer division truncates: 70 gives 857 ms. A
     * running timer keeps its old period until startTimer is called again.
     */
    public void setBPM(int BPM) {
        this.BPM = BPM;
        delay = 60000 / BPM;
    }

    /**
     * 从 assets/sound 加载音色，并记录每个音色的 soundid
     */
    public void setSoundList(List soundList) {

        // Old rows are dropped, so each call replaces the list; the caller's maps are changed in
        // place and stored by reference.
        if (this.soundList != null) {
            this.soundList.clear();
        }

        for (int i = 0; i < soundList.size(); i++) {
            HashMap hashMap = (HashMap) soundList.get(i);
            // A row with no "name" key throws NullPointerException here and stops the loop part
            // way through the list.
            String soundName = hashMap.get("name").toString();
            AssetFileDescriptor fd = null;
            try {
                // Names are relative to the assets "sound" folder, e.g. "click.wav" opens
                // "sound/click.wav".
                fd = assetManager.openFd("sound/" + soundName);
            } catch (IOException e) {
                e.printStackTrace();
                // A missing sound keeps its row, with no sample, so the rows still match the list.
                hashMap.put("soundid", 0);
                this.soundList.add(hashMap);
                continue;
            }
            fd.getFileDescriptor();
            // SoundPool loads in the background, so the id can be stored at once, but the sample
            // may not be ready for the first play.
            int soundId = mSoundPool.load(fd, 1);
            hashMap.put("soundid", soundId); //把音色与ID的关系，存储起来。  类似于音符与id
            this.soundList.add(hashMap);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "Service onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "Service onDestroy");
        super.onDestroy();
        // stopTimer calls autoPause on mSoundPool, so it has to run before the pool is released
        // and set to null below.
        mExecutorService.shutdown();
        mExecutorService = null;
        mRunnable = null;
        stopTimer();
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }

        // 销毁后重新启动本服务
        Intent i = new Intent(getApplicationContext(), MetronomeService.class);
        this.startService(i);
    }

    public boolean getFlag() {
        return flag;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "Service onBind");
        return mBinder;
    }

    /**
     * onBind returns this Binder; a client casts the IBinder and calls getService to use the
     * service object directly.
     */
    public class LocalService extends Binder {
        public MetronomeService getService() {
            return MetronomeService.this;
        }
    }

    @Override
    public void play() {
        Log.i(TAG, "music play...");
        // 获取被选中音色的音符与ID关系的 HashMap
        HashMap item = (HashMap) soundList.get(currSoundNum);
        int soundId = (int) item.get("soundid");
        // Plays a single click at half volume with no loop, and schedules nothing further.
        mSoundPool.play(soundId, 0.5f, 0.5f, 1, 0, 1.0f);
        flag = true;
    }

    @Override
    public void pause() {
        Log.i(TAG, "music pause...");
        flag = false;
    }

    @Override
    public void stop() {
        Log.i(TAG, "music stop...");
        flag = false;
    }

    private void initSoundPool() {
        //TODO：版本适配优化
        if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder builder = new SoundPool.Builder();
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            builder.setMaxStreams(100);
            builder.setAudioAttributes(audioAttributes);
            mSoundPool = builder.build();
        } else {
            mSoundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
        }

        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                //TODO: 考虑音色没加载完全就被使用得问题
            }
        });
    }


    @Override
    public void startTimer() {
        flag = true;
        // A cancelled Timer can't be rescheduled, so each start cancels a running one and builds
        // a new one.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        //安排指定的任务task在指定的时间firstTime后,并且从firstTime开始每隔时间delay执行。
        task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread; the null check skips the click once onDestroy
                // has released the pool.
                if (mSoundPool != null) {
                    HashMap item = (HashMap) soundList.get(currSoundNum);
                    int soundId = (int) item.get("soundid");
                    // Full volume, unlike play; currSoundNum is read on each tick, so
                    // setCurrSoundNum changes the sound at the next click.
                    currStreamId = mSoundPool.play(soundId, 1f, 1f, 1, 0, 1.0f);
                }
                Log.e("delay", "run: " + delay);
                Log.e("speed", "run: " + BPM);
            }
        };
        // The first click comes after 200 ms, then one every delay ms measured from the previous
        // run, so late runs push the later ones back; at 50 BPM clicks fall near 200, 1400 and
        // 2600 ms.
        timer.schedule(task, 200, delay);
    }

    /**
     * Returns a fixed 10240 whatever the state.
     */
    @Override
    public int getDuration() {
        //TODO:获取整个乐谱的时长
        return 1024 * 10;
    }

    /**
     * Returns a fixed 100.
     */
    @Override
    public int getProgress() {
        //TODO:获取节拍器当前播放的时间，此时乐谱播放添加播放的花色标
        return 100;
    }

    /**
     * Works before any startTimer because both fields are null-checked; autoPause also cuts off a
     * click that is still sounding.
     */
    @Override
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }

        if (task != null) {
            task.cancel();
        }
        flag = false;
        if (mSoundPool != null) {
            mSoundPool.autoPause();
        }
    }

    /**
     * Not range-checked; a bad index fails only at the next play or timer tick.
     */
    public void setCurrSoundNum(int currSoundNum) {
        this.currSoundNum = currSoundNum;
    }

}
