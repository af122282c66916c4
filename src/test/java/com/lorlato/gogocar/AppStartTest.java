/*
 * Drives the app's start-up under Robolectric through WebHost against a local AppSettingsServer
 * that serves a JSON settings document, then checks traced page loads, JavaScript calls, dialogs
 * and server requests. Each test calls serve to point the manifest meta-data at the server. It
 * then launches the launcher activity, plays page navigations and bridge calls, and asserts on
 * WebHost's trace lines or on singletons such as GlobalVars. JUnit builds a new instance per test,
 * so the host field gives each test a fresh WebHost whose constructor resets the app's singletons.
 */
package com.lorlato.gogocar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.dordavel.channel.plugin.android.ChannelIO;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorlato.gogocar.activity.ParentActivity;
import com.lorlato.gogocar.custom_class.GlobalVars;
import com.lorlato.gogocar.custom_class.IncludePageInfo;
import com.lorlato.gogocar.custom_class.LoadingViewManager;
import com.lorlato.gogocar.custom_class.SplashManagerForUrl;
import com.lorlato.gogocar.standin.AppSettingsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebHost.Page.class)
public class AppStartTest {

    static final String SETTINGS = "{\"splashInfo\":{\"images\":[\"https://cdn.example/s.jpg\"]},"
            + "\"urlInfo\":{\"base\":\"https://web.example/\",\"cloudfrontCommon\":\"https://cdn.example/\"},"
            + "\"goPageInfo\":{\"intro\":\"intro\",\"payReady\":\"pay/ready\",\"devicePermission\":\"permission\"},"
            + "\"includePageInfo\":{\"intro\":[\"/intro\"],\"main\":[\"/main\",\"/home\"],"
            + "\"reservationCancel\":[\"/reservation\",\"result=cancel\"],\"reservationComplete\":[\"/reservation/complete\"]}}";

    private AppSettingsServer server;
    /**
     * Trace lines are echoed to standard output as they are recorded, so a failing run shows the
     * whole event sequence.
     */
    private final WebHost host = new WebHost(System.out::println);

    /** Serves the settings; Remote Config answers them unless {@code remoteConfigUp} is false (then 404). */
    static AppSettingsServer serve(String settings, boolean remoteConfigUp) throws Exception {
        // The app reads both URLs from manifest meta-data, so they must be set before launch. A
        // remote-config URL ending in /down is expected to fail. The fallback test sees /down
        // followed by /api/appSettingInfo.
        AppSettingsServer server = new AppSettingsServer(settings).start();
        TestSettings.set("app_settings_url", server.url());
        TestSettings.set("remote_config_url", server.url() + (remoteConfigUp ? "/remote-config" : "/down"));
        return server;
    }

    @After
    public void stop() {
        // The server is null when a test fails before serve returns.
        // includePageRulesMatchAnyOrAllSubstrings never starts one.
        if (server != null) server.stop();
    }

    @Test
    public void startFromRemoteConfigReachesMainPage() throws Exception {
        server = serve(SETTINGS, true);
        host.launch(null);
        // Launch settles until the first load. The ver query value varies, so only the prefix up
        // to "?ver=" is matched.
        assertTrue(host.saw("load MainActivity: https://web.example/intro?ver="));
        assertTrue(host.saw("js MainActivity: onDevicePermissionComplete(false)"));
        assertTrue(host.saw("js MainActivity: setAppSplashImg('https://cdn.example/s.jpg')"));
        assertTrue(host.saw("js MainActivity: goMainPage()"));
        // A URL whose path contains one of the main substrings marks the web main page as ready.
        host.go("https://web.example/main");
        assertTrue(GlobalVars.getInstance().isReadyWebMain);
        // When remote config answers, it is the only request, so the settings API is never hit.
        assertEquals(Arrays.asList("/remote-config"), server.requests());
    }

    @Test
    public void secondStartInTheSameProcessSendsTheIntroToMainAfterItLoads() throws Exception {
        server = serve(SETTINGS, true);
        host.launch(null);
        host.go("https://web.example/main");
        // Back is handed to the page as onClickBackBtn(). The page's bridge call onClickBackBtn
        // then finishes the main activity, which WebHost pops off its stack.
        host.back();
        host.call("onClickBackBtn");
        assertTrue(host.saw("finish MainActivity"));
        // This marks where the first run's trace ends, so the check below sees only the second
        // start.
        int firstRun = host.trace.size();

        host.launch(null);
        // In the same process, the second start must load the intro, report permissions and then
        // send it to main. Filtering to those three kinds of line and stripping the ver query lets
        // the order be compared exactly.
        host.settleUntil(() -> count("js MainActivity: goMainPage()") == 2);
        assertEquals(Arrays.asList("load MainActivity: https://web.example/intro",
                        "js MainActivity: onDevicePermissionComplete(false)", "js MainActivity: goMainPage()"),
                host.trace.subList(firstRun, host.trace.size()).stream()
                        .filter(l -> l.contains("/intro") || l.contains("onDevicePermissionComplete") || l.contains("goMainPage"))
                        .map(l -> l.replaceAll("\\?ver=.*", "")).collect(Collectors.toList()));
    }

