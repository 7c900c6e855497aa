/*
 * Robolectric tests of the home screen. Each test builds a fresh HomeActivity, clicks its views
 * and moves the main looper's clock with the inherited idle helper, then checks texts, GIF images,
 * panels, delayed dialogs and started activities. The polaGacorActive preference is the state this
 * screen shares with MainActivity: opening home leaves it "true", and the switch flips it. One
 * test builds MainActivity to confirm it reads that value. Timed steps are checked one millisecond
 * before and exactly at their end, so each delay is pinned to its exact length.
 */
package com.lorlelin.apklogin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.lorlelin.apklogin.R;
import com.lorlelin.apklogin.utils.SharedPreferencesKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends ScreenTest {
    @Before
    public void openHome() {
        // setup runs create, start and resume, so the screen is laid out and showing before any
        // test clicks it.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private String polaGacorActive() {
        // Reads through the same helper the app writes with, so the result is the stored string
        // "true" or "false", or null if nothing was saved.
        return SharedPreferencesKt.loadDataFromSharedPreferences(activity, "polaGacorActive");
    }

    private String nextStartedActivity() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so this gives null while nothing
        // has been started, and each later call yields the next one.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void openShowsTextsAndGifLogosAndSavesPolaGacorOn() {
        // The launcher intent for the package must resolve to this screen, which makes home the
        // app's entry point.
        Intent launcher = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());
        // Zero milliseconds runs only tasks already due, so work posted during setup finishes
        // before the texts and images are read.
        idle(0);
        assertTrue(text(R.id.warningText).startsWith("Dalam pemakaian aplikasi ORBITLINK"));
        assertEquals("LIVECHAT", text(R.id.liveChatBtn));
        assertEquals("CARA MAIN", text(R.id.howToPlayBtn));
        assertTrue(text(R.id.textHowToPlay3).startsWith("Pilih jenis aktivasi"));
        assertTrue(text(R.id.textHowToPlay4).startsWith("Jika merasa pola gacor"));
        assertTrue(text(R.id.textHowToPlay5).startsWith("Tunggu aktivasi"));
        assertTrue(text(R.id.textActivateSwitch).startsWith("ORBITLINK POLA GACOR"));
        // Each of these image views must end up holding an animated GIF drawable rather than a
        // still image.
        for (int id : new int[] {R.id.shopLogoText, R.id.brandLogo, R.id.shopLogoIcon, R.id.shopLogoTextHowToPlay, R.id.backgroundImage}) {
            assertTrue(((ImageView) view(id)).getDrawable() instanceof GifDrawable);
        }
        assertEquals("true", polaGacorActive());
    }

    @Test
    public void liveChatOpensMainActivityForLiveChat() {
        view(R.id.liveChatBtn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivityTest shows that this extra makes the web screen open the live chat address
        // instead of the main page.
        assertTrue(intent.getBooleanExtra("navigateLiveChat", false));
    }

    @Test
    public void howToPlayClosesByButtonOrBack() {
        view(R.id.howToPlayBtn).performClick();
        assertShown(true, R.id.howToPlayLayout);
        view(R.id.closeHowToPlayBtn).performClick();
        assertShown(false, R.id.howToPlayLayout);
        view(R.id.howToPlayBtn).performClick();
        // With the how-to-play panel open, back only closes the panel; isFinishing staying false
        // proves the screen was not closed.
        activity.onBackPressed();
        assertShown(false, R.id.howToPlayLayout);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void activateShowsPanelThenOpensMainAfterProgress() {
        view(R.id.activateBtn).performClick();
        assertShown(true, R.id.contentActivate);
        assertShown(false, R.id.contentWarning);
        assertEquals("AKTIVASI", text(R.id.activateText));
        // Back first collapses the activate panel, which brings back the warning and the MULAI
        // AKTIVASI label.
        activity.onBackPressed();
        assertShown(false, R.id.contentActivate);
        assertShown(true, R.id.contentWarning);
        assertEquals("MULAI AKTIVASI", text(R.id.activateText));

        view(R.id.activateBtn).performClick();
        // The first click reopens the panel and the second starts activation, which shows the
        // progress dialog.
        view(R.id.activateBtn).performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Aktivasi diproses...", shadowOf(dialog).getMessage().toString());
        // At 1999 ms the dialog is still up and nothing has started; one more millisecond
        // dismisses it and starts MainActivity, so the delay is exactly 2000 ms.
        idle(1999);
        assertTrue(dialog.isShowing());
        assertNull(nextStartedActivity());
        idle(1);
        assertFalse(dialog.isShowing());
        assertEquals(MainActivity.class.getName(), nextStartedActivity());
    }

    @Test
    public void refreshDatabaseShowsRefreshingForThreeSeconds() {
        view(R.id.refreshDatabaseBtn).performClick();
        // The label stays on Refreshing... through 2999 ms and reverts at 3000 ms.
        idle(2999);
        assertEquals("Refreshing...", text(R.id.refreshDatabaseText));
        idle(1);
        assertEquals("Refresh database pola gacor", text(R.id.refreshDatabaseText));
    }

    @Test
    public void switchTogglesImageAndTheSettingMainActivityReads() {
        ImageView image = (ImageView) view(R.id.switchPolaGacor);
        image.performClick();
        // getCreatedFromResId tells which drawable resource the image was set from, so the
        // assertion checks the off artwork specifically.
        assertEquals(R.drawable.switch_off, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("false", polaGacorActive());
        // Built after the switch saved "false", so its hidden feature status shows that the web
        // screen reads this setting when it is created.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.statusFeaturePola).getVisibility());
        image.performClick();
        assertEquals(R.drawable.switch_on, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("true", polaGacorActive());
    }

    @Test
    public void backWithNothingOpenClosesScreen() {
        // With no panel open, back falls through to closing the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
