package standin;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.kmusic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import standin.server.StandInServer;

/**
 * Starts the app here, with Robolectric as its device: the stand-in server comes up, the app's storage
 * from the last run is put back (a device keeps it; the shared storage lives in target/device/sdcard),
 * the phone has its contacts (stubs/host/contacts.txt) and a position (-Dlocation=lat,lon), the
 * manifest's launcher activity starts and the app goes on by itself; each screen it reaches is drawn to
 * target/device/screens, and the toasts and notifications it shows are printed. A user's taps and typing
 * can be given as a file (-Dinput=...): lines "tap <view>", "type <view> <text>", "hold <view>",
 * "enter <view>", "slide <view> <percent>", "back", "home", "link <uri>", "wait <ms>", where a view is
 * its id's name, or the word or hint it shows (with "_" for a space).
 * A second phone has a device folder of its own (-Ddevice=...); the server's state stays in target/device/server,
 * and a phone started while another runs uses the server that one started.
 * Run: mvn test -Dtest=Launcher [-Dinput=file] [-Dseconds=20] [-Dlocation=25.0330,121.5654] [-Ddevice=target/device]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File device = new File(System.getProperty("device", "target/device"));
        File storage = new File(device, "storage");
        File data = new File(app.getApplicationInfo().dataDir);
        File sdcard = new File(device, "sdcard").getAbsoluteFile();
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        StandInServer server = null;
        try {
            server = new StandInServer(app.getString(R.string.real_domain), new File("target/device/server")).start();
        } catch (BindException busy) {
            System.out.println("The stand-in server of the phone started first serves this one too.");
        }
        Host host = null;
        try {
            copy(storage.toPath(), data.toPath());
            File screens = new File(device, "screens");
            if (screens.exists()) {
                for (File old : screens.listFiles()) {
                    old.delete();
                }
            }
            host = new Host(screens);
            // The display draws a frame every 16 ms of the clock, as a phone's does, rather than at once: an
            // endless animation (a room's loading spinner) then never keeps the main thread from idling.
            ShadowChoreographer.setPaused(true);
            ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
            File contacts = new File("stubs/host/contacts.txt");
            for (String contact : contacts.exists() ? Files.readAllLines(contacts.toPath()) : Collections.<String>emptyList()) {
                String[] nameNumber = contact.split(",", 2);
                host.contacts.add(nameNumber[0].trim(), nameNumber[1].trim());
            }
            String[] position = System.getProperty("location", "25.0330,121.5654").split(",");
            host.locate(Double.parseDouble(position[0]), Double.parseDouble(position[1]));
            host.launch();
            host.run(3000);
            String input = System.getProperty("input");
            if (input != null) {
                for (String line : Files.readAllLines(new File(input).toPath())) {
                    int toasts = ShadowToast.shownToastCount();
                    act(host, app, line.trim());
                    host.run(1500);
                    System.out.println("> " + line + "  ->  " + (host.top() == null ? "closed" : host.top().getClass().getSimpleName())
                            + (ShadowToast.shownToastCount() == toasts ? "" : "  (toast: " + toastText() + ")"));
                    printNotifications(app);
                }
            }
            host.run(Long.parseLong(System.getProperty("seconds", "15")) * 1000);
            printNotifications(app);
        } finally {
            // Whatever happened once the app was on the device, it keeps what the app stored (a step that
            // failed ends the run here, with a last screen).
            try {
                if (host != null) {
                    try {
                        host.screenshot();
                        host.finish();
                    } finally {
                        save(data.toPath(), storage.toPath());
                    }
                }
            } finally {
                if (server != null) {
                    server.stop();
                }
            }
        }
    }

    private final Set<String> notified = new HashSet<String>();

    /** The notifications the app shows that weren't printed yet, as the status bar shows them. */
    private void printNotifications(Application app) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : Shadows.shadowOf(manager).getAllNotifications()) {
            String text = notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (notified.add(text)) {
                System.out.println("  (notification: " + text + ")");
            }
        }
    }

    private static void act(Host host, Application app, String line) {
        String[] words = line.split("\\s+", 3);
        // A word of digits is a view's text (a year in a date picker): getIdentifier would read it as a resource number.
        int id = words.length > 1 && !words[1].matches("\\d+") ? app.getResources().getIdentifier(words[1], "id", app.getPackageName()) : 0;
        String view = words.length > 1 ? words[1].replace('_', ' ') : "";
        switch (words[0]) {
            case "tap":
                if (id != 0) {
                    host.tap(id);
                } else {
                    host.tap(view);
                }
                break;
            case "type":
                if (id != 0) {
                    host.type(id, words.length > 2 ? words[2] : "");
                } else {
                    host.type(view, words.length > 2 ? words[2] : "");
                }
                break;
            case "hold":
                host.longPress(view(host, id, view));
                break;
            case "enter":
                host.pressAction((TextView) view(host, id, view));
                break;
            case "slide":
                host.slide(view(host, id, view), Integer.parseInt(words[2]));
                break;
            case "back":
                host.back();
                break;
            case "home":
                host.home();
                break;
            case "link":
                host.link(Uri.parse(line.substring(words[0].length()).trim()));
                break;
            case "wait":
                host.run(Long.parseLong(words[1]));
                break;
            default:
                break;
        }
    }

    /** The latest toast's words: its text, or the words on the view the app gave it. */
    private static String toastText() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text != null ? text.toString() : words(ShadowToast.getLatestToast().getView()).trim();
    }

    private static String words(View view) {
        String words = view instanceof TextView ? ((TextView) view).getText() + " " : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            words += words(((ViewGroup) view).getChildAt(i));
        }
        return words;
    }

    /** The view with this id, else the one showing this text, on the screen in front. */
    private static View view(Host host, int id, String text) {
        View view = id != 0 ? host.find(id) : host.find(text);
        if (view == null) {
            throw new IllegalStateException("no view " + text + " on " + host.top());
        }
        return view;
    }

    private static void delete(Path folder) throws IOException {
        if (Files.isDirectory(folder)) {
            try (Stream<Path> walk = Files.walk(folder)) {
                for (Path path : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                    Files.delete(path);
                }
            }
        }
    }

    /**
     * Saves the app's storage whole, as a phone keeps it: the app's threads may still be replacing a file
     * (a preference's .bak) as it is listed, and then the save starts again.
     */
    private static void save(Path data, Path storage) throws IOException, InterruptedException {
        for (int attempt = 1; ; attempt++) {
            delete(storage);
            try {
                copy(data, storage);
                return;
            } catch (NoSuchFileException | UncheckedIOException gone) {
                if (attempt == 10) {
                    throw gone;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Copies a folder's files over another's (the app's storage in and out of the device folder). */
    private static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(from)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path file : files) {
            Path target = to.resolve(from.relativize(file).toString());
            Files.createDirectories(target.getParent());
            Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
