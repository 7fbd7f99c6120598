/*
 * Runs a metronome screen whose controls all act on a bound MetronomeService, which does the
 * ticking. A seek bar and two press-and-hold step buttons set the beats per minute, a play button
 * toggles ticking, and a ten-row list picks the sound by index. Holding a step button starts a
 * scheduler thread that posts messages every 100 ms to a main-thread handler, which moves the seek
 * bar one step. Each seek bar change stops ticking and pushes the new BPM to the service; lifting
 * the finger restarts it. The list of sound maps is shared by the adapter and the service, so row
 * positions double as sound numbers.
 */
package tech.calnevia.sopu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.xw.repo.BubbleSeekBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import tech.calnevia.sopu.common.common;
import tech.calnevia.sopu.service.MetronomeService;

public class MetronomeActivity extends AppCompatActivity {

    MediaPlayer mediaPlayer;
    ImageButton playBtn;
    ImageButton increaseBtn;
    ImageButton decreaseBtn;
    ListView soundListView;

    private ScheduledExecutorService scheduledExecutor;

    BubbleSeekBar BPMSeekBar;

    boolean OnClick = false;

    /**
     * Starting tempo, pushed to the service on connect; the step buttons keep the seek bar within
     * 30 to 300.
     */
    int BPM = 50;
    int delay = 100;

    /**
     * Built on the main thread, so handleMessage runs there and may touch the seek bar. msg.what
     * carries the id of the pressed button, which is exactly one of the two case values.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R.id.increaseBtn:
                    increaseBPM();
                    break;
                case R.id.decreaseBtn:
                    decreaseBPM();
                    break;
            }
        }
    };

    AssetManager assetManager = null;

    /**
     * Each entry maps "no", "name" and "display" to strings; the same list object is handed to the
     * service in onServiceConnected.
     */
    List soundList = new ArrayList();
    SimpleAdapter soundAdapter;

    public static MetronomeActivity instance;

    private MetronomeService mMetronomeService;

    private MetronomeService.LocalService mLocalService;

    private ServiceConnection mConnection;

    BannerAD bannerAD = null;

