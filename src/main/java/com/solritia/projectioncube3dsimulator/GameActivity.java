/*
 * Runs the camera screen: a full-screen camera preview under a translucent overlay whose opacity a
 * seek bar sets, a power button that shows or hides a second layer while switching the flash
 * torch, and back handling that may show an interstitial before finishing. It shares state with
 * MainActivity through that class's static fields: the overlay flag, the ad counter, the unlock
 * flag, the ad-order flag and the click sound pool. The camera is opened in onResume and released
 * in onPause, and surfaceCreated uses whichever camera onResume opened. AdsYes saves the unlock
 * for the upper seek bar steps to activity preferences, and onCreate reads it back.
 */
package com.solritia.projectioncube3dsimulator;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.solritia.appacheads.AdsDialog;
import com.solritia.appacheads.SolriTiaAdsListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.ads.UnityAds;

import java.io.IOException;

public class GameActivity extends AppCompatActivity implements OnSeekBarChangeListener, SurfaceHolder.Callback,
        Camera.PreviewCallback{

    /**
     * True once the torch has been set on and false once it is set off; it lives only in this
     * instance and lets onResume relight the torch after onPause released the camera.
     */
    private boolean isFlashOn;
    /**
     * Read once in onCreate; when false, the power button still toggles the overlay and Termo_On
     * but never touches camera parameters.
     */
    private boolean hasFlash;
    Parameters params;
    /**
     * Opened in onResume and set to null in onPause, so it is only usable between those two
     * callbacks.
     */
    Camera mCamera;
    SharedPreferences sPref;
    InterstitialAd mInterstitialAd;
    /**
     * Created with the activity; onCreate sets its listener and starts loading, and onBackPressed
     * checks isLoaded before showing it.
     */
    AdsDialog dial = new AdsDialog();
    FirebaseAnalytics mFirebaseAnalytics;




    /**
     * The window is made fullscreen before super.onCreate and setContentView, so the layout is
     * inflated into a window that already has no status bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_activity);
        // Must run before the WarmUnlocked check below and before any seek bar change, since both
        // read the value it loads into MainActivity.
        LoadLocked_warm();

        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        final SeekBar seekBar = findViewById(R.id.SeekBar_);
        seekBar.setOnSeekBarChangeListener(this);
        // The second layer starts hidden and Termo_On is cleared because the static flag may still
        // be true from an earlier visit; the first power tap then turns the overlay on.
        final PercentRelativeLayout third = findViewById(R.id.third);
        third.setVisibility(View.INVISIBLE);
        MainActivity.Termo_On = false;

        final ImageView scaner = findViewById(R.id.scaner);
        final ImageView scaner_begin = findViewById(R.id.scaner_begin);
        // Matches the alpha that onProgressChanged gives progress 0, so the starting state agrees
        // with a seek bar at zero.
        scaner.setAlpha(0.1f);

        SurfaceView preview = findViewById(R.id.camera_id);
        SurfaceHolder surfaceHolder = preview.getHolder();
        surfaceHolder.addCallback(this);
        // Push buffers were required for camera preview surfaces on old platform versions; newer
        // ones ignore this setting.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);



        if (MainActivity.WarmUnlocked){
            final ImageView btn_lock = findViewById(R.id.btn_lock);
            btn_lock.setVisibility(View.INVISIBLE);}

        final ImageButton turn_on = findViewById(R.id.turn_on);
        turn_on.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // A press shows the pressed image and plays the click; the release does the
                // toggle. Returning false lets the button's own touch handling run as well.
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        turn_on.setBackgroundResource(R.drawable.btn_power_2);//Новое фоновое изображение кнопки
                        MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);
                        break;
                    }
                    case MotionEvent.ACTION_UP:

                        // Each release counts one action toward the interstitial threshold checked
                        // in onBackPressed.
                        MainActivity.InterstitialCounter++;
                        turn_on.setBackgroundResource(R.drawable.btn_power_1);//Старое фоновое изображение кнопки
                        // The button stays visible for the next tap, which turns the overlay off.
                        turn_on.setVisibility(View.VISIBLE);
                        scaner_begin.setVisibility(View.INVISIBLE);
                        // Flips between overlay on with torch on and overlay off with torch off;
                        // from Termo_On false, one tap shows the layer, sets FLASH_MODE_TORCH and
                        // starts the preview, and the next tap reverses all three.
                        if (MainActivity.Termo_On == false) {
                            final PercentRelativeLayout third = findViewById(R.id.third);
                            third.setVisibility(View.VISIBLE);
                            MainActivity.Termo_On =  true;
                            if (hasFlash) {
                                if (!isFlashOn)
                                {
                                    params = mCamera.getParameters();
                                    params.setFlashMode(Parameters.FLASH_MODE_TORCH);
                                    mCamera.setParameters(params);
                                    mCamera.startPreview();
                                }

                                isFlashOn = true;
                            }
                            break;
                        }else {
                            final PercentRelativeLayout third = findViewById(R.id.third);
                            third.setVisibility(View.INVISIBLE);
                            MainActivity.Termo_On = false;
                            if (hasFlash) {
                                if (isFlashOn)
                                {
                                    params = mCamera.getParameters();
                                    params.setFlashMode(Parameters.FLASH_MODE_OFF);
                                    mCamera.setParameters(params);
                                    // Stopping the preview also halts the camera image; the next
                                    // tap that turns the overlay on restarts it with startPreview.
                                    mCamera.stopPreview();
                                }

                                isFlashOn = false;
                            }

                        }

                }
                return false;
            }
        });

        //Admob
        AdView AdView1 = findViewById(R.id.AdCustomView);
        // Each addTestDevice id marks a device that receives test ads instead of live ones; the
        // same list is built again in onResume and in MainActivity.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("785A6CA12CDE9989AFA355BDC7445FC1")
                .addTestDevice("F3544E5D304F35BE4593053D0D831B30")
                .addTestDevice("8C442236EE3BAC50B7828975069A90B0")
                .addTestDevice("6BD21AA41A0A49C8FE2797D7259749BE")
                .addTestDevice("98952C649F4AA6888023638C20C48A91")
                .addTestDevice("ABE51A241F9ACF9EE5F8D6F7DE695725")
                .addTestDevice("6F4E4C8FC793B953671D6B0D72282DAA")
                .addTestDevice("177F4FED2B88D5D2DD36CFD879F40B03")
                .addTestDevice("EFFD65729E1B91A5F4488B83E2EBD776")
                .addTestDevice("3FE531B12A176E0CEAB835D285A60E09")
                .addTestDevice("764C0C2721EDF67EF94C897591F339DF")
                .build();
        AdView1.loadAd(adRequest);

        // Only onAdClosed acts; whether the ad loaded or failed is left to onBackPressed, which
        // checks dial.isLoaded().
        dial.setListener(new SolriTiaAdsListener() {
            @Override
            public void onFailed() {

            }

            @Override
            public void onAdClosed() {
                // The reset means the next ad waits for two more counted actions. Setting
                // SolritiaAdsShown to true makes onBackPressed try AdMob first next time.
                MainActivity.InterstitialCounter=0;
                MainActivity.SolritiaAdsShown = true;
                GameActivity.this.finish();

            }

            @Override
            public void onAdLoaded() {

            }
        });
        dial.LoadAd("00000000-0000-0000-0000-000000000000", getApplicationContext());

            }





    /**
     * The preview callback is cleared before stopping and releasing so no frame arrives for a
     * released camera; the null lets onStop skip a second release.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
    protected void onDestroy(){
        super.onDestroy();
    }
    /**
     * Releases the camera only if onPause left it held; after a normal pause it is already null.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }
    /**
     * Camera.open() takes the first back-facing camera; if isFlashOn is still true from before the
     * pause, the torch and preview are restored so the button state and the light agree.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mCamera = Camera.open();
        if (hasFlash) {
            if (isFlashOn)
            {
                params = mCamera.getParameters();
                params.setFlashMode(Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(params);
                mCamera.startPreview();
            }
        }

        // A fresh interstitial is made and loaded on each resume, so one that was shown and closed
        // is not reused.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("785A6CA12CDE9989AFA355BDC7445FC1")
                .addTestDevice("F3544E5D304F35BE4593053D0D831B30")
                .addTestDevice("8C442236EE3BAC50B7828975069A90B0")
                .addTestDevice("6BD21AA41A0A49C8FE2797D7259749BE")
                .addTestDevice("98952C649F4AA6888023638C20C48A91")
                .addTestDevice("ABE51A241F9ACF9EE5F8D6F7DE695725")
                .addTestDevice("6F4E4C8FC793B953671D6B0D72282DAA")
                .addTestDevice("177F4FED2B88D5D2DD36CFD879F40B03")
                .addTestDevice("EFFD65729E1B91A5F4488B83E2EBD776")
                .addTestDevice("3FE531B12A176E0CEAB835D285A60E09")
                .addTestDevice("764C0C2721EDF67EF94C897591F339DF")
                .build();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(adRequest);

        // Closing the AdMob ad resets the counter, sets SolritiaAdsShown false so the next back
        // press tries the AdsDialog ad first, and ends the screen.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                MainActivity.InterstitialCounter=0;
                MainActivity.SolritiaAdsShown = false;
                GameActivity.this.finish();

            }
        });
    }

    /**
     * When SolritiaAdsShown is false, the AdsDialog ad is tried first; otherwise AdMob goes first.
     * If the first ad is not loaded or is under its threshold, the other is tried, and if neither
     * shows, the screen just finishes. Showing an ad does not finish the screen; the ad's close
     * listener does.
     */
    @Override
    public void onBackPressed(){
        MainActivity.InterstitialCounter++;



        // An ad needs the counter above its threshold, so with 1 it needs at least two counted
        // actions. Example: with the counter at 0 on arrival, a back press makes it 1 and the
        // screen just finishes; after one power tap, back brings it to 2 and a loaded ad shows.
        // With both thresholds equal, a counter that fails one test fails the other, so the
        // fallback only changes the outcome when the first ad is not loaded.
        final int SolriTiaThreshold=1;
        final int AdmobThreshold=1;



        if (MainActivity.SolritiaAdsShown == false) {
            if (dial.isLoaded() == true) {
                if (MainActivity.InterstitialCounter > SolriTiaThreshold) {
                    dial.show(getSupportFragmentManager(), "tag");
                } else {
                    if (mInterstitialAd.isLoaded() == true) {
                        if (MainActivity.InterstitialCounter > AdmobThreshold) {
                            mInterstitialAd.show();
                        } else {finish();
                        }
                    } else {finish();
                    }
                }
            } else {
                if (mInterstitialAd.isLoaded() == true) {
                    if (MainActivity.InterstitialCounter > AdmobThreshold) {
                        mInterstitialAd.show();
                    } else {finish();
                    }} else {finish();
                }
            }
        }else{
            if (mInterstitialAd.isLoaded()==true){
                if (MainActivity.InterstitialCounter>AdmobThreshold){
                    mInterstitialAd.show();
                }
                else{
                    if (dial.isLoaded()==true){
                        if (MainActivity.InterstitialCounter>SolriTiaThreshold){
                            dial.show(getSupportFragmentManager(), "tag");
                        }
                        else{
                            finish();
                        }
                    }
                    else{
                        finish();
                    }
                }
            }else{
                if (dial.isLoaded()==true){
                    if (MainActivity.InterstitialCounter>SolriTiaThreshold){
                        dial.show(getSupportFragmentManager(), "tag");
                    }
                    else{
                        finish();
                    }
                }
                else{
                    finish();
                }
            }
        }


    }
    //Scaner progress
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
        // Steps 0 to 6 give an alpha of 0.1 plus 0.05 per step, so step 4 gives 0.3; steps 7 to 9
        // give 0.5, 0.6 and 0.7, but only when WarmUnlocked is true.
        final ImageView scaner = findViewById(R.id.scaner);
        if (progress == 0) {
            scaner.setAlpha(0.1f);
        }
        if(progress == 1) {
            scaner.setAlpha(0.15f);
        }
        if(progress == 2) {
            scaner.setAlpha(0.2f);
        }
        if(progress == 3) {
            scaner.setAlpha(0.25f);
        }
        if(progress == 4) {
            scaner.setAlpha(0.3f);
        }
        if(progress == 5) {
            scaner.setAlpha(0.35f);
        }
        if(progress == 6) {
            scaner.setAlpha(0.4f);
        }
        if(progress == 7 && MainActivity.WarmUnlocked) {
            scaner.setAlpha(0.5f);
        }
        if(progress == 8 && MainActivity.WarmUnlocked) {
            scaner.setAlpha(0.6f);
        }
        if(progress == 9 && MainActivity.WarmUnlocked) {
            scaner.setAlpha(0.7f);
        }
        // A locked step of 7 or more leaves the alpha unchanged and swaps the seek bar for the
        // offer panel, which AdsNo or AdsYes closes again.
        if(progress >= 7 && !MainActivity.WarmUnlocked) {
            final PercentRelativeLayout add_ads = findViewById(R.id.add_ads);
            add_ads.setVisibility(View.VISIBLE);
            final SeekBar SeekBar_ = findViewById(R.id.SeekBar_);
            SeekBar_.setVisibility(View.INVISIBLE);

        }


    }
    public void onStartTrackingTouch(SeekBar seekBar){}
    public void onStopTrackingTouch(SeekBar seekBar){}
    /**
     * Plays the click and runs the same ad-or-finish logic as the system back key, so it also
     * increments InterstitialCounter.
     */
    public void Back(View v){
        MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);
        onBackPressed();}

    /**
     * Declines the offer: it counts an action, restores the seek bar at 0 (which brings
     * onProgressChanged back to alpha 0.1) and logs a select_content analytics event.
     */
    public void AdsNo(View v){
        MainActivity.InterstitialCounter++;
        MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);
        final PercentRelativeLayout add_ads = findViewById(R.id.add_ads);
        add_ads.setVisibility(View.GONE);
        final SeekBar SeekBar_ = findViewById(R.id.SeekBar_);
        SeekBar_.setVisibility(View.VISIBLE);
        SeekBar_.setProgress(0);

        final Bundle bundle = new Bundle();
        bundle.putString("item_id", "unity_ads_no");
        bundle.putString("item_name", "button_No");
        bundle.putString("content_type", "button");
        mFirebaseAnalytics.logEvent("select_content", bundle);
    }
    public void AdsYes(View v){

        MainActivity.InterstitialCounter++;
        MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);
        // The single & evaluates both checks. The unlock is saved and applied as soon as show is
        // called, without waiting for the ad to finish.
        if (UnityAds.isInitialized() == true & UnityAds.isReady() == true){
            UnityAds.show(this);
            saveLocked_warm();
            final ImageView btn_lock = findViewById(R.id.btn_lock);
            btn_lock.setVisibility(View.INVISIBLE);
            MainActivity.WarmUnlocked = true;
        }else {
            // When Unity Ads is not ready, only a toast appears and the panel below still closes,
            // so the user must drag past step 6 again to retry.
            Toast.makeText(GameActivity.this, getString(R.string.load), Toast.LENGTH_SHORT).show();
        }
        final PercentRelativeLayout add_ads = findViewById(R.id.add_ads);
        add_ads.setVisibility(View.GONE);
        final SeekBar SeekBar_ = findViewById(R.id.SeekBar_);
        SeekBar_.setVisibility(View.VISIBLE);
        SeekBar_.setProgress(0);

        final Bundle bundle = new Bundle();
        bundle.putString("item_id", "unity_ads_yes");
        bundle.putString("item_name", "button_Yes");
        bundle.putString("content_type", "button");
        mFirebaseAnalytics.logEvent("select_content", bundle);
    }

    /**
     * Stores true under the key locked_warm, which LoadLocked_warm reads back as unlocked; apply
     * writes in the background.
     */
    void saveLocked_warm(){
        sPref = getPreferences(MODE_PRIVATE);
        Editor ed = sPref.edit();
        ed.putBoolean("locked_warm", true);
        ed.apply();
    }

    /**
     * Defaults to false, so a fresh install starts with steps 7 to 9 locked.
     */
    void LoadLocked_warm(){
        sPref = getPreferences(MODE_PRIVATE);
        MainActivity.WarmUnlocked = sPref.getBoolean("locked_warm", false);
    }
    public void onPreviewFrame(byte[] data, Camera camera) {

    }

    /**
     * Binds the camera opened in onResume to this surface, registers onPreviewFrame, rotates the
     * image and clears colour effects before starting the preview; on an IOException the trace is
     * printed and the remaining steps still run.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCamera.setDisplayOrientation(90);
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setColorEffect(Camera.Parameters.EFFECT_NONE);
        mCamera.setParameters(parameters);
        mCamera.startPreview();
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
