/*
 * Tests the metronome screen bound to a MetronomeService built directly with Robolectric.
 * SoundPool is shadowed by AssetSoundPool, which numbers loaded sounds 1, 2, 3… and records each
 * id played, so beats are counted by sleeping in real time and reading the list. The setup
 * registers the service's binder for bindService before the activity is built, so the activity
 * binds to this very instance. The tests cover tempo and sound choice, pausing, the 30–300 BPM
 * range reached by holding buttons, destroying the service, and touch sequences that must leave no
 * stepping running.
 */
package tech.calnevia.sopu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.xw.repo.BubbleSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tech.calnevia.sopu.MetronomeActivity;
import tech.calnevia.sopu.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MetronomeTest.AssetSoundPool.class)
public class MetronomeTest {

    /** Gives each sound loaded from an asset its own id and records the ids played. */
    @Implements(SoundPool.class)
    public static class AssetSoundPool extends ShadowSoundPool {
        /**
         * Beats are recorded while the test thread sleeps without idling the main looper, so they
         * come from another thread; the synchronized list lets the test clear and copy it
         * meanwhile.
         */
        final List<Integer> played = Collections.synchronizedList(new ArrayList<Integer>());
        private int loaded;

        @Implementation
        protected int _load(FileDescriptor fd, long offset, long length, int priority) {
            // Each loaded asset gets the next id from 1, so every sound can be told apart by the
            // id played.
            return ++loaded;
        }

        @Override
        @Implementation
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
            played.add(soundId);
            return super._play(soundId, left, right, priority, loop, rate);
        }
    }

    private MetronomeService service;
    private MetronomeActivity activity;
    private BubbleSeekBar seekBar;

    @Before
    public void openWithBoundService() {
        service = Robolectric.buildService(MetronomeService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        // Registering the binder must come before the activity is built, or its bindService would
        // not reach this service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MetronomeService.class), service.onBind(null));
        activity = Robolectric.buildActivity(MetronomeActivity.class).setup().get();
        // Idling delivers the service connection to the activity before the tests touch it.
        shadowOf(Looper.getMainLooper()).idle();
        seekBar = activity.findViewById(R.id.BPMSeekBar);
    }

    private List<Integer> beatsDuring(long millis) throws InterruptedException {
        // Shadow.extract reaches the AssetSoundPool behind the service's real pool.
        AssetSoundPool pool = Shadow.extract(service.mSoundPool);
        pool.played.clear();
        Thread.sleep(millis);
        // A copy, so beats arriving after the window cannot change the result.
        return new ArrayList<>(pool.played);
    }

    private Object soundId(int row) {
        return ((Map) service.soundList.get(row)).get("soundid");
    }

    @Test
    public void playsTheChosenSoundAtTheTempoAndPauses() throws Exception {
        View play = activity.findViewById(R.id.playBtn);
        seekBar.setProgress(300);
        play.performClick();
        // 300 BPM: a beat every 200 ms from 200 ms on, the default tenth sound.
        List<Integer> beats = beatsDuring(1100);
        assertTrue("beats at 300 BPM: " + beats, beats.size() >= 3 && beats.size() <= 6);
        assertEquals(Collections.nCopies(beats.size(), soundId(9)), beats);

        // + at the top tempo, while playing, starts the beat again: still one beat, and pause stops it
        hold(R.id.increaseBtn);
        beats = beatsDuring(1100);
        assertTrue("beats after +: " + beats, beats.size() >= 3 && beats.size() <= 6);
        play.performClick();
        // After pause, no beat in half a second.
        assertEquals(0, beatsDuring(500).size());

        seekBar.setProgress(60);
        ListView sounds = activity.findViewById(R.id.soundListView);
        // At 60 BPM the interval is 1000 ms, so 1100 ms holds one or two beats, the first being
        // row 2's sound.
        sounds.performItemClick(null, 2, 2);
        // 60 BPM: beats at 200 ms and 1200 ms, now the third sound.
        beats = beatsDuring(1100);
        assertTrue("beats at 60 BPM: " + beats, beats.size() >= 1 && beats.size() <= 2);
        assertEquals(soundId(2), beats.get(0));
        play.performClick();
    }

    @Test
    public void holdingTheButtonsKeepsTheTempoWithin30And300() throws Exception {
        seekBar.setProgress(31);
        // Holding for 500 ms steps about six times from 31, but the tempo must stop at 30;
        // likewise 299 stops at 300.
        hold(R.id.decreaseBtn);
        assertEquals(30, seekBar.getProgress());
        seekBar.setProgress(299);
        hold(R.id.increaseBtn);
        assertEquals(300, seekBar.getProgress());
        activity.findViewById(R.id.playBtn).performClick();
    }

    @Test
    public void destroyEndsTheBeatAndAMissingSoundKeepsItsRow() throws Exception {
        seekBar.setProgress(300);
        activity.findViewById(R.id.playBtn).performClick();
        AssetSoundPool pool = Shadow.extract(service.mSoundPool);
        // Destroying while playing must end the beat and clear mSoundPool.
        service.onDestroy();
        pool.played.clear();
        Thread.sleep(500);
        assertEquals(0, pool.played.size());
        assertNull(service.mSoundPool);

        Map<String, Object> missing = new HashMap<>();
        missing.put("name", "none.wav");
        // A sound file that cannot be loaded keeps its row, with soundid 0.
        service.setSoundList(new ArrayList<>(Collections.singletonList(missing)));
        assertEquals(0, soundId(0));
    }

    @Test
    public void aCancelledTouchOrASecondButtonLeavesNoStepping() throws Exception {
        seekBar.setProgress(150);
        touch(R.id.decreaseBtn, MotionEvent.ACTION_DOWN);
        // A cancel must end stepping just as a release does.
        touch(R.id.decreaseBtn, MotionEvent.ACTION_CANCEL);
        assertSteady();
        touch(R.id.increaseBtn, MotionEvent.ACTION_DOWN);
        // Pressing − while + is held, then releasing −, must stop all stepping, including that of
        // the first button.
        touch(R.id.decreaseBtn, MotionEvent.ACTION_DOWN);
        touch(R.id.decreaseBtn, MotionEvent.ACTION_UP);
        assertSteady();
        activity.findViewById(R.id.playBtn).performClick();
    }

    private void touch(int id, int action) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
        // 150 ms gives a running step repeat time to fire before the looper is idled.
        Thread.sleep(150);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tempo stays put once the last tick sent before the release has landed. */
    private void assertSteady() throws InterruptedException {
        int progress = seekBar.getProgress();
        // 400 ms spans several 100 ms steps, so any stepping still running would change the tempo.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(progress, seekBar.getProgress());
    }

    /** Holds a button for half a second: a step at once and one every 100 ms. */
    private void hold(int id) throws InterruptedException {
        View button = activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Ten rounds of 50 ms make the half-second hold, idling each time so steps posted to the
        // main looper take effect.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
