/*
 * Hosts a pad screen where nine buttons play drum and bass samples through a Soundmanager, a pad
 * button plays a pad sample, and a loop button turns a repeating loop on and off. While the loop
 * runs, each tap on the nine buttons is also recorded at the manager's current loop position. The
 * manager calls back through onChange from its timer thread to move the progress bar. The seek bar
 * sets the loop length in milliseconds. onCreate registers all samples before any tap can arrive,
 * and every click also counts toward requesting an interstitial ad; a banner is loaded once at
 * start.
 */
package dalmeza.com.touchfxpaddubstep;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MyActivity extends ActionBarActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ProgressbarNotifier {
    /**
     * Interstitials are requested on clicks where adCounter is a multiple of 14, capped at 5
     * requests in total, and the request on the first click counts toward that cap.
     */
    private static final int ADSHOW_FREQ = 14;
    private static final int MAX_ADSHOW = 5;
    Button button00, button01, button02, button03, button04, button05, button06, button07, button08, padbutton, loopbutton, fxbutton, shareButton;
    ProgressBar loopProgressBar;
    SeekBar loopSeekBar;
    TextView progressValueSetLoopTime;
    Soundmanager smanager;
    /**
     * Read by onKeyDown: when false, Back restores the main layout instead of getting default
     * handling.
     */
    boolean isMainOpen = true;
    /**
     * Raw resource ids that Soundmanager compares with a replayed sample to decide which button to
     * light.
     */
    final int kick = R.raw.kick;
    final int snare = R.raw.snare;
    final int bass = R.raw.bass;
    final int bass2 = R.raw.bass2;
    final int crash = R.raw.crash;
    final int hihat = R.raw.hihat;
    final int clap = R.raw.clap;
    final int rim = R.raw.rim;
    final int beep = R.raw.beep;
    final int pad = R.raw.pad;
    private InterstitialAd interstitial;
    private AdView adView;
    /**
     * Starts at 1 and grows by one per click, so the modulo test in onClick matches clicks 14, 28,
     * 42 and so on.
     */
    private int adCounter=1;
    private int adShowedCounter=0;

    /**
     * Forces an interstitial request on the very first click, whatever the counters hold.
     */
    private boolean firstMove = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        // The manager keeps this activity so it can reach its buttons and onChange; initSounds
        // creates the SoundPool that addSound loads into, so it must come first.
        smanager = new Soundmanager(this);
        smanager.initSounds(this);

        // Each raw id is both the key playSound takes and the value recorded in the loop;
        // playSound ignores any id not added here.
        smanager.addSound(R.raw.kick);
        smanager.addSound(R.raw.snare);
        smanager.addSound(R.raw.bass);
        smanager.addSound(R.raw.bass2);
        smanager.addSound(R.raw.crash);
        smanager.addSound(R.raw.hihat);
        smanager.addSound(R.raw.rim);
        smanager.addSound(R.raw.pad);
        smanager.addSound(R.raw.beep);
        smanager.addSound(R.raw.clap);
        // The banner is attached to a container from activity_my, so this has to follow
        // setContentView.
        initBanner();
        initInterstitial();
        initUIElements();

    }

    @Override
    protected void onDestroy() {
        // Turns off a running loop before the activity goes, because the timer thread touches this
        // activity's views.
        smanager.release();
        super.onDestroy();
    }

    private void initUIElements() {
        button00 = (Button) findViewById(R.id.Button00);
        button01 = (Button) findViewById(R.id.Button01);
        button02 = (Button) findViewById(R.id.Button02);
        button03 = (Button) findViewById(R.id.Button03);
        button04 = (Button) findViewById(R.id.Button04);
        button05 = (Button) findViewById(R.id.Button05);
        button06 = (Button) findViewById(R.id.Button06);
        button07 = (Button) findViewById(R.id.Button07);
        button08 = (Button) findViewById(R.id.Button08);
        padbutton = (Button) findViewById(R.id.padButton);
        loopbutton = (Button) findViewById(R.id.LoopButton);
        loopProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        loopSeekBar = (SeekBar) findViewById(R.id.seekBar);
        progressValueSetLoopTime = (TextView) findViewById(R.id.textViewLoopTime);
        shareButton = (Button) findViewById(R.id.sharebutton);


        button00.setOnClickListener(this);
        button01.setOnClickListener(this);
        button02.setOnClickListener(this);
        button03.setOnClickListener(this);
        button04.setOnClickListener(this);
        button05.setOnClickListener(this);
        button06.setOnClickListener(this);
        button07.setOnClickListener(this);
        button08.setOnClickListener(this);
        padbutton.setOnClickListener(this);
        loopbutton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // The listener is attached before setProgress, so setProgress(2000) reaches
        // onProgressChanged and the loop length starts at 2000 ms instead of Soundmanager's 1200.
        loopSeekBar.setOnSeekBarChangeListener(this);
        loopSeekBar.setMax(2500);
        loopSeekBar.setProgress(2000);
        progressValueSetLoopTime.setText("LoopTime :   " + Integer.toString(2000) + " Milli-Sec");
    }


    private void initInterstitial() {
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.interstitial_id));
    }

    private void initBanner() {

        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.banner_id));
        adView.setAdSize(AdSize.BANNER);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.adView);

        layout.addView(adView);
        // request a banner
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    @Override
    public void onClick(View v) {
        // Each sample button plays at once and, only while looping, is stored at the current
        // position so later passes replay it; the pad button is played but never recorded.
        if (v.equals(button00)) {
            smanager.playSound(R.raw.kick);
            if (smanager.getIsLoopOn()) {
                smanager.addTask(smanager.getTaskTime(), R.raw.kick);
            }

        } else if (v.equals(button01)) {
            smanager.playSound(R.raw.snare);
            if (smanager.getIsLoopOn()) {
                smanager.addTask(smanager.getTaskTime(), R.raw.snare);
            }

        } else if (v.equals(button02)) {
            smanager.playSound(R.raw.crash);
            if (smanager.getIsLoopOn()) {
                smanager.addTask(smanager.getTaskTime(), R.raw.crash);
            }

        } else if (v.equals(button03)) {
            smanager.playSound(R.raw.rim);
            if (smanager.getIsLoopOn()) {
                smanager.addTask(smanager.getTaskTime(), R.raw.rim);
            }

        } else if (v.equals(button04)) {
            smanager.playSound(R.raw.clap);
            if (smanager.getIsLoopOn()) {
                smanager.addTask(smanager.getTaskTime(), R.raw.clap);
            }

        } else if (v.equals(button05)) {
            smanager.playSound(R.raw.hihat);
            if (smanager.getIsLoopOn()) {
                smanager.addTask(smanager.getTaskTime(), R.raw.hihat);
            }

        } else if (v.equals(button06)) {
            smanager.playSound(R.raw.bass);
            if (smanager.getIsLoopOn()) {
                smanager.addTask(smanager.getTaskTime(), R.raw.bass);
            }

        } else if (v.equals(button07)) {
            smanager.playSound(R.raw.bass2);
            if (smanager.getIsLoopOn()) {
                smanager.addTask(smanager.getTaskTime(), R.raw.bass2);
            }
        } else if (v.equals(button08)) {
            smanager.playSound(R.raw.beep);
            if (smanager.getIsLoopOn()) {
                smanager.addTask(smanager.getTaskTime(), R.raw.beep);
            }

        } else if (v.equals(loopbutton)) {
            // startLoop toggles the loop, so the state read right after it is the new one and
            // drives the button highlight and the bar's range.
            smanager.startLoop();
            if (smanager.getIsLoopOn()) {
                loopbutton.setActivated(true);
                loopProgressBar.setMax(smanager.getMaxPeriod());
            } else {
                loopbutton.setActivated(false);

            }

        } else if (v.equals(padbutton)) {
            smanager.playSound(R.raw.pad);
        } else if (v.equals(shareButton)) {
            ShareUtil.shareIt(this);
        }
        // Trace: click 1 requests because of firstMove, then clicks 14, 28, 42 and 56 request,
        // which brings adShowedCounter to 5; click 70 and later never request again.
        if (((adCounter % ADSHOW_FREQ) == 0 && adShowedCounter<MAX_ADSHOW) || firstMove) {
            createInterstital();
            adShowedCounter++;
            firstMove=false;
        }
        adCounter++;

    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Progress 0 gives a zero-length loop: each tick wraps straight back to position 0, so
        // only taps recorded at 0 are replayed, on every tick.
        smanager.setMaxPeriod(progress);
        progressValueSetLoopTime.setText("LoopTime :   " + Integer.toString(progress) + " Milli-Sec");

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;
        // Only when isMainOpen is false does Back reload the main layout and consume the event;
        // otherwise the default handling decides.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isMainOpen) {
            isMainOpen = true;
            setContentView(R.layout.activity_my);
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }


    @Override
    public void onChange(final int value) {
        // onChange is called from Soundmanager's Timer thread, so the view update is posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loopProgressBar.setProgress(value);
                // The max is refreshed on every tick so a loop length changed mid-loop shows on
                // the bar right away.
                loopProgressBar.setMax(smanager.getMaxPeriod());
            }
        });
    }

    public void displayInterstitial() {
        // Called only from onAdLoaded, so the check normally passes; it keeps show() from running
        // on an ad that is not ready.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    private void createInterstital() {
        AdRequest adRequestIn = new AdRequest.Builder().build();
        // A new listener replaces the old one on each request, so every load that finishes shows
        // the ad at once.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                displayInterstitial();
            }
        });
        interstitial.loadAd(adRequestIn);
    }

}
