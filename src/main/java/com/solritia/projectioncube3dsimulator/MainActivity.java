/*
 * Runs the start screen: the start button opens GameActivity, going through an interstitial once
 * enough actions are counted, and a second button opens a store page in the browser. Its static
 * fields carry state that GameActivity reads and changes: the overlay flag, the interstitial
 * counter, the unlock flag, the ad-order flag and the shared click SoundPool. onCreate sets up
 * analytics, Unity Ads, the banner and the sound pool, then asks for camera permission. onResume
 * builds a new interstitial whose close opens GameActivity.
 */
package com.solritia.projectioncube3dsimulator;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class MainActivity extends AppCompatActivity {


    /**
     * Holds whether GameActivity's overlay is on; GameActivity clears it in onCreate.
     */
    static boolean Termo_On = false;
    /**
     * Counts taps and back presses across both screens; an interstitial may show only when the
     * counter is above 1, and each ad close sets it back to 0.
     */
    static int InterstitialCounter=0;
    /**
     * Set from saved preferences in GameActivity and set true by AdsYes; it gates seek bar steps 7
     * to 9.
     */
    static boolean WarmUnlocked = false;
    InterstitialAd mInterstitialAd;
    /**
     * Chooses which ad onBackPressed tries first: the AdsDialog close sets it true and the AdMob
     * close sets it false, so the two alternate.
     */
    static boolean SolritiaAdsShown = false;
    static UnityAds mUnityAds;
    private FirebaseAnalytics mFirebaseAnalytics;

    //SoundPool
    static int ClickSoundID;
    /**
     * Static so GameActivity can play ClickSoundID without a pool of its own; a new pool replaces
     * it on each onCreate here.
     */
    static SoundPool SP;

    /**
     * Request code echoed back to onRequestPermissionsResult to tell this request apart from
     * others.
     */
    final int MY_PERMISSIONS_REQUEST_CAMERA = 10;
    /**
     * Set true once the camera permission is known to be granted.
     */
    boolean isPermission = false;

    Typeface UI_Font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        final ImageButton ButtonStart = findViewById(R.id.button_start);
        ButtonStart.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ButtonStart.setBackgroundResource(R.drawable.btn_start_2);//Новое фоновое изображение кнопки
                        SP.play(ClickSoundID, 1, 1, 0, 0, 1);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        // Counted before the test, so after a reset to 0 the first tap goes
                        // straight to GameActivity and a later tap shows a loaded interstitial;
                        // the single & evaluates both sides.
                        InterstitialCounter++;
                        ButtonStart.setBackgroundResource(R.drawable.btn_start_1);
                        if (mInterstitialAd.isLoaded()==true & InterstitialCounter>1){
                            // Showing the ad does not open the game; the listener set in onResume
                            // does that after resetting the counter.
                            mInterstitialAd.show();
                        }else{
                            Intent SelectActivity = new Intent(MainActivity.this, GameActivity.class);
                            MainActivity.this.startActivity(SelectActivity);
                        }
                        // Logged on every release, whichever path was taken.
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", "start");
                        bundle.putString("item_name", "button_Start");
                        bundle.putString("content_type", "button");
                        mFirebaseAnalytics.logEvent("select_content", bundle);
                }
                return false;
            }
        });

        final ImageButton ButtonMG = findViewById(R.id.button_more_games);
        ButtonMG.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ButtonMG.setBackgroundResource(R.drawable.btn_more_games_2);//Новое фоновое изображение кнопки
                        SP.play(ClickSoundID, 1, 1, 0, 0, 1);
                        break;
                    }
                    case MotionEvent.ACTION_UP:

                        // Counts toward the interstitial threshold even though this button never
                        // shows an ad itself.
                        InterstitialCounter++;
                        ButtonMG.setBackgroundResource(R.drawable.btn_more_games_1);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
                        startActivity(browserIntent);


                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", "more_games");
                        bundle.putString("item_name", "button_More_games");
                        bundle.putString("content_type", "button");
                        mFirebaseAnalytics.logEvent("select_content", bundle);
                }
                return false;
            }
        });
        mUnityAds = new UnityAds();
        IUnityAdsListener UnityAdsListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {

            }

            @Override
            public void onUnityAdsStart(String placementId) {

            }

            @Override
            public void onUnityAdsFinish(String placementId,UnityAds.FinishState result) {

            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

            }
        };
        // Only supported devices are initialized; elsewhere, GameActivity's AdsYes finds Unity Ads
        // not initialized and shows a toast.
        if (UnityAds.isSupported() == true){
            UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", UnityAdsListener);
        }

        //Admob

        AdView AdView1 = findViewById(R.id.AdCustomView);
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

        //SoundPool
        // A recreated activity replaces the shared pool, so the old one is released first.
        if (SP != null) {
            SP.release();
        }
        // SoundPool.Builder exists from API 21, but this test uses it only from 22 upward; 21 and
        // below use the older constructor.
        if (Build.VERSION.SDK_INT>21){
            SoundPool.Builder SPBuilder = new SoundPool.Builder();
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            SPBuilder.setAudioAttributes(attributes);
            // Two streams let a new click start while the previous one is still playing.
            SPBuilder.setMaxStreams(2);
            SP= SPBuilder.build();
        }
        else{
            SP = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }

        // The returned id is stored statically and passed to every SP.play call in both screens.
        ClickSoundID = SP.load(this, R.raw.forward, 1);

        // Asked here because GameActivity opens the camera in its onResume without a check of its
        // own.
        CheckPermissionsAndStart();

    }

    /**
     * If the permission is missing, the system dialog opens and the answer arrives in
     * onRequestPermissionsResult; otherwise isPermission is set at once.
     */
    public void CheckPermissionsAndStart() {
        int permissionCamera = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA);
        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            // Запрос прав
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            // Права уже имеются
            isPermission = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.i("3201", requestCode + " reqCode");
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // Если права даны, запоминаем это
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isPermission = true;
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.CAMERA)) {
                    // Разрешение не было получено от пользователя. Asked again only while the
                    // system still shows the dialog; after "don't ask again" it answers at once.
                    CheckPermissionsAndStart();
                }
            }

        }

    }

    /**
     * Each resume makes and loads a new interstitial, replacing the one the start button checks.
     */
    @Override
    protected void onResume() {
        super.onResume();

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

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // After the reset, the next start tap goes straight to the game; here the game
                // opens from the ad close instead of from the button.
                InterstitialCounter=0;
                Intent GameActivity = new Intent(MainActivity.this, GameActivity.class);
                MainActivity.this.startActivity(GameActivity);
            }
        });
    }

}
