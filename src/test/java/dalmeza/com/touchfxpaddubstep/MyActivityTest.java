/*
 * Exercises MyActivity under Robolectric. setUp builds and resumes the activity, then reads the
 * private mSoundPool of its Soundmanager by reflection, so tests can check which raw resources
 * were played through the shadow SoundPool. Tests click pads, the loop button, share and the
 * ad-counting pad, then check playback, view state and started intents. Loop replays come from a
 * Timer thread that posts to the UI thread, so those tests idle the main looper or sleep. tearDown
 * calls startLoop whenever getIsLoopOn still reports the loop on.
 */
package dalmeza.com.touchfxpaddubstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Starts MyActivity as Android does (README: the start command) and runs each job through it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
    private ActivityController<MyActivity> controller;
    private MyActivity activity;
    /**
     * Playback records build up across a test until clearPlayed is called.
     */
    private ShadowSoundPool soundPool;

    @Before
    public void setUp() throws Exception {
        // setup() runs create, start, postCreate, resume and visible, so the views and smanager
        // exist before the reflection below.
        controller = Robolectric.buildActivity(MyActivity.class).setup();
        activity = controller.get();
        // A rename of the private mSoundPool field makes every test fail here with
        // NoSuchFieldException.
        soundPool = shadowOf((SoundPool) privateField(Soundmanager.class, "mSoundPool").get(activity.smanager));
    }

    @After
    public void tearDown() {
        if (activity.smanager.getIsLoopOn()) {
            activity.smanager.startLoop();
        }
    }

    /**
     * Finds only fields declared on owner itself, not inherited ones; setAccessible lets later get
     * and getInt calls read private values.
     */
    private static Field privateField(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Runs what the Timer thread posted to the UI thread until the kick has been played
     * kickPlays times and button00 was seen lit, or five seconds have passed.
     */
    private boolean waitForKickReplay(int kickPlays) throws InterruptedException {
        boolean lit = false;
        // The 5000 ms deadline ends the wait, and the return rechecks both conditions, so a
        // timeout gives false.
        long end = System.currentTimeMillis() + 5000;
        while ((soundPool.getResourcePlaybacks(R.raw.kick).size() < kickPlays || !lit)
                && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            // Runs the work posted to the main looper; without idle nothing posted by the Timer
            // thread would run.
            shadowOf(Looper.getMainLooper()).idle();
            // Latched with |= so a pad seen lit in any pass counts even if it is dark by the time
            // the play count is reached.
            lit |= activity.button00.isActivated();
        }
        return lit && soundPool.getResourcePlaybacks(R.raw.kick).size() >= kickPlays;
    }

    @Test
    public void startOpensTheMainScreen() {
        assertNotNull(activity.getSupportActionBar());
        assertEquals(2500, activity.loopSeekBar.getMax());
        assertEquals(2000, activity.loopSeekBar.getProgress());
        assertEquals(2000, activity.smanager.getMaxPeriod());
        // The label's exact spacing is asserted, so changing its format breaks this test.
        assertEquals("LoopTime :   2000 Milli-Sec", activity.progressValueSetLoopTime.getText().toString());
        RelativeLayout slot = (RelativeLayout) activity.findViewById(R.id.adView);
        // The banner must be the first child of the adView slot.
        assertTrue(slot.getChildAt(0) instanceof AdView);
    }

    @Test
    public void eachPadPlaysItsOwnSoundAndAnUnaddedSoundIsIgnored() {
        // pads and sounds are parallel arrays: pad i must play sounds[i] and none of the other
        // nine.
        Button[] pads = {activity.button00, activity.button01, activity.button02, activity.button03,
                activity.button04, activity.button05, activity.button06, activity.button07,
                activity.button08, activity.padbutton};
        int[] sounds = {R.raw.kick, R.raw.snare, R.raw.crash, R.raw.rim, R.raw.clap, R.raw.hihat,
                R.raw.bass, R.raw.bass2, R.raw.beep, R.raw.pad};
        for (int i = 0; i < pads.length; i++) {
            // Cleared before each click so only that click's playback is seen.
            soundPool.clearPlayed();
            pads[i].performClick();
            for (int sound : sounds) {
                assertEquals(sound == sounds[i], soundPool.wasResourcePlayed(sound));
            }
        }
        // A layout id was never loaded as a sound, so playSound must play nothing for it.
        activity.smanager.playSound(R.layout.activity_my);
        assertFalse(soundPool.wasResourcePlayed(R.layout.activity_my));
    }

    @Test
    public void loopRecordsATapReplaysItAndStoppingClearsIt() throws Exception {
        // The loop length is 500 ms; the loop button then lights and sizes loopProgressBar to that
        // length.
        activity.loopSeekBar.setProgress(500);
        activity.loopbutton.performClick();
        assertTrue(activity.loopbutton.isActivated());
        assertEquals(500, activity.loopProgressBar.getMax());
        activity.button00.performClick();
        // Two kick plays means the direct tap plus at least one replay.
        assertTrue("the tap is replayed and its pad lit", waitForKickReplay(2));

        activity.loopbutton.performClick();
        // Flushes posted work so the stopped state, pad off and task time 0, can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.loopbutton.isActivated());
        assertFalse(activity.button00.isActivated());
        assertEquals(0, activity.smanager.getTaskTime());

        soundPool.clearPlayed();
        activity.loopbutton.performClick();
        // 800 ms spans more than one 500 ms cycle, so a pattern that survived the stop would have
        // replayed the kick.
        Thread.sleep(800);
        assertFalse("the pattern was cleared", soundPool.wasResourcePlayed(R.raw.kick));
    }

    @Test
    public void aTapOnTheLoopsFirstStepIsReplayed() throws Exception {
        activity.loopSeekBar.setProgress(500);
        activity.loopbutton.performClick();
        // Records a kick on the first step without any click, so the one play awaited must be a
        // replay.
        activity.smanager.addTask(0, R.raw.kick);
        assertTrue(waitForKickReplay(1));
    }

    @Test
    public void closingTheScreenStopsTheLoop() throws Exception {
        activity.loopSeekBar.setProgress(500);
        activity.loopbutton.performClick();
        activity.button00.performClick();
        controller.pause().stop().destroy();
        // Dropping the direct tap's record means any kick heard during the 800 ms could come only
        // from a loop still running.
        soundPool.clearPlayed();
        Thread.sleep(800);
        assertFalse("nothing is replayed once the screen is gone", soundPool.wasResourcePlayed(R.raw.kick));
    }

    @Test
    public void seekBarSetsTheLoopLength() {
        // The listener fires synchronously, so the label and max period update without idling.
        activity.loopSeekBar.setProgress(1200);
        assertEquals("LoopTime :   1200 Milli-Sec", activity.progressValueSetLoopTime.getText().toString());
        assertEquals(1200, activity.smanager.getMaxPeriod());
    }

    @Test
    public void shareOpensTheChooserWithTheShareText() {
        activity.shareButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void interstitialsAreRequestedOnTheFirstAndEvery14thClickFiveAtMost() throws Exception {
        Field shown = privateField(MyActivity.class, "adShowedCounter");
        List<Integer> requests = new ArrayList<Integer>();
        for (int click = 1; click <= 60; click++) {
            int before = shown.getInt(activity);
            activity.padbutton.performClick();
            // A rise in adShowedCounter marks the click that requested an interstitial; with every
            // request filled at once, 60 clicks give requests on clicks 1, 14, 28, 42 and 56.
            if (shown.getInt(activity) > before) {
                requests.add(click);
            }
        }
        assertEquals(Arrays.asList(1, 14, 28, 42, 56), requests);
    }

    @Test
    public void backKeyLeavesTheScreen() {
        // Both down and up are sent, because Activity acts on the back key when it is released.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