    @Test
    public void malformedSettingsFallBackToTheSettingsApiWhichAsksToTryAgain() throws Exception {
        // Truncated JSON makes the remote-config answer unusable, so the app falls back to the
        // settings API and shows a retry alert when that also fails.
        server = serve("{\"urlInfo\":", true);
        host.launch(null);
        assertEquals(Arrays.asList("/remote-config", "/api/appSettingInfo"), server.requests());
        assertTrue(host.saw("alert: 알림 / 앱 정보를 불러오지 못했습니다."));
        // The positive button retries, producing a third request, again to the settings API, and
        // no page is ever loaded.
        host.click(DialogInterface.BUTTON_POSITIVE);
        host.settleUntil(() -> server.requests().size() == 3);
        assertEquals("/api/appSettingInfo", server.requests().get(2));
        assertFalse(host.saw("load "));
    }

    @Test
    public void deeplinksReachTheWebOnceTheMainPageIsReady() throws Exception {
        server = serve(SETTINGS, true);
        host.launch(Uri.parse("kakao0123456789abcdef0123456789abcdef://kakaolink?type=event&id=7"));
        assertFalse(host.saw("onDeeplink"));
        host.go("https://web.example/main");
        assertEquals(1, count("js MainActivity: onDeeplink('carmore://&carmore_deeplink=1&type=event&id=7')"));

        host.newIntent(Uri.parse("carmore://open?carmore_deeplink=1&page=3"));
        assertTrue(host.saw("js MainActivity: onDeeplink('carmore://open?carmore_deeplink=1&page=3')"));
        host.newIntent(Uri.parse("https://elsewhere.example/"));
        assertEquals(2, count("onDeeplink"));

        // A deeplink stored in GlobalVars is delivered when the app receives the INTENT_FILTER
        // broadcast.
        GlobalVars.getInstance().deeplinkStr = "carmore://push?carmore_deeplink=1";
        WebHost.app().sendBroadcast(new Intent("INTENT_FILTER"));
        host.settle();
        assertTrue(host.saw("js MainActivity: onDeeplink('carmore://push?carmore_deeplink=1')"));

        // Even with no active network, back plus the page's onClickBackBtn still finish the main
        // activity. The broadcast receiver must be unregistered by then.
        shadowOf((ConnectivityManager) WebHost.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.back();
        host.call("onClickBackBtn");
        assertTrue(host.saw("finish MainActivity"));
        assertTrue(shadowOf(WebHost.app()).getReceiversForIntent(new Intent("INTENT_FILTER")).isEmpty());
    }

    @Test
    public void backResumeTokenAndBridgeTalkToTheWeb() throws Exception {
        server = serve(SETTINGS, true);
        host.launch(null);
        assertTrue(host.saw("js MainActivity: onComebackPage()"));
        // The test reads the token from the same FirebaseMessaging instance, so the value passed
        // to setFcmKey must match it exactly.
        assertTrue(host.saw("js MainActivity: setFcmKey('" + FirebaseMessaging.getInstance().getToken().getResult() + "')"));
        // Back is not handled natively. The app asks the page through onClickBackBtn() and
        // finishes only once the page calls back through the bridge.
        host.back();
        assertTrue(host.saw("js MainActivity: onClickBackBtn()"));
        host.call("onClickBackBtn");
        assertTrue(host.saw("finish MainActivity"));
    }

    @Test
    public void pageStartHidesTheChatButton() throws Exception {
        server = serve(SETTINGS, true);
        host.launch(null);
        // Turning the chat button on first shows that page start itself hides it. WebHost records
        // whether a ChatStartButton is in the view tree after onPageStarted has run.
        ChannelIO.setChannelButtonVisible(true);
        host.go("https://web.example/main");
        assertTrue(host.saw("load MainActivity: https://web.example/main (chat button hidden)"));
    }

    @Test
    public void loadingViewIsHeldWhileTheSplashShowsAndHidesItself() throws Exception {
        server = serve(SETTINGS, true);
        Activity main = host.launch(null);
        LoadingViewManager loading = ((ParentActivity) main).getLoadingViewManager();
        // While the splash is up, a requested loading dialog is held back. It appears once the
        // main page loads.
        loading.show(main);
        host.settle();
        assertFalse(host.saw("dialog CustomProgressDialog"));
        host.go("https://web.example/main");
        assertTrue(host.saw("dialog CustomProgressDialog"));
        assertTrue(GlobalVars.getInstance().isShowLoadingView);
        // This advances only the main looper's clock. Fifteen seconds is enough for the loading
        // view to hide itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(GlobalVars.getInstance().isShowLoadingView);
    }

    @Test
    public void splashImageIsCachedShownAndHiddenOnMainPage() throws Exception {
        // The test writes an 8×8 PNG to a temp file so the splash URL is a file: URI the app can
        // fetch without a network.
        File image = File.createTempFile("splash", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String splashUrl = image.toURI().toString();
        server = serve(SETTINGS.replace("https://cdn.example/s.jpg", splashUrl), true);
        host.launch(null);
        // The splash is shown as a plain Dialog only after background work, so the test waits
        // until it is traced.
        host.settleUntil(() -> host.saw("dialog Dialog"));
        assertTrue(host.saw("js MainActivity: setAppSplashImg('" + splashUrl + "')"));
        // The fetched image is cached in the app's files directory under a name starting with
        // splash_.
        assertTrue(Arrays.stream(WebHost.app().getFilesDir().list()).anyMatch(f -> f.startsWith("splash_")));
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing() && SplashManagerForUrl.getInstance().isShowingSplash());
        // /home is one of the main substrings, so reaching it dismisses both the dialog and the
        // manager's splash state.
        host.go("https://web.example/home");
        assertFalse(splash.isShowing() || SplashManagerForUrl.getInstance().isShowingSplash());
    }

    @Test
    public void logoutFromChildAndLeaveFromMainRestartAtIntro() throws Exception {
        server = serve(SETTINGS, true);
        host.launch(null);
        host.go("https://web.example/main");
        // Opening another page starts OtherPageActivity for request code 1000, with the URL as the
        // other_page_url extra.
        host.call("onClickOpenOtherPage", "https://web.example/mypage");
        assertTrue(host.saw("start OtherPageActivity for 1000 {other_page_url=https://web.example/mypage}"));
        // Logout finishes the child with RESULT_OK (-1) and intentIsLogout=1. The main activity
        // then reloads the intro, runs goMainPage again and clears isReadyWebMain.
        host.call("onClickLogout");
        assertTrue(host.saw("finish OtherPageActivity -> -1 {intentIsLogout=1}"));
        assertEquals(2, count("load MainActivity: https://web.example/intro"));
        assertEquals(2, count("js MainActivity: goMainPage()"));
        assertFalse(GlobalVars.getInstance().isReadyWebMain);

        // Leaving membership from main reloads the intro a third time, without passing through a
        // child screen.
        host.call("onClickLeaveMember");
        assertEquals(3, count("load MainActivity: https://web.example/intro"));
    }

    @Test
    public void includePageRulesMatchAnyOrAllSubstrings() {
        // This test checks IncludePageInfo alone, with no app launch. A main rule matches when any
        // listed substring occurs in the URL, while a reservationCancel rule matches only when all
        // of them do. An empty intro list matches nothing.
        IncludePageInfo info = new IncludePageInfo();
        info.main.addAll(Arrays.asList("/main", "/home"));
        info.reservationCancel.addAll(Arrays.asList("/reservation", "result=cancel"));
        assertTrue(info.isIncludeMain("https://web.example/home?x=1"));
        assertFalse(info.isIncludeIntro("https://web.example/intro"));
        assertTrue(info.isIncludeReservationCancel("https://web.example/reservation?result=cancel"));
        assertFalse(info.isIncludeReservationCancel("https://web.example/reservation?result=ok"));
    }

    /**
     * This counts trace lines containing the text, not occurrences within a line.
     */
    private long count(String text) {
        return host.trace.stream().filter(l -> l.contains(text)).count();
    }

    @Test
    public void startFallsBackToSettingsApiWhenRemoteConfigFails() throws Exception {
        // With remote config answering on /down, start-up uses the settings API and still reaches
        // the intro and goMainPage.
        server = serve(SETTINGS, false);
        host.launch(null);
        assertEquals(Arrays.asList("/down", "/api/appSettingInfo"), server.requests());
        assertTrue(host.saw("load MainActivity: https://web.example/intro?ver="));
        assertTrue(host.saw("js MainActivity: goMainPage()"));
    }
}
