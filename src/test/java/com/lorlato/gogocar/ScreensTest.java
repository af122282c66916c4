/*
 * Exercises the app's secondary screens from a main page that every test reaches the same way:
 * payment, other pages, an external browser, permissions, image saving and sharing. Before each
 * test the shared settings are served, the app is launched and navigated to the main URL, and the
 * page then calls bridge methods through WebHost. Results travel back to the calling activity
 * through WebHost's activity stack and request codes. Assertions read WebHost's trace lines,
 * Robolectric shadows and the app's managers. The server is stopped after each test.
 */
package com.lorlato.gogocar;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lorlato.gogocar.custom_class.ImageDownloadManager;
import com.lorlato.gogocar.standin.AppSettingsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebHost.Page.class)
public class ScreensTest {

    private AppSettingsServer server;
    private final WebHost host = new WebHost(System.out::println);

    @Before
    public void startAtMain() throws Exception {
        // This reuses AppStartTest's settings and server setup. Navigating to /main makes the web
        // main page ready before any screen is opened.
        server = AppStartTest.serve(AppStartTest.SETTINGS, true);
        host.launch(null);
        host.go("https://web.example/main");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void paidResultReachesMainPage() throws Exception {
        // The pay page opens for request code 1000 and loads the base URL plus pay/ready.
        host.call("onClickOpenPayPage");
        assertTrue(host.saw("start PayActivity for 1000"));
        assertTrue(host.saw("load PayActivity: https://web.example/pay/ready?ver="));
        // Result code 3001 is treated as paid. PayActivity finishes with RESULT_OK and
        // intentPayComplete=1, and main then calls onPaySuccess() on its page.
        host.call("onPayResult", "3001");
        assertTrue(host.saw("finish PayActivity -> -1 {intentPayComplete=1}"));
        assertTrue(host.saw("js MainActivity: onPaySuccess()"));
    }

    @Test
    public void cancelPageAndBackDialogCancelThePay() throws Exception {
        host.call("onClickOpenPayPage");
        // A URL containing both reservationCancel substrings closes the pay screen as not
        // completed.
        host.go("https://web.example/reservation?result=cancel");
        assertTrue(host.saw("finish PayActivity -> -1 {intentPayComplete=0}"));

        host.call("onClickOpenPayPage");
        // Back on the pay screen asks for confirmation. The negative button keeps PayActivity on
        // top, and the positive one finishes it just as the cancel page did.
        host.back();
        assertTrue(host.saw("alert: 알림 / 결제를 취소하시겠습니까?"));
        host.click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(host.top().getClass().getSimpleName().equals("PayActivity"));
        host.back();
        host.click(DialogInterface.BUTTON_POSITIVE);
        // Two identical cancel finishes and no onPaySuccess show that neither route reported a
        // payment.
        assertEquals(2, host.trace.stream().filter(l -> l.equals("finish PayActivity -> -1 {intentPayComplete=0}")).count());
        assertFalse(host.saw("onPaySuccess"));
    }

    @Test
    public void completePageHidesUpAndBlocksBack() throws Exception {
        host.call("onClickOpenPayPage");
        // On the completion page the up arrow is removed. Back then adds no trace line, so no
        // activity finished and no dialog or page appeared.
        host.go("https://web.example/reservation/complete?no=1");
        ActionBar bar = ((AppCompatActivity) host.top()).getSupportActionBar();
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        int lines = host.trace.size();
        host.back();
        assertEquals(lines, host.trace.size());
    }

    @Test
    public void payPageOpensOtherAppsAndPostsTheBankPayResult() throws Exception {
        host.call("onClickOpenPayPage");
        host.go("intent://pay#Intent;scheme=bankapp;package=com.bank.app;end");
        assertTrue(host.saw("open market://details?id=com.bank.app"));
        // Other custom schemes are opened as external intents, unchanged.
        host.go("ispmobile://pay?order=1");
        assertTrue(host.saw("open ispmobile://pay?order=1"));

        // The bank-pay link is started for result with request code 1. Its decoded callbackparam1
        // is the URL to post to, and callbackparam2 goes into the post body.
        host.go("kftc-bankpay://eftpay?callbackparam1=https%3A%2F%2Fpg.example%2Fbank&callbackparam2=TID7");
        assertTrue(host.saw("open kftc-bankpay://eftpay?callbackparam1=https%3A%2F%2Fpg.example%2Fbank&callbackparam2=TID7 for 1"));
        // A cancelled result posts nothing. Code 000 posts callbackparam2 plus bankpay_code and
        // the form-encoded bankpay_value, so V=1 becomes V%3D1.
        shadowOf(host.top()).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        shadowOf(host.top()).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("bankpay_code", "000").putExtra("bankpay_value", "V=1"));
        host.settle();
        assertTrue(host.saw("post PayActivity: https://pg.example/bank callbackparam2=TID7&bankpay_code=000&bankpay_value=V%3D1"));
        // Any other code, here 091, shows an authentication-error alert. By the end, the pay-ready
        // page has been loaded twice in all.
        shadowOf(host.top()).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("bankpay_code", "091"));
        host.settle();
        assertTrue(host.saw("alert: 인증 오류 / 계좌이체 결제를 취소하였습니다."));
        assertEquals(2, host.trace.stream().filter(l -> l.startsWith("load PayActivity: https://web.example/pay/ready")).count());
    }

    @Test
    public void payPageAsksToUpdateChrome53() throws Exception {
        // With this package installed at version name 53.x, opening the pay page raises an update
        // alert with an empty title. Its positive button opens the package's market page.
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        chrome.versionName = "53.0.2785.124";
        shadowOf(WebHost.app().getPackageManager()).installPackage(chrome);
        host.call("onClickOpenPayPage");
        assertTrue(host.saw("alert:  / 웹뷰 최신버전 업데이트가 필요합니다"));
        host.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.saw("open market://details?id=com.android.chrome"));
    }

    @Test
    public void otherPagePassesAPaidResultOnToMain() throws Exception {
        // A pay result reached from OtherPageActivity is passed along. The other page finishes
        // with intentPayComplete=1, and main then calls onPaySuccess().
        host.call("onClickOpenOtherPage", "https://web.example/event");
        assertTrue(host.saw("load OtherPageActivity: https://web.example/event"));
        host.call("onClickOpenPayPage");
        host.call("onPayResult", "3001");
        assertTrue(host.saw("finish OtherPageActivity -> -1 {intentPayComplete=1}"));
        assertTrue(host.saw("js MainActivity: onPaySuccess()"));
    }

    @Test
    public void otherBrowserOpensInstalledAppOrItsMarketPage() throws Exception {
        // The title and URL travel as extras to OtherBrowserActivity, and the title shows in its
        // action bar.
        host.call("onClickOpenOtherBrowser", "https://partner.example/", "제휴");
        assertTrue(host.saw("start OtherBrowserActivity {other_browser_title_txt=제휴, other_browser_url=https://partner.example/}"));
        assertEquals("제휴", ((AppCompatActivity) host.top()).getSupportActionBar().getTitle());
        String link = "intent://scan#Intent;scheme=partner;package=com.partner.app;end";
        host.go(link);
        assertTrue(host.saw("open market://details?id=com.partner.app"));

        // Registering a launcher activity for the package makes the same link open as an intent
        // for that app, with its scheme taken from the fragment.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.partner.app";
        launcher.activityInfo.name = "com.partner.app.Main";
        shadowOf(WebHost.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.partner.app"), launcher);
        host.go(link);
        assertTrue(host.saw("open partner://scan#Intent;package=com.partner.app;end"));

        // Robolectric now throws for intents that nothing resolves. The test expects no open line
        // for this market link.
        shadowOf(WebHost.app()).checkActivities(true);
        host.go("market://details?id=com.other.app");
        assertFalse(host.saw("market://details?id=com.other.app"));
    }

    @Test
    public void permissionScreenHandlesNeverAgainDeniedAndGranted() throws Exception {
        // The permission page loads the base URL plus permission.
        host.call("onClickOpenPermissionPage");
        assertTrue(host.saw("load PermissionActivity: https://web.example/permission?ver="));
        host.call("onclickAllowPermission");
        // A denial with no rationale is treated as never-ask-again. The alert's positive button
        // opens this app's details screen in system settings.
        host.answerPermissions(false, false);
        assertTrue(host.saw("alert: 권한 거부 / 권한이 거부되었습니다. 설정에서 권한을 허용해 주세요."));
        host.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.saw("open package:com.lorlato.gogocar#Intent;action=android.settings.APPLICATION_DETAILS_SETTINGS"));

        host.call("onclickAllowPermission");
        // A denial with rationale leads, after the alert is confirmed, to a second alert saying
        // some features are unavailable, and the permission screen finishes.
        host.answerPermissions(false, true);
        host.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.saw("alert: 권한 거부 / 권한이 거부되어 일부 기능을 사용할 수 없습니다."));
        assertTrue(host.saw("finish PermissionActivity"));

        host.call("onClickOpenPermissionPage");
        host.call("onclickAllowPermission");
        // Granting finishes the permission screen again. When the intro next loads, its page hears
        // onDevicePermissionComplete(true).
        host.answerPermissions(true, false);
        assertEquals(2, host.trace.stream().filter(l -> l.startsWith("finish PermissionActivity")).count());
        host.go("https://web.example/intro");
        assertTrue(host.saw("js MainActivity: onDevicePermissionComplete(true)"));
    }

    @Test
    public void galleryDownloadNeedsPermissionThenSaves() throws Exception {
        // Saving to the gallery needs READ_MEDIA_IMAGES. Without it the permission screen opens,
        // and back returns to main.
        String url = image().toURI().toString();
        host.call("onClickDownloadImage", url, "car.jpg");
        assertTrue(host.saw("start PermissionActivity"));
        host.back();

        // With the permission granted beforehand, the save runs in the background. The wait ends
        // when the content resolver records an update, and exactly one insert must have preceded
        // it.
        shadowOf(WebHost.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        host.call("onClickDownloadImage", url, "car.jpg");
        host.settleUntil(() -> !shadowOf(WebHost.app().getContentResolver()).getUpdateStatements().isEmpty());
        assertTrue(host.saw("toast: 이미지를 저장하였습니다."));
        assertFalse(host.saw("toast: 이미지 저장에 실패하였습니다."));
        assertEquals(1, shadowOf(WebHost.app().getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void appStorageDownloadReportsToItsListener() throws Exception {
        // This test calls the manager directly. Each save reports success or failure to the
        // listener, and a saved file can be read back as a bitmap by its name.
        List<Boolean> results = new ArrayList<>();
        ImageDownloadManager manager = ImageDownloadManager.getInstance();
        manager.setICallbackListener((ok, context, imgUrl) -> results.add(ok));
        manager.saveToInternalStorage(WebHost.app(), image().toURI().toString(), "saved.jpg");
        // A file: URI that does not exist makes the save report false.
        manager.saveToInternalStorage(WebHost.app(), "file:/nonexistent/missing.png", "missing.jpg");
        host.settleUntil(() -> results.size() == 2);
        assertEquals(List.of(true, false), results);
        assertNotNull(manager.getInternalStorageBitmap(WebHost.app(), "saved.jpg"));
    }

    @Test
    public void kakaoShareOpensKakaoTalkWhenInstalled() throws Exception {
        // With this package installed, sharing opens a link URI aimed at it. Its template_json
        // query carries the title and the button's web URL passed from the page.
        PackageInfo talk = new PackageInfo();
        talk.packageName = "com.kakao.talk";
        shadowOf(WebHost.app().getPackageManager()).installPackage(talk);
        host.call("onClickKakaoLinkDefault", "https://cdn.example/car.jpg", "쏘나타", "하루 3만원", "보기", "https://web.example/car/1");
        // The open line is the last trace line. substring(5) drops the "open " prefix, and the
        // part before '#' is the URI to parse.
        String open = host.trace.get(host.trace.size() - 1);
        assertTrue(open, open.startsWith("open kakaolink://send?appkey=0123456789abcdef0123456789abcdef") && open.contains("package=com.kakao.talk"));
        JSONObject template = new JSONObject(Uri.parse(open.substring(5).split("#")[0]).getQueryParameter("template_json"));
        assertEquals("쏘나타", template.getJSONObject("content").getString("title"));
        assertEquals("https://web.example/car/1", template.getJSONArray("buttons").getJSONObject(0).getJSONObject("link").getString("web_url"));
    }

    @Test
    public void kakaoShareUsesTheWebSharerWithoutKakaoTalk() throws Exception {
        // Without the package, a template share opens a web sharer URL. Its validation_params
        // carry the template id and the args turned into a name-to-value map.
        host.call("onClickKakaoLinkTemplate", "{\"templateId\":123,\"templateArgs\":[{\"key\":\"name\",\"val\":\"gogo\"}]}");
        String open = host.trace.get(host.trace.size() - 1);
        Uri sharer = Uri.parse(open.substring(5).split("#")[0]);
        assertEquals("sharer.kakao.com", sharer.getHost());
        JSONObject params = new JSONObject(sharer.getQueryParameter("validation_params"));
        assertEquals(123, params.getLong("template_id"));
        assertEquals("gogo", params.getJSONObject("template_args").getString("name"));
    }

    /**
     * Each call writes an 8×8 PNG to a new temp file, giving tests a real image reachable by file:
     * URI.
     */
    private static File image() throws Exception {
        File image = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image;
    }
}
