package com.lorlato.gogocar;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dordavel.channel.plugin.android.ChannelIO;
import com.kakao.ad.core.AdCore;
import com.lorlato.gogocar.standin.AppSettingsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import chatservice.ChatService;
import example.tracking.EventCollector;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app from its launcher with the stand-in servers on loopback, plays the web
 * page's part from a script and prints what the app did. Not a test (surefire's patterns skip it):
 * {@code mvn -B test -Dtest=AppRun -Dsettings=FILE [-Dscript=FILE] [-Dlink=URI] [-DremoteConfig=down] [-DappData=FILE]}
 * (appData keeps the app's preferences from one run to the next, as a device keeps them between starts).
 * Script lines: go URL | call METHOD [ARG | ARG ...] | back | ok | cancel | allow | deny | never |
 * intent URI | broadcast | wait SECONDS; '#' starts a comment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebHost.Page.class)
public class AppRun {

    /**
     * Without -Dsettings it reads examples/settings.json; without -Dscript only the launch runs.
     */
    @Test
    public void run() throws Exception {
        String settings = new String(Files.readAllBytes(Paths.get(System.getProperty("settings", "examples/settings.json"))), StandardCharsets.UTF_8);
        List<String> script = System.getProperty("script") == null ? new ArrayList<>() : Files.readAllLines(Paths.get(System.getProperty("script")));

        // Stand-in servers: start each and point its setting at it.
        AppSettingsServer settingsServer = new AppSettingsServer(settings).start();
        TestSettings.set("app_settings_url", settingsServer.url());
        // "down" points Remote Config at /down, which answers 404, so the app falls back to the
        // settings API.
        TestSettings.set("remote_config_url", settingsServer.url() + ("down".equals(System.getProperty("remoteConfig")) ? "/down" : "/remote-config"));
        EventCollector collector = EventCollector.start();
        TestSettings.set(AdCore.EVENTS_URL, collector.url());
        ChatService chat = ChatService.start().set("channel", "{id:'ch1', name:'GoGoCar'}");
        TestSettings.set(ChannelIO.SERVICE_URL, chat.url());
        // Restored before launch so the app starts with the preferences of the last run.
        AppData.restore(System.getProperty("appData"));

        WebHost host = new WebHost(line -> System.out.println("  " + line));
        try {
            String link = System.getProperty("link");
            host.launch(link == null ? null : Uri.parse(link));
            for (String line : script) {
                if (line.isBlank() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                step(host, line.trim());
            }
        } catch (Exception e) {
            System.out.println("app stopped: " + (e.getCause() != null ? e.getCause() : e));
        } finally {
            System.out.println("settings server requests: " + settingsServer.requests());
            // Waits until the AppLaunch event reaches the collector so it shows in the printout.
            host.settleUntil(() -> collector.events().stream().anyMatch(e -> e.contains("\"AppLaunch\"")));
            collector.events().forEach(e -> System.out.println("event collector: " + e));
            // Saved after settling so preferences written late in the run are kept.
            AppData.save(System.getProperty("appData"));
            settingsServer.stop();
            collector.stop();
            chat.stop();
        }
    }

    private static void step(WebHost host, String line) throws Exception {
        // At most three words, so the arguments of "call" keep their spaces; they are split on " |
        // " instead.
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "go": host.go(words[1]); break;
            case "call": host.call(words[1], words.length < 3 ? new String[0] : words[2].split(" \\| ")); break;
            case "back": host.back(); break;
            case "ok": host.click(DialogInterface.BUTTON_POSITIVE); break;
            case "cancel": host.click(DialogInterface.BUTTON_NEGATIVE); break;
            // The three permission answers differ in these flags; the screens react differently to
            // "deny" and "never".
            case "allow": host.answerPermissions(true, false); break;
            case "deny": host.answerPermissions(false, true); break;
            case "never": host.answerPermissions(false, false); break;
            case "intent": host.newIntent(Uri.parse(words[1])); break;
            case "broadcast": WebHost.app().sendBroadcast(new Intent("INTENT_FILTER")); host.settle(); break;
            // Advances the main looper's clock instead of sleeping, running the tasks posted for
            // that span.
            case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(words[1]))); host.settle(); break;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
    }
}
