/*
 * Robolectric tests of the web screen MainActivity. The WebView loads nothing here, so the tests
 * take the WebViewClient the activity installs and call its page, link and error callbacks
 * themselves. They then read the last URL the shadow recorded and which overlays are visible. open
 * must run first in every test, because it sets the controller, webView and client fields that the
 * other helpers use. The 3000 ms switch progress and the auto-click taps are driven by advancing
 * the main looper with idle.
 */
package com.lorlelin.apklogin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlelin.apklogin.R;
import com.lorlelin.apklogin.utils.SharedPreferencesKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// Robolectric's WebView loads nothing: these tests call the installed WebViewClient as a WebView would.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ScreenTest {
    /**
     * The start addresses: the tests expect loadUrl to have been called with exactly these.
     */
    private static final String MAIN_PAGE = "https://links.example/main-page";
    private static final String LIVE_CHAT = "https://links.example/live-chat";
    /**
     * Two game page URLs of different shapes. The tests expect the widget and the auto-click to
     * act on both, and not on MAIN_PAGE.
     */
    private static final String PRAGMATIC_GAME = "https://games.example/gs2c/html5Game.do?jackpotid=0&gname=vs20";
    private static final String PG_SOFT_GAME = "https://games.example/126/index.html?bet_type=1&operator_token=a";

    /**
     * Reassigned by each open call, so after a second open they point at the newest activity.
     */
    private ActivityController<MainActivity> controller;
    private WebView webView;
    private WebViewClient client;

    private void open(boolean navigateLiveChat) {
        // Without the extra, the screen opens the main page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("navigateLiveChat", navigateLiveChat);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
        // The shadow returns the client the activity installed, which is what a real WebView would
        // call back into.
        client = shadowOf(webView).getWebViewClient();
    }

    private String loaded() {
        // Only URLs passed to loadUrl are recorded here, so a link the client refuses leaves this
        // value unchanged.
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Builds a minimal main-frame GET request with a user gesture. The return value is the
     * client's answer: true means the screen handled the link itself.
     */
    private boolean followLink(String url) {
        return client.shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }

    /**
     * The request is null and the error code is the same for every call, so the client can only
     * tell errors apart by their description text.
     */
    private void receiveError(String description) {
        client.onReceivedError(webView, null, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_UNKNOWN; }
            public CharSequence getDescription() { return description; }
        });
    }

    private void touchWidget(int action, float x, float y) {
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state. In this
        // environment the raw coordinates equal x and y.
        view(R.id.btnWidget).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * A press and release at the same point with no move in between, which the widget treats as a
     * tap rather than a drag.
     */
    private void tapWidget() {
        touchWidget(MotionEvent.ACTION_DOWN, 20, 20);
        touchWidget(MotionEvent.ACTION_UP, 20, 20);
    }

    private void assertWidget(boolean panelShown, int dp, float alpha) {
        assertShown(panelShown, R.id.activateFeatureLayout);
        // Widths are in pixels, so the expected dp value is scaled by the display density and
        // rounded; for example, 60 dp at density 1.5 gives 90.
        assertEquals(Math.round(dp * activity.getResources().getDisplayMetrics().density), view(R.id.btnWidget).getLayoutParams().width);
        assertEquals(alpha, view(R.id.btnWidget).getAlpha(), 0.001f);
    }

    @Test
    public void opensMainPageOrLiveChatAndHidesStartingLayoutWhenVisible() {
        open(false);
        assertEquals(MAIN_PAGE, loaded());
        assertShown(true, R.id.startingLayout);
        // The starting layout stays up until the first page commits something visible.
        client.onPageCommitVisible(webView, MAIN_PAGE);
        assertShown(false, R.id.startingLayout);
        open(true);
        assertEquals(LIVE_CHAT, loaded());
    }

    @Test
    public void toolbarReloadsGoesHomeAndCloses() {
        open(false);
        client.onPageFinished(webView, "https://links.example/promo");
        assertShown(false, R.id.toolbar);
        view(R.id.btnReload).performClick();
        // The reload button's load is recorded with a trailing slash added to the finished page's
        // URL.
        assertEquals("https://links.example/promo/", loaded());
        view(R.id.btnHome).performClick();
        assertEquals(MAIN_PAGE, loaded());
        view(R.id.backBtn).performClick();
        assertTrue(activity.isFinishing());
        open(true);
        client.onPageFinished(webView, LIVE_CHAT);
        assertShown(true, R.id.toolbar);
    }

    @Test
    public void webLinksLoadInWebViewOtherSchemesOpenOutside() {
        open(false);
        // A live chat link is handled and leaves the widget shown, while a plain http link is
        // loaded into the WebView and hides it.
        assertTrue(followLink(LIVE_CHAT + "?room=1"));
        assertShown(true, R.id.btnWidget);
        assertTrue(followLink("http://links.example/news"));
        assertEquals("http://links.example/news", loaded());
        assertShown(false, R.id.btnWidget);

        // A non-web scheme is still handled: the screen starts an ACTION_VIEW intent carrying the
        // URI unchanged.
        assertTrue(followLink("whatsapp://send?text=halo"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("whatsapp://send?text=halo", started.getDataString());
        // With this set, Robolectric fails to start activities that no installed app resolves, so
        // the unknown scheme makes the client return false.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(followLink("unknownapp://open"));
    }

    @Test
    public void cacheMissErrorShowsReloadLayoutUntilNextPageStarts() {
        open(false);
        // Other network errors leave the reload layout hidden; only the cache-miss description
        // shows it.
        receiveError("net::ERR_NAME_NOT_RESOLVED");
        assertShown(false, R.id.reloadLayout);
        receiveError("net::ERR_CACHE_MISS");
        assertShown(true, R.id.reloadLayout);
        // Starting any new page hides the reload layout again.
        client.onPageStarted(webView, MAIN_PAGE, null);
        assertShown(false, R.id.reloadLayout);
    }

    @Test
    public void widgetShowsOnlyOnGamePages() {
        open(false);
        client.onPageFinished(webView, PRAGMATIC_GAME);
        assertShown(true, R.id.btnWidget);
        client.onPageFinished(webView, MAIN_PAGE);
        assertShown(false, R.id.btnWidget);
        client.onPageFinished(webView, PG_SOFT_GAME);
        assertShown(true, R.id.btnWidget);
    }

    @Test
    public void widgetTapTogglesPanelAndDragMovesIt() {
        open(false);
        // At rest the widget is 60 dp wide at 0.7 alpha with the panel closed. A tap opens the
        // panel and enlarges the widget to 80 dp at full opacity.
        assertWidget(false, 60, 0.7f);
        tapWidget();
        assertWidget(true, 80, 1f);
        tapWidget();
        assertWidget(false, 60, 0.7f);
        tapWidget();
        view(R.id.activateDialogClose).performClick();
        assertWidget(false, 60, 0.7f);

        // While dragging, the widget is enlarged and opaque, but the panel stays closed. Release
        // restores the rest size without opening the panel.
        touchWidget(MotionEvent.ACTION_DOWN, 20, 20);
        touchWidget(MotionEvent.ACTION_MOVE, 120, 220);
        assertEquals(110f, view(R.id.btnWidget).getX(), 0.001f);
        assertEquals(210f, view(R.id.btnWidget).getY(), 0.001f);
        assertWidget(false, 80, 1f);
        touchWidget(MotionEvent.ACTION_UP, 120, 220);
        assertWidget(false, 60, 0.7f);
    }

    @Test
    public void featureStatusFollowsSettingAndSwitchShowsProgressThenStatus() {
        open(false);
        assertShown(false, R.id.textFeaturePola);
        // Saved before the second open, because the first open, with nothing stored, hid the
        // feature text.
        SharedPreferencesKt.saveDataToSharedPreferences(activity, "polaGacorActive", "true");
        open(false);
        assertShown(true, R.id.statusFeaturePola);
        assertShown(true, R.id.textFeaturePola);

        view(R.id.activateBtn).performClick();
        assertShown(true, R.id.progressLayout);
        assertEquals("Mengaktifkan Fitur...", text(R.id.progressText));
        // The progress layout lasts exactly 3000 ms in both directions; the status then reads on
        // at alpha 1 or off at alpha 0.4.
        idle(2999);
        assertShown(true, R.id.progressLayout);
        idle(1);
        assertShown(false, R.id.progressLayout);
        assertEquals("FITUR AKTIF!", text(R.id.statusFeaturePola));
        assertEquals(1f, view(R.id.statusFeaturePola).getAlpha(), 0.001f);
        assertEquals("MATIKAN", text(R.id.activateBtnText));

        view(R.id.activateBtn).performClick();
        assertEquals("Mematikan Fitur...", text(R.id.progressText));
        idle(3000);
        assertEquals("FITUR MATI", text(R.id.statusFeaturePola));
        assertEquals(0.4f, view(R.id.statusFeaturePola).getAlpha(), 0.001f);
        assertEquals("AKTIFKAN", text(R.id.activateBtnText));
    }

    @Test
    public void autoClickTapsFivePointsOnGamePagesWhileFeatureIsOn() {
        open(false);
        List<Float> downs = new ArrayList<>();
        List<Float> ups = new ArrayList<>();
        // Robolectric's WebView keeps no frame and consumes no touch: play its part, sized as its layout measured
        webView.setOnTouchListener((v, event) -> (event.getAction() == MotionEvent.ACTION_DOWN ? downs : ups).add(event.getRawY()));
        // getHeight is bottom minus top, so this gives the WebView the real height that the tap
        // points below are computed from.
        webView.setRight(webView.getMeasuredWidth());
        webView.setBottom(webView.getMeasuredHeight());
        followLink(PRAGMATIC_GAME);
        view(R.id.activateBtn).performClick();
        // After the 3000 ms progress, the first taps arrive 1000 ms later: none at 999 ms, all
        // five at 1000 ms.
        idle(3000);
        idle(999);
        assertTrue(downs.isEmpty());
        idle(1);
        float h = webView.getHeight();
        // Each down and up pair uses the same point. With a height of 1000 px, the taps fall at y
        // 900, 800, 750, 700 and 650.
        List<Float> points = Arrays.asList(h * 0.90f, h * 0.80f, h * 0.75f, h * 0.70f, h * 0.65f);
        assertEquals(points, downs);
        assertEquals(points, ups);
        // Within half a second a second round of five arrives, making ten.
        idle(500);
        assertEquals(10, downs.size());

        // Turning the feature off stops further rounds, and turning it on while on the main page
        // starts none.
        view(R.id.activateBtn).performClick();
        idle(3000);
        idle(2000);
        assertEquals(10, downs.size());
        followLink(MAIN_PAGE);
        view(R.id.activateBtn).performClick();
        idle(3000);
        idle(2000);
        assertEquals(10, downs.size());

        // Switched on in a game page, then the screen is left: no tap may follow
        followLink(PRAGMATIC_GAME);
        // The feature is still on from the main-page step, so this click turns it off and the next
        // turns it back on. The activity is destroyed during that second progress, and no tap
        // follows even after the progress would have ended.
        view(R.id.activateBtn).performClick();
        idle(3000);
        view(R.id.activateBtn).performClick();
        controller.pause().stop().destroy();
        idle(5000);
        assertEquals(10, downs.size());
    }

    @Test
    public void backGoesBackInWebViewThenClosesAndHidesWidget() {
        open(false);
        // Two entries give the WebView an earlier page, so the first back press goes back in the
        // WebView instead of closing the screen.
        shadowOf(webView).pushEntryToHistory(MAIN_PAGE);
        shadowOf(webView).pushEntryToHistory(PRAGMATIC_GAME);
        client.onPageFinished(webView, PRAGMATIC_GAME);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        assertShown(false, R.id.btnWidget);
        // After one step back, the history has no earlier entry, so this press finishes the
        // activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
