/*
 * Tests the start screen and supplies helpers that GameActivityTest imports: resetting shared
 * static fields, synthetic touches, checking a button's art and click sound, reading the latest
 * analytics event and closing the latest dialog. Touches go through dispatchTouchEvent, so the
 * buttons' touch handling decides the art swap, the sound and the action. The permission test
 * answers the system request by feeding a result intent back, which exercises the app's choice of
 * whether to ask again.
 */
package com.solritia.projectioncube3dsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdView;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String CAMERA = android.Manifest.permission.CAMERA;

    /** The static fields shared by both screens keep their values from one test to the next. */
    static void resetSharedState() {
        // These values give each test a fresh start: a count of 0 means the first Start tap opens
        // the game directly, and no ad, unlock or Termo_On flag is carried over.
        MainActivity.InterstitialCounter = 0;
        MainActivity.SolritiaAdsShown = false;
        MainActivity.WarmUnlocked = false;
        MainActivity.Termo_On = false;
    }

    static void touch(View view, int action) {
        // The event has zero times and the point (0,0), and it goes straight to the view rather
        // than through the window.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    static void tap(View view) {
        // Down then up, as a finger would, because the button actions are expected on release.
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
    }

    /** Presses a button, checking its pressed art and click, then releases it to its normal art. */
    static void pressAndRelease(View button, int pressedArt, int normalArt) {
        // Clearing the record first ensures the check after the down comes from this press and not
        // an earlier one.
        shadowOf(MainActivity.SP).clearPlayed();
        touch(button, MotionEvent.ACTION_DOWN);
        assertEquals(pressedArt, backgroundRes(button));
        assertTrue(shadowOf(MainActivity.SP).wasResourcePlayed(R.raw.forward));
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(normalArt, backgroundRes(button));
    }

    static int backgroundRes(View view) {
        // Reports which drawable resource the current background was inflated from, which shows
        // the pressed or normal art.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static String lastEvent() {
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
        // Throws if no analytics event has been logged yet. A line reads "name key=value …", with
        // keys in sorted order.
        return events.get(events.size() - 1).msg;
    }

    static void closeLatestAlertDialog() {
        // The positive button is Close on both ad dialogs. Its handler is posted, so the looper is
        // idled to deliver it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        resetSharedState();
    }

    @Test
    public void opensFullScreenWithButtonsBannerSoundAndAds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(R.drawable.btn_start_1, backgroundRes(main.findViewById(R.id.button_start)));
        assertEquals(R.drawable.btn_more_games_1, backgroundRes(main.findViewById(R.id.button_more_games)));
        assertEquals("Ad", ((AdView) main.findViewById(R.id.AdCustomView)).getText().toString());
        // SoundPool.load returns a positive id on success, so 0 would mean the click sound never
        // loaded.
        assertTrue(MainActivity.ClickSoundID > 0);
        assertTrue(UnityAds.isInitialized());
    }

    /** Answers the permission request as the system's permission screen does. */
    static void answer(MainActivity main, Intent request, int result) {
        // These extras give the permission result its names and results. Activity turns the
        // returned result into an onRequestPermissionsResult call.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result});
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, data);
    }

    static MainActivity startMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void cameraPermissionIsAskedAgainAfterARefusalUntilGrantedOrRefusedForGood() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no grant, setup requests CAMERA and queues the system request intent.
        assertEquals(CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        Intent request = shadowOf(main).getNextStartedActivity();

        // A denial without a rationale flag counts as refused for good, so nothing is started
        // again.
        answer(main, request, PackageManager.PERMISSION_DENIED);
        assertNull("refused for good: no endless asking", shadowOf(main).getNextStartedActivity());

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        request = shadowOf(main).getNextStartedActivity();
        // Once a rationale flag is set, the denial counts as one that can be retried, and the same
        // request action is started again.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        answer(main, request, PackageManager.PERMISSION_DENIED);
        assertFalse(main.isPermission);
        Intent askedAgain = shadowOf(main).getNextStartedActivity();
        assertEquals(request.getAction(), askedAgain.getAction());

        // Granting on the second request sets isPermission and ends the asking.
        answer(main, askedAgain, PackageManager.PERMISSION_GRANTED);
        assertTrue(main.isPermission);
        assertNull(shadowOf(main).getNextStartedActivity());

        MainActivity granted = startMain();
        assertTrue(granted.isPermission);
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    @Test
    public void startOpensTheCameraScreenAndFromTheSecondTapShowsTheInterstitialFirst() {
        MainActivity main = startMain();
        ImageButton start = main.findViewById(R.id.button_start);

        pressAndRelease(start, R.drawable.btn_start_2, R.drawable.btn_start_1);
        // First tap: the count goes from 0 to 1 and GameActivity starts with no ad. The logged
        // event is select_content with item_id=start.
        assertEquals(1, MainActivity.InterstitialCounter);
        assertEquals(GameActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lastEvent().startsWith("select_content") && lastEvent().contains("item_id=start"));

        // Second tap: the count reaches 2, so the interstitial dialog opens and nothing starts
        // yet.
        tap(start);
        assertEquals(2, MainActivity.InterstitialCounter);
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ad.isShowing());

        // Closing the interstitial resets the count to 0, and only then is GameActivity started.
        closeLatestAlertDialog();
        assertEquals(0, MainActivity.InterstitialCounter);
        assertEquals(GameActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreGamesOpensTheStorePageAndCountsTowardTheInterstitial() {
        MainActivity main = startMain();
        ImageButton moreGames = main.findViewById(R.id.button_more_games);

        // More Games starts an ACTION_VIEW intent for the store's developer page.
        pressAndRelease(moreGames, R.drawable.btn_more_games_2, R.drawable.btn_more_games_1);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper", store.getDataString());
        assertTrue(lastEvent().contains("item_id=more_games"));

        // The More Games press already counted as 1, so this first Start tap shows the
        // interstitial instead of starting the game.
        tap(main.findViewById(R.id.button_start));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
