package standin;

import android.app.Application;

import com.km.kmusic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import standin.server.StandInServer;

/**
 * Starts the app here, with Robolectric as its device: the stand-in server comes up, the app's storage
 * from the last run is put back (a device keeps it), the manifest's launcher activity starts and the app
 * goes on by itself; each screen it reaches is drawn to target/device/screens. A user's taps and typing
 * can be given as a file (-Dinput=...): lines "tap <view>", "type <view> <text>", "back", "wait <ms>",
 * where a view is its id's name, or the word or hint it shows (with "_" for a space).
 * Run: mvn test -Dtest=Launcher [-Dinput=file] [-Dseconds=20]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File device = new File("target/device");
        File storage = new File(device, "storage");
        File data = new File(app.getApplicationInfo().dataDir);
        StandInServer server = new StandInServer(app.getString(R.string.real_domain), new File(device, "server")).start();
        try {
            copy(storage.toPath(), data.toPath());
            File screens = new File(device, "screens");
            if (screens.exists()) {
                for (File old : screens.listFiles()) {
                    old.delete();
                }
            }
            Host host = new Host(screens);
            host.launch();
            host.run(3000);
            String input = System.getProperty("input");
            if (input != null) {
                for (String line : Files.readAllLines(new File(input).toPath())) {
                    act(host, app, line.trim());
                    host.run(1500);
                    System.out.println("> " + line + "  ->  " + (host.top() == null ? "closed" : host.top().getClass().getSimpleName())
                            + (ShadowToast.getLatestToast() == null ? "" : "  (toast: " + ShadowToast.getTextOfLatestToast() + ")"));
                }
            }
            host.run(Long.parseLong(System.getProperty("seconds", "15")) * 1000);
            host.screenshot();
            host.finish();
            copy(data.toPath(), storage.toPath());
        } finally {
            server.stop();
        }
    }

    private static void act(Host host, Application app, String line) {
        String[] words = line.split("\\s+", 3);
        int id = words.length > 1 ? app.getResources().getIdentifier(words[1], "id", app.getPackageName()) : 0;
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
            case "back":
                host.back();
                break;
            case "wait":
                host.run(Long.parseLong(words[1]));
                break;
            default:
                break;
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