    ViewGroup adCon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metronome);

        // Exposes the most recently created activity through a static field.
        instance = this;
        assetManager = getAssets();

        common.isServiceRunning(this, "tech.calnevia.sopu.service.MetronomeService");

        // initViews runs before the bind so playBtn and soundList are filled by the time the
        // connection callback reads them.
        initViews();
        initService();

    }

    private void initViews() {
        initActionBar();
        initPlayBar();
        initSoundList();
        initAD();
    }

    private void initAD() {
        adCon = findViewById(R.id.adCon);
        loadHXAD(adCon);
    }

    private void initService() {

        mConnection = new ServiceConnection() {
            //当服务连接的时候
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.e("TAG", "onServiceConnected: ");
                // The cast assumes the binder returned for this intent is a
                // MetronomeService.LocalService, from which the running service instance is taken.
                mLocalService = (MetronomeService.LocalService) service;
                mMetronomeService = mLocalService.getService();

                // Sends the screen's current tempo and sound list so the service starts in step
                // with what is shown.
                mMetronomeService.setBPM(BPM);
                mMetronomeService.setSoundList(soundList);

                // 按键显示
                if (mMetronomeService.getFlag() == true) {
                    playBtn.setImageResource(R.drawable.pause1);
                } else {
                    playBtn.setImageResource(R.drawable.play);
                }
                // Progress and duration are only logged here.
                int progress = mMetronomeService.getProgress();
                Log.i(MetronomeService.TAG, "progress:" + progress);
                int duration = mMetronomeService.getDuration();
                Log.i(MetronomeService.TAG, "duration:" + duration);
            }

            //服务连接断开的时候
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mMetronomeService = null;
                mLocalService = null;
            }
        };
        Intent intent = new Intent(this, MetronomeService.class);
        //先停止已有的服务，再绑定
        stopService(intent);
        // stopService only ends a started service; BIND_AUTO_CREATE then creates one for this
        // binding, which lives until it is unbound.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void initPlayBar() {

        playBtn = findViewById(R.id.playBtn);

        increaseBtn = findViewById(R.id.increaseBtn);
        decreaseBtn = findViewById(R.id.decreaseBtn);
        BPMSeekBar = findViewById(R.id.BPMSeekBar);
        BPMSeekBar.setProgress(BPM);

        // Milliseconds per beat, e.g. 60000 / 50 = 1200 ms at the starting tempo.
        delay = 60000 / BPM;
        //设置监听滑动
        BPMSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                Log.e("TAG", "progress: " + progress);

                // Every change stops ticking and sends the new tempo to the service; ticking
                // resumes only in getProgressOnActionUp, when the finger lifts off the bar.
                BPM = progress;

                stopTimer();

                mMetronomeService.setBPM(BPM);

            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                startTimer();
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
            }
        });

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.playBtn:
                        // The toggle reads the service's flag instead of local state, so the
                        // action matches what the service is actually doing.
                        if (mMetronomeService.getFlag()) {
                            stopTimer();
                        } else {
                            startTimer();
                        }
                        break;
                }
            }
        };

        playBtn.setOnClickListener(onClickListener);

        View.OnTouchListener OnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //通过事件的event 参数来获取事件类型
                Log.e("adsf", "onTouch: " + v.getId());
                Log.e("touch", "event.getAction(): " + event.getAction());
                // Returning true below consumes ACTION_DOWN, which Android requires before it
                // delivers the later ACTION_UP to this listener.
                switch (event.getAction()) {
                    // 捕获手指触摸按下动作
                    case MotionEvent.ACTION_DOWN:
                        Log.e("adsf", "onTouch:ACTION_DOWN ");
                        OnClick = true;

                        // Starts repeating steps for this button until release or cancel.
                        updateAddOrSubtract(v.getId());


                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.e("adsf", "onTouch:ACTION_MOVE ");
                        break;
                    // 捕获手指触摸离开动作
                    case MotionEvent.ACTION_UP:
                        Log.e("adsf", "onTouch:ACTION_UP ");

                        stopAddOrSubtract();

                        // Ticking restarts after release even if it was stopped before the press.
                        startTimer();

                        break;
                    // A cancelled gesture gets no ACTION_UP, so the stepping stops here.
                    case MotionEvent.ACTION_CANCEL:
                        stopAddOrSubtract();
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
        increaseBtn.setOnTouchListener(OnTouchListener);
        decreaseBtn.setOnTouchListener(OnTouchListener);


    }

    /**
     * Sends one step at once (initial delay 0), then one every 100 ms after the previous send.
     * Holding for 1 s gives about 11 steps. The repeat runs until stopAddOrSubtract is called on
     * ACTION_UP or ACTION_CANCEL.
     */
    private void updateAddOrSubtract(int id) {
        // A second button pressed before the first is released takes over from its repeat.
        stopAddOrSubtract();
        // A fresh executor each press, because one that has been shut down cannot take new tasks.
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();

        scheduledExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Runs on the scheduler thread, so it only posts a message and leaves the view
                // update to the handler.
                Message msg = new Message();
                msg.what = id;
                handler.sendMessage(msg);

            }
        }, 0, 100, TimeUnit.MILLISECONDS);
    }

    private void stopAddOrSubtract() {
        if (scheduledExecutor != null) {
            // shutdownNow cancels the repeating task, but a message already posted to the handler
            // still runs, so one more step can land just after release.
            scheduledExecutor.shutdownNow();
            scheduledExecutor = null;
        }
    }

    private void decreaseBPM() {
        // Lower bound: at 31 one step gives 30, and at 30 further steps change nothing.
        if (BPMSeekBar.getProgress() > 30) {
            BPMSeekBar.setProgress(BPMSeekBar.getProgress() - 1);
        }
    }

    private void increaseBPM() {
        // Upper bound: at 299 one step gives 300, which then stays.
        if (BPMSeekBar.getProgress() < 300) {
            BPMSeekBar.setProgress(BPMSeekBar.getProgress() + 1);
        }
    }


    /**
     * Raises the music stream to its maximum before loading, then plays a sound from the "sound/"
     * asset folder. Asset descriptors point into the packaged app file, so the data source must be
     * given the start offset and length rather than the whole descriptor. prepare() loads
     * synchronously; on IOException the stack trace is printed and the player stays unprepared.
     */
    private void initMediaPlayer(String soundFileDisplay) {

        mediaPlayer = new MediaPlayer();


        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//获取最大音量
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//获取当前值
        //设置成最大值
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);

        //设置流类型
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        Log.e("maxVolume", "maxVolume: " + maxVolume);
        Log.e("currentVolume", "currentVolume: " + currentVolume);
        try {
            AssetFileDescriptor fd = assetManager.openFd("sound/" + soundFileDisplay);
            //fd.getFileDescriptor()  获取文件描述器
            //fd.getStartOffset()     获取文件开始位置
            //fd.getLength()          获取文件长度
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());

            mediaPlayer.prepare();

            //音频播放结束的时候执行该方法
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });

            // 音频错误
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e("mediaplayer error", what + "--" + extra);
                    // Returning false means Android then calls the completion listener for this
                    // error as well.
                    return false;
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    private void initSoundList() {

        soundListView = findViewById(R.id.soundListView);

        // 生成音色列表
        for (int i = 1; i <= 10; i++) {
            String sFileName = "Sound " + i + ".wav";
            Map item = new HashMap();
            item.put("no", i + ". ");
            item.put("name", sFileName);
            item.put("display", "音色 " + i);

            try {

                // Probes that the asset exists; a missing file only prints a stack trace and its
                // row is still added.
                assetManager.openFd("sound/" + sFileName);

            } catch (IOException e) {

                e.printStackTrace();
            }


            soundList.add(item);
        }


        String[] columns = new String[]{"no", "display"};
        // Only "no" and "display" are shown, in soundNo and soundName; "name" stays in the map
        // without a view.
        soundAdapter = new SimpleAdapter(this, soundList, R.layout.sound_layout_item, columns, new int[]{R.id.soundNo, R.id.soundName});
        soundListView.setAdapter(soundAdapter);

        soundAdapter.notifyDataSetChanged();

        // 0.5秒后滚动到列表末尾
        soundListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                soundListView.requestFocusFromTouch();
                // With no headers, index 10 is one past the last of the ten rows, numbered 0 to 9.
                soundListView.setSelection(soundListView.getHeaderViewsCount() + 10);
            }
        }, 500);

        // The first row is selected at once; the delayed runnable above moves the selection half a
        // second later.
        soundListView.requestFocus();
        soundListView.requestFocusFromTouch();
        soundListView.setSelection(0);

        soundListView.setSelected(true);

        soundListView.setSoundEffectsEnabled(true);

        // 点击区域处理
        soundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Map item = (Map) soundList.get(position);
                item.get("no").toString();
                item.get("name").toString();

                // Changing sound restarts ticking so the new sound takes effect; position matches
                // the service's index into the shared list.
                stopTimer();
                mMetronomeService.setCurrSoundNum(position);
                startTimer();
            }
        });
    }

    private void startTimer() {
        // Both timer helpers keep the play button icon in line with the state they just set.
        mMetronomeService.startTimer();
        playBtn.setImageResource(R.drawable.pause1);
    }

    private void stopTimer() {
        mMetronomeService.stopTimer();
        playBtn.setImageResource(R.drawable.play);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // 显示返回按钮
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            actionBar.setDisplayShowTitleEnabled(true);

            actionBar.setTitle(getTitle());

        }
    }

    @Override
    public boolean onSupportNavigateUp() {

        // Sends the whole task to the background rather than finishing, so the activity and its
        // service keep running.
        moveTaskToBack(true);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        return super.onSupportNavigateUp();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reached only when the activity is really destroyed, since back and up merely move the
        // task to the background. Ticking stops, the binding is released, and the service is
        // stopped.
        mMetronomeService.stopTimer();

        if (mConnection != null) {
            unbindService(mConnection);
        }

        Intent intent = new Intent(this, MetronomeService.class);
        stopService(intent);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down counts; auto-repeats from holding back go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) { //按返回键
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a banner ad inside the given container with a listener whose callbacks all do
     * nothing, then starts loading it.
     */
    private void loadHXAD(ViewGroup viewGroup) {
        BannerADListener bannerADListener = new BannerADListener() {
            @Override
            public void onADClicked() {

            }

            @Override
            public void onADClosed() {

            }

            @Override
            public void onADPresent() {

            }

            @Override
            public void onFailed(int index, AdError adError) {

            }

            @Override
            public void onSuccess(int num) {

            }

        };
        bannerAD = new BannerAD(this, viewGroup, 0, bannerADListener);
        bannerAD.loadAD();

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Runs on every resume, including each return from the background.
        common.openInterstitialAD(this);

    }
}
