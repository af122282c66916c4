/*
 * Plays the host around the app. The Page shadow queues every URL loaded or posted into a WebView,
 * and each settle round drains that queue. Ordinary URLs get onPageStarted and onPageFinished from
 * the app's own WebViewClient, while javascript: URLs are only traced. The same round puts
 * activities the app started onto a stack of controllers with their request codes, pops finished
 * ones, delivers their results to the activity below, and traces new dialogs and toasts. The
 * test-facing actions settle afterwards, and tests read the outcome through trace and saw.
 */
package com.lorlato.gogocar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dordavel.channel.plugin.android.view.button.ChatStartButton;
import com.lorlato.gogocar.custom_class.CheckReadyToMainManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run under Robolectric: starts the app from its launcher, plays the web page (each URL the app
 * loads gets the page-load callbacks a real WebView gives; bridge calls and navigations as a page makes them), starts
 * the app's own screens it asks for and hands their results back, and traces all of it, one line per event.
 * Needs {@code @Config(shadows = WebHost.Page.class)}.
 */
public final class WebHost {

    /** Records what the app loads into a WebView. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        /**
         * The list is static because Robolectric, not WebHost, creates the shadows. Each entry is
         * {view, URL, post body or null}, and round consumes the entries in order.
         */
        static final List<Object[]> LOADS = Collections.synchronizedList(new ArrayList<>());
        @RealObject WebView view;

        @Implementation
        protected void loadUrl(String url) {
            // Delegating first keeps ShadowWebView's own record of the last loaded URL.
            super.loadUrl(url);
            LOADS.add(new Object[]{view, url, null});
        }

