/*
 * Drives the camera screen under Robolectric along the path the app takes. Each test opens
 * MainActivity with the camera permission granted, taps Start, and builds GameActivity from the
 * intent that tap started. Helpers then touch its views and check the preview, the torch, the
 * slider's alpha steps, the rewarded-video offer and which full-screen ad appears on leaving.
 * MainActivity's static counters and flags outlive each screen and each test, so setUp clears
 * them, and some tests set them directly to reach a branch.
 */
package com.solritia.projectioncube3dsimulator;

import static com.solritia.projectioncube3dsimulator.MainActivityTest.lastEvent;
import static com.solritia.projectioncube3dsimulator.MainActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.solritia.appacheads.AdsDialog;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /** Opens the camera screen as the app does: MainActivity first, then its Start. */
    static ActivityController<GameActivity> openGame() {
        // The permission is granted before setup so no permission-request intent is queued;
        // otherwise getNextStartedActivity below would return that request instead of the game
        // intent.
        MainActivity main = MainActivityTest.startMain();
        // With the counter reset to 0, this first Start tap raises InterstitialCounter to 1 and
        // starts the game directly, so every opened screen begins with the count at 1.
        tap(main.findViewById(R.id.button_start));
        return Robolectric.buildActivity(GameActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    static float alpha(GameActivity game) {
        return game.findViewById(R.id.scaner).getAlpha();
    }

    static SeekBar slider(GameActivity game) {
        return game.findViewById(R.id.SeekBar_);
    }

    /** Clicks the layout's button that carries the given word. */
    static void click(GameActivity game, int text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches visible text, not ids. The first match is clicked, and if
        // nothing carries the word, get(0) throws and fails the test.
        game.getWindow().getDecorView().findViewsWithText(found, game.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static void pressBack(GameActivity game) {
        // Both the down and the up are sent so the activity sees a complete back press.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs work posted to the main thread, such as a dialog fragment being shown, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int visibility(GameActivity game, int id) {
        return game.findViewById(id).getVisibility();
    }

    @Before
    public void setUp() {
        MainActivityTest.resetSharedState();
    }

    @Test
    public void cameraPreviewRunsOnTheSurfaceAndIsReleasedOnPause() {
        ActivityController<GameActivity> controller = openGame();
        GameActivity game = controller.get();
        Camera camera = game.mCamera;
        SurfaceView preview = game.findViewById(R.id.camera_id);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric creates no real surface, so each registered callback is told the surface
        // exists; that is what starts the preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertSame(holder, shadowOf(camera).getPreviewDisplay());
        // A display orientation of 90 degrees is expected for the portrait preview.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertTrue(shadowOf(camera).isPreviewing());

        // Pausing must release the camera and clear the field; resuming opens a new Camera, so
        // game.mCamera at the end is a different object from camera.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(game.mCamera);
        controller.resume();
        assertFalse(shadowOf(game.mCamera).isReleased());
    }

    @Test
    public void powerTogglesTheOverlayAndTheTorchWhereThereIsAFlash() {
        GameActivity game = openGame().get();
        View turnOn = game.findViewById(R.id.turn_on);
        MainActivityTest.pressAndRelease(turnOn, R.drawable.btn_power_2, R.drawable.btn_power_1);
        // Power counts toward the interstitial: 1 from opening the screen plus this press gives 2.
        assertEquals(2, MainActivity.InterstitialCounter);
        assertEquals(View.VISIBLE, turnOn.getVisibility());
        assertEquals(View.INVISIBLE, visibility(game, R.id.scaner_begin));
        assertEquals(View.VISIBLE, visibility(game, R.id.third));
        // By default the package manager reports no flash, so power shows the overlay but leaves
        // the torch off.
        assertNotEquals(Parameters.FLASH_MODE_TORCH, game.mCamera.getParameters().getFlashMode());

        // The flash feature only affects screens opened after this line, so a second screen is
        // opened to test the torch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        GameActivity withFlash = openGame().get();
        tap(withFlash.findViewById(R.id.turn_on));
        assertEquals(View.VISIBLE, visibility(withFlash, R.id.third));
        assertEquals(Parameters.FLASH_MODE_TORCH, withFlash.mCamera.getParameters().getFlashMode());
        assertTrue(shadowOf(withFlash.mCamera).isPreviewing());

        // A second power tap hides the overlay, sets the flash mode to off and stops the preview.
        tap(withFlash.findViewById(R.id.turn_on));
        assertEquals(View.INVISIBLE, visibility(withFlash, R.id.third));
        assertEquals(Parameters.FLASH_MODE_OFF, withFlash.mCamera.getParameters().getFlashMode());
        assertFalse(shadowOf(withFlash.mCamera).isPreviewing());
    }

    @Test
    public void sliderSetsTheAlphaAndOpensTheOfferWhileLocked() {
        GameActivity game = openGame().get();
        // While locked, steps 0 to 6 follow 0.1 + 0.05 × step, for example step 4 gives 0.3 and
        // step 6 gives 0.4.
        for (int step = 0; step <= 6; step++) {
            slider(game).setProgress(step);
            assertEquals(0.1f + 0.05f * step, alpha(game), 0.001f);
        }
        assertEquals(View.GONE, visibility(game, R.id.add_ads));

        // Step 7 while locked opens the offer and hides the slider instead, and the alpha stays at
        // 0.4, the step-6 value.
        slider(game).setProgress(7);
        assertEquals(View.VISIBLE, visibility(game, R.id.add_ads));
        assertEquals(View.INVISIBLE, slider(game).getVisibility());
        assertEquals(0.4f, alpha(game), 0.001f);
    }

    @Test
    public void declineClosesTheOfferAndResetsTheSlider() {
        GameActivity game = openGame().get();
        slider(game).setProgress(7);
        click(game, R.string.no);
        assertEquals(View.GONE, visibility(game, R.id.add_ads));
        assertEquals(View.VISIBLE, slider(game).getVisibility());
        assertEquals(0, slider(game).getProgress());
        assertEquals(0.1f, alpha(game), 0.001f);
        // lastEvent returns the latest analytics log line, whose keys are sorted, so it contains
        // item_id=unity_ads_no.
        assertTrue(lastEvent().contains("item_id=unity_ads_no"));
    }

    @Test
    public void acceptWithTheVideoReadyUnlocksTheUpperSteps() {
        GameActivity game = openGame().get();
        // Step 8 opens the offer too. UnityAds.show reports start and finish synchronously, so the
        // unlock is complete when the click returns.
        slider(game).setProgress(8);
        click(game, R.string.yes);
        assertTrue(MainActivity.WarmUnlocked);
        assertTrue(game.getPreferences(Context.MODE_PRIVATE).getBoolean("locked_warm", false));
        assertEquals(View.INVISIBLE, visibility(game, R.id.btn_lock));
        assertEquals(View.GONE, visibility(game, R.id.add_ads));
        assertEquals(0, slider(game).getProgress());
        assertTrue(lastEvent().contains("item_id=unity_ads_yes"));

        // Unlocked steps 7 to 9 rise by 0.1 each, not 0.05, so step 7 gives 0.5 rather than 0.45.
        float[] upper = {0.5f, 0.6f, 0.7f};
        for (int step = 7; step <= 9; step++) {
            slider(game).setProgress(step);
            assertEquals(upper[step - 7], alpha(game), 0.001f);
        }
        assertEquals(View.GONE, visibility(game, R.id.add_ads));
    }

    @Test
    public void acceptWithoutTheVideoOnlyToasts() throws Exception {
        GameActivity game = openGame().get();
        // Clearing UnityAds's static initialized flag makes isReady false, so show returns without
        // calling the listener and nothing unlocks.
        Field initialized = UnityAds.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);

        slider(game).setProgress(7);
        click(game, R.string.yes);
        assertEquals(game.getString(R.string.load), ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.WarmUnlocked);
        assertEquals(View.VISIBLE, visibility(game, R.id.btn_lock));
        assertEquals(View.GONE, visibility(game, R.id.add_ads));
        assertEquals(View.VISIBLE, slider(game).getVisibility());
    }

    @Test
    public void theUnlockLastsWhenTheScreenOpensAgain() {
        GameActivity game = openGame().get();
        slider(game).setProgress(7);
        click(game, R.string.yes);
        // Only the in-memory flag is cleared. The next screen must restore it from the locked_warm
        // preference saved by the previous one.
        MainActivity.WarmUnlocked = false;

        GameActivity again = openGame().get();
        assertTrue(MainActivity.WarmUnlocked);
        assertEquals(View.INVISIBLE, visibility(again, R.id.btn_lock));
    }

    @Test
    public void bannerAndHouseAdLoadWhenTheScreenOpens() {
        GameActivity game = openGame().get();
        // AdView.loadAd is what sets the text "Ad", so the text shows the banner was loaded.
        assertEquals("Ad", ((AdView) game.findViewById(R.id.AdCustomView)).getText().toString());
        assertTrue(game.dial.isLoaded());
    }

    @Test
    public void backButtonClicksAndFinishesWhileTheCountIsNotAboveOne() {
        GameActivity game = openGame().get();
        // At a count of 0 the back click raises it to 1, which is not above 1, so the screen
        // finishes without showing an ad and both ads stay loaded.
        MainActivity.InterstitialCounter = 0;
        shadowOf(MainActivity.SP).clearPlayed();
        click(game, R.string.back);
        assertTrue(shadowOf(MainActivity.SP).wasResourcePlayed(R.raw.forward));
        assertEquals(1, MainActivity.InterstitialCounter);
        assertTrue(game.isFinishing());
        assertTrue(game.dial.isLoaded() && game.mInterstitialAd.isLoaded());
    }

    /** Opens the screen, taps power and presses back: the count is then above 1. */
    static GameActivity leaveWithAnAdShowing() {
        GameActivity game = openGame().get();
        tap(game.findViewById(R.id.turn_on));
        pressBack(game);
        // Power makes the count 2, so back shows an ad and the screen stays open until that ad is
        // closed.
        assertFalse(game.isFinishing());
        return game;
    }

    static void closeAdAndCheckFinished(GameActivity game, boolean solritiaAdsShown) {
        // Close on either ad dialog calls onAdClosed, which is expected to reset the count, record
        // which ad ran and finish the screen.
        MainActivityTest.closeLatestAlertDialog();
        assertEquals(0, MainActivity.InterstitialCounter);
        assertEquals(solritiaAdsShown, MainActivity.SolritiaAdsShown);
        assertTrue(game.isFinishing());
    }

    @Test
    public void houseAdAndAdMobTakeTurnsOnceTheCountIsAboveOne() {
        GameActivity game = leaveWithAnAdShowing();
        // The house ad runs first: opening its dialog clears its loaded flag, while the AdMob
        // interstitial stays loaded.
        assertFalse(game.dial.isLoaded());
        assertTrue(game.mInterstitialAd.isLoaded());
        closeAdAndCheckFinished(game, true);

        // The next leave alternates to AdMob, whose show clears its loaded flag, and
        // SolritiaAdsShown goes back to false.
        GameActivity next = leaveWithAnAdShowing();
        assertFalse(next.mInterstitialAd.isLoaded());
        assertTrue(next.dial.isLoaded());
        closeAdAndCheckFinished(next, false);
    }

    @Test
    public void theOtherAdIsTriedWhenTheFirstIsNotLoadedAndWithNeitherBackFinishes() {
        // SolritiaAdsShown set to true makes it AdMob's turn. A new InterstitialAd that was never
        // loaded forces the fallback, so the house ad shows instead.
        MainActivity.SolritiaAdsShown = true;
        GameActivity game = openGame().get();
        game.mInterstitialAd = new InterstitialAd(game);
        // Setting the count directly puts it above 1 without tapping power.
        MainActivity.InterstitialCounter = 2;
        pressBack(game);
        assertFalse(game.dial.isLoaded());
        assertFalse(game.isFinishing());

        GameActivity none = openGame().get();
        none.mInterstitialAd = new InterstitialAd(none);
        // A new AdsDialog whose LoadAd was never called leaves neither ad loaded, so back finishes
        // at once.
        none.dial = new AdsDialog();
        MainActivity.InterstitialCounter = 2;
        pressBack(none);
        assertTrue(none.isFinishing());
    }
}
