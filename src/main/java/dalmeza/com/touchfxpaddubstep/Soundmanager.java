/*
 * Plays short samples through a SoundPool and runs a step-based loop that replays taps recorded at
 * loop positions. A Timer advances the position every step milliseconds, plays every sample stored
 * at that position, lights the matching buttons on the owning activity and reports the position
 * through onChange. initSounds must run before addSound or playSound, and startLoop toggles the
 * loop, clearing all recordings when it stops. The UI thread adds taps to the timeline while the
 * timer thread reads it, both under one lock.
 */
package dalmeza.com.touchfxpaddubstep;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class Soundmanager {


    private SoundPool mSoundPool;
    private AudioManager mAudioManager;
    private Context mContext;
    /**
     * Maps a raw resource id to the sample id SoundPool.load returned for it.
     */
    private HashMap<Integer, Integer> mSoundPoolMap;
    private Vector<Integer> mAvailibleSounds = new Vector<Integer>();
    /**
     * Stream ids in the order they were started, consumed from the front by the delayed stops in
     * playSound.
     */
    private Vector<Integer> mKillSoundQueue = new Vector<Integer>();
    /**
     * Created while the activity constructs the manager on the UI thread, so delayed stops run on
     * that thread's looper.
     */
    private Handler mHandler = new Handler();
    /**
     * Loop position in milliseconds mapped to the resource ids recorded there, in tap order;
     * positions are multiples of step because the position only advances by step or resets to 0.
     */
    private Map<Long, List<Integer>> timeline = new HashMap<Long, List<Integer>>();
    private long currentTime = 0;
    private long maxPeriod = 1200;
    private long step = 100;
    Timer timer;
    /**
     * Guards the timeline, and the reset of currentTime, between UI-thread taps and timer-thread
     * playback.
     */
    private Object lock = new Object();


    TimerTask looperTask = new LooperTask();
    boolean isLoopOn = false;
    MyActivity activity;

    public Soundmanager(MyActivity activity) {
        this.activity=activity;
    }

    public void initSounds(Context theContext) {
        mContext = theContext;
        // At most 20 streams play at once.
        mSoundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<Integer, Integer>();
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public void addSound(int Index) {
        mAvailibleSounds.add(Index);
        // Adding the same id twice reloads it and overwrites the mapping, and leaves a duplicate
        // entry in the available list.
        mSoundPoolMap.put(Index, mSoundPool.load(mContext, Index, 1));
    }

    public void playSound(int index) {


        if (mAvailibleSounds.contains(index)) {
            int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Resolves the resource id to its loaded sample id; played once at priority 1 and
            // normal rate.
            final int soundId = mSoundPool.play(mSoundPoolMap.get(index).intValue(), streamVolume, streamVolume, 1, 0, 1f);

            // Every play queues one id and posts one delayed stop that removes the queue head, so
            // streams are stopped roughly in start order, about 3 s after each starts.
            mKillSoundQueue.add(soundId);
            // Stop the oldest queued stream after a delay
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mKillSoundQueue.isEmpty())
                        mSoundPool.stop(mKillSoundQueue.remove(0));
                }
            }, 3000); // 3 seconds

        }

    }

    public long getTaskTime() {
        return currentTime;
    }

    public void addTask(long time, int index) {
        synchronized (lock) {
            if (!timeline.containsKey(time)) {
                timeline.put(time, new ArrayList<Integer>());
            }
            // Duplicates are kept: tapping the same sample twice on one step stores it twice, and
            // both are played on later passes.
            timeline.get(time).add(index);
        }
    }
    public void changeButtonStateInLoop(final int index){
        // Called from the timer thread, so view changes are posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Lights the button whose resource id matches the replayed sample; the pad sample
                // matches none.
                if(!activity.button00.isActivated() && index==activity.kick){
                    activity.button00.setActivated(true);
                }
                if(!activity.button01.isActivated() && index==activity.snare){
                    activity.button01.setActivated(true);
                }
                if(!activity.button02.isActivated() && index==activity.crash){
                    activity.button02.setActivated(true);
                }
                if(!activity.button03.isActivated() && index==activity.rim){
                    activity.button03.setActivated(true);
                }
                if(!activity.button04.isActivated() && index==activity.clap){
                    activity.button04.setActivated(true);
                }
                if(!activity.button05.isActivated() && index==activity.hihat){
                    activity.button05.setActivated(true);
                }
                if(!activity.button06.isActivated() && index==activity.bass){
                    activity.button06.setActivated(true);
                }
                if(!activity.button07.isActivated() && index==activity.bass2){
                    activity.button07.setActivated(true);
                }
                if(!activity.button08.isActivated() && index==activity.beep){
                    activity.button08.setActivated(true);
                }
            }
        });



    }

    /**
     * Posted each tick before that tick's highlights, so the UI queue clears the old highlights
     * first and each one lasts about one step.
     */
    public void changeButtonStateInLoopBack(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(activity.button00.isActivated()){
                    activity.button00.setActivated(false);
                }
                if(activity.button01.isActivated()){
                    activity.button01.setActivated(false);
                }
                if(activity.button02.isActivated()){
                    activity.button02.setActivated(false);
                }
                if(activity.button03.isActivated()){
                    activity.button03.setActivated(false);
                }
                if(activity.button04.isActivated()){
                    activity.button04.setActivated(false);
                }
                if(activity.button05.isActivated()){
                    activity.button05.setActivated(false);
                }
                if(activity.button06.isActivated()){
                    activity.button06.setActivated(false);
                }
                if(activity.button07.isActivated()){
                    activity.button07.setActivated(false);
                }
                if(activity.button08.isActivated()){
                    activity.button08.setActivated(false);
                }
            }
        });


    }
    public void startLoop() {
        if (!isLoopOn) {
            // A cancelled Timer or TimerTask cannot be scheduled again, so turning on always
            // builds both anew.
            timer = new Timer();
            isLoopOn = true;
            timer.schedule(looperTask = new LooperTask(), 0, step);
        } else {
            // Stopping discards all recordings and rewinds to 0, so the next loop starts empty.
            looperTask.cancel();
            timer.cancel();
            timer.purge();
            synchronized (lock) {
                timeline.clear();
                currentTime = 0;
            }
            isLoopOn = false;
            timer = null;
            changeButtonStateInLoopBack();
        }

    }

    /**
     * Stops a running loop and frees the SoundPool, so neither outlives the activity.
     */
    public void release() {
        if (isLoopOn) {
            // Toggles the loop off so the timer thread stops calling playSound before the pool is
            // released.
            startLoop();
        }
        mSoundPool.release();
    }

    public void setIsLoopOn(boolean state) {

        // Sets the flag without starting or stopping the timer.
        isLoopOn = state;

    }

    public boolean getIsLoopOn() {
        return isLoopOn;
    }

    public int getMaxPeriod() {
        // Narrowed to int for ProgressBar.setMax.
        return (int) maxPeriod;

    }

    public void setMaxPeriod(long maxLoopLenght) {
        maxPeriod = maxLoopLenght;
    }

    /**
     * @return the step
     */
    public long getStep() {
        return step;
    }

    /**
     * @param loopStep the step to set
     */
    public void setStep(long loopStep) {
        this.step = loopStep;
    }

    private class LooperTask extends TimerTask {

        @Override
        public void run() {
            // The position advances and wraps before the lookup, so position 0, where taps on a
            // pass's first step are recorded, is looked up once a pass. Example: step 100,
            // maxPeriod 2000 plays 100, 200, up to 1900, then 0.
            currentTime += step;
            if (currentTime >= maxPeriod) {
                currentTime = 0;
            }
            // Clears the previous tick's highlights before this tick's samples light theirs.
            changeButtonStateInLoopBack();
            // Held while iterating so a tap added on the UI thread cannot change the list during
            // the loop.
            synchronized (lock) {
                if (timeline.containsKey(currentTime)) {
                    List<Integer> tasks = timeline.get(currentTime);
                    for (Integer index : tasks) {
                        changeButtonStateInLoop(index);
                        playSound(index);
                    }
                }
            }
            // Reports the new position so the activity can move its progress bar.
            activity.onChange((int) currentTime);
        }
    }
}