        @Implementation
        protected void postUrl(String url, byte[] data) {
            // The post is not delegated. The body is kept as text for the post trace line.
            LOADS.add(new Object[]{view, url, new String(data)});
        }
    }

    /**
     * The trace holds one line per event, in order, and tests search and count these lines.
     */
    public final List<String> trace = new ArrayList<>();
    private final Consumer<String> out;
    /**
     * Controllers are kept top first. requestCodes is pushed and popped alongside, so each code
     * lines up with its activity, and -1 marks an activity not started for a result.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    /**
     * These indexes point into Robolectric's growing lists of shown dialogs and toasts, so each
     * dialog or toast is traced only once.
     */
    private int dialogsSeen;
    private int toastsSeen;

    public WebHost(Consumer<String> out) {
        this.out = out;
        // LOADS is static and outlives a test, so it is emptied here. The interval is stopped on
        // the current manager before the reset below drops that manager.
        Page.LOADS.clear();
        CheckReadyToMainManager.getInstance().stopCheckReadyToMainInterval();
        // Each class's static instance field is set to null, so the next getInstance builds a
        // fresh object. A missing class or field fails test setup.
        for (String name : new String[]{"GlobalVars", "SplashManagerForUrl", "CheckReadyToMainManager", "ImageDownloadManager"}) {
            try {
                Field f = Class.forName("com.lorlato.gogocar.custom_class." + name).getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity, as the system does, with an optional deeplink; runs it until it loads a page (10 s at most). */
    public Activity launch(Uri data) throws Exception {
        // This is the manifest's launcher intent. A deeplink turns it into ACTION_VIEW with data,
        // as the system would deliver it.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (data != null) intent.setAction(Intent.ACTION_VIEW).setData(data);
        Activity main = start(intent, -1);
        // Launch returns once the first page load has been traced, or after the 10-second limit.
        settleUntil(() -> saw("load "));
        return main;
    }

    /** Runs the app until the condition holds (background work included), 10 s at most. */
    public void settleUntil(BooleanSupplier done) throws Exception {
        // Each settle lasts at least 400 ms, so the condition is checked between bursts of work.
        // If it never holds, the loop returns after 10 seconds and the caller's assertion fails.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            settle();
            if (done.getAsBoolean()) return;
        }
    }

    private Activity start(Intent intent, int requestCode) throws ClassNotFoundException {
        // The activity below is paused and stopped, as when a real screen opens on top of it.
        if (!stack.isEmpty()) stack.peek().pause().stop();
        // Only intents with a component reach this method. round traces all other intents as open
        // lines.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        note("start " + cls.getSimpleName() + (requestCode >= 0 ? " for " + requestCode : "")
                + (intent.getData() != null ? " " + intent.getData() : "") + extras(intent));
        // setup runs create, start, postCreate, resume and visible.
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        requestCodes.push(requestCode);
        return stack.peek().get();
    }

    /** A new intent for the launcher activity while it runs (singleTask: onNewIntent). */
    public void newIntent(Uri data) throws Exception {
        note("new intent " + data);
        // The launcher activity sits at the bottom of the stack, hence peekLast.
        stack.peekLast().newIntent(new Intent(Intent.ACTION_VIEW, data));
        settle();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs the app until nothing happens for a moment (background fetches included). */
    public void settle() throws Exception {
        // settle returns after 400 ms without an event, or after 15 seconds if events keep coming.
        // For example, a round that traces a load at 100 ms pushes the earliest return to 500 ms.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() - quietSince < 400 && System.currentTimeMillis() < end) {
            if (round()) quietSince = System.currentTimeMillis();
            else Thread.sleep(20);
        }
    }

    private boolean round() throws Exception {
        // Everything queued on the main looper runs first, so the loads, starts and dialogs the
        // app posts are visible below.
        shadowOf(Looper.getMainLooper()).idle();
        boolean busy = false;
        while (!Page.LOADS.isEmpty()) {
            Object[] load = Page.LOADS.remove(0);
            WebView view = (WebView) load[0];
            String url = (String) load[1];
            // The view's context may be wrapped, so activityOf unwraps it to name the activity in
            // the trace.
            String who = activityOf(view.getContext()).getClass().getSimpleName();
            busy = true;
            // Script URLs are traced as js lines, with no page callbacks.
            if (url.startsWith("javascript:")) {
                note("js " + who + ": " + url.substring("javascript:".length()));
                continue;
            }
            WebViewClient client = shadowOf(view).getWebViewClient();
            // Page start runs before the chat button is looked up, so the trace shows the button's
            // state after the app's onPageStarted.
            client.onPageStarted(view, url, null);
            note((load[2] == null ? "load " : "post ") + who + ": " + url + (load[2] == null ? "" : " " + load[2])
                    + (find(view.getRootView(), ChatStartButton.class) == null ? " (chat button hidden)" : " (chat button shown)"));
            // Loads triggered from onPageFinished join LOADS, and this loop takes them in the same
            // round.
            client.onPageFinished(view, url);
        }
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        // The collected list ends up in reverse of the order Robolectric returned the starts.
        for (ShadowActivity.IntentForResult s; (s = shadowOf(app()).getNextStartedActivityForResult()) != null; ) started.add(0, s);
        // The second list is drained so it cannot pile up. Plain starts already arrive through the
        // for-result list with a negative request code, as the untagged start lines show.
        while (shadowOf(app()).getNextStartedActivity() != null) { }
        for (ShadowActivity.IntentForResult s : started) {
            busy = true;
            // Intents for this app's own components become real activities on the stack. Anything
            // else is traced as an open line with its intent URI.
            if (s.intent.getComponent() != null && s.intent.getComponent().getPackageName().equals(app().getPackageName())) {
                start(s.intent, s.requestCode);
            } else {
                note("open " + s.intent.toUri(0) + (s.requestCode >= 0 ? " for " + s.requestCode : ""));
            }
        }
        // Only the top activity is checked, one finish per round. The round counts as busy, so
        // settle keeps going and catches the next one.
        if (top() != null && top().isFinishing()) {
            busy = true;
            ActivityController<? extends Activity> child = stack.pop();
            int requestCode = requestCodes.pop();
            ShadowActivity result = shadowOf(child.get());
            note("finish " + child.get().getClass().getSimpleName() + " -> " + result.getResultCode() + extras(result.getResultIntent()));
            child.pause().stop().destroy();
            // When the last activity finishes, there is nothing to return a result to.
            if (stack.isEmpty()) return true;
            // The activity below is restarted and started, receives the result, and only then
            // resumes, matching the platform's order. A request code of -1 gets no result.
            stack.peek().restart().start();
            if (requestCode >= 0) shadowOf(stack.peek().get()).callOnActivityResult(requestCode, result.getResultCode(), result.getResultIntent());
            stack.peek().resume();
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog d = dialogs.get(dialogsSeen);
            busy = true;
            // Alerts are traced with title and message, and other dialogs by class name; the
            // splash, for example, appears as "dialog Dialog".
            note(d instanceof AlertDialog ? "alert: " + shadowOf((AlertDialog) d).getTitle() + " / " + shadowOf((AlertDialog) d).getMessage()
                    : "dialog " + d.getClass().getSimpleName());
        }
        List<Toast> toasts = shadowOf(app()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            busy = true;
            // The toast text is read from the shadow's private field.
            note("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
        }
        return busy;
    }

    /** The page calls {@code gogocarApp.<method>(args)}. */
    public void call(String method, String... args) throws Exception {
        // The bridge is the object the app registered as gogocarApp on the top activity's WebView.
        // Methods are matched by name and argument count only, with every argument passed as a
        // String.
        Object bridge = shadowOf(webView()).getJavascriptInterface("gogocarApp");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                // The call runs on the test thread. Whatever it posts to the looper plays out in
                // the settle that follows.
                m.invoke(bridge, (Object[]) args);
                settle();
                return;
            }
        }
        throw new NoSuchMethodException("gogocarApp." + method + " with " + args.length + " arguments");
    }

    /** The page navigates to a URL (a link or location change): the app's client decides, else the WebView loads it. */
    public void go(String url) throws Exception {
        WebView view = webView();
        // This builds a minimal main-frame GET request with a user gesture, like one from a tapped
        // link.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // The WebView loads the URL only when the app's client does not take it over. That load
        // then plays out in settle.
        if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request)) view.loadUrl(url);
        settle();
    }

    public void back() throws Exception {
        // onBackPressed is called directly, so the outcome depends entirely on the activity's own
        // back handling.
        top().onBackPressed();
        settle();
    }

    /** Clicks a button of the alert on screen. */
    public void click(int which) throws Exception {
        // The click goes to the most recently shown alert that is still showing. If there is none,
        // orElseThrow fails the test.
        ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing())
                .reduce((a, b) -> b).map(d -> ((AlertDialog) d).getButton(which)).orElseThrow().performClick();
        settle();
    }

    /** Answers the top screen's pending permission request; a denial with rationale=false is "never ask again". */
    public void answerPermissions(boolean grant, boolean rationale) throws Exception {
        // The top activity's latest request is used, and every permission in it gets the same
        // answer.
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            if (grant) shadowOf(app()).grantPermissions(permission);
            // The rationale flag is set before the result is delivered, so
            // shouldShowRequestPermissionRationale already returns it when the app handles the
            // result.
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        note("permissions " + (grant ? "granted" : rationale ? "denied" : "denied, never ask again"));
        // The result goes through the platform's internal path for permission results, so the
        // activity's onRequestPermissionsResult runs with these names and codes.
        shadowOf(top()).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        settle();
    }

    private WebView webView() {
        // This returns the first WebView in the top activity's view tree, searched depth first.
        return find(top().getWindow().getDecorView(), WebView.class);
    }

    /**
     * The search checks the view itself, then each child in index order, and returns null when
     * nothing matches.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * This unwraps ContextWrapper layers until it reaches an activity.
     */
    private static Activity activityOf(Context c) {
        while (!(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return (Activity) c;
    }

    /**
     * Extras are sorted by key for stable trace text, giving for example " {a=1, b=2}". The result
     * is an empty string when there is no intent or no extras.
     */
    private static String extras(Intent intent) {
        Bundle b = intent == null ? null : intent.getExtras();
        if (b == null || b.isEmpty()) return "";
        StringBuilder s = new StringBuilder(" {");
        // s.length() > 2 becomes true once the first entry follows " {", so commas go only between
        // entries.
        for (String key : new TreeSet<>(b.keySet())) s.append(s.length() > 2 ? ", " : "").append(key).append('=').append(b.get(key));
        return s.append('}').toString();
    }

    /**
     * Every trace line passes through here, so the list and the printed output stay identical.
     */
    private void note(String line) {
        trace.add(line);
        out.accept(line);
    }

    /** True when some traced line contains the text. */
    public boolean saw(String text) {
        return trace.stream().anyMatch(l -> l.contains(text));
    }
}
