package standin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host: what a device does for the app, under Robolectric (the app's own code runs unchanged).
 * It keeps the app's services ready and hands them their start commands, starts the activities the
 * app asks for (results back to the caller, the launch flags and modes the app uses), runs the main
 * thread in real time while background work and the stand-in server answer, delivers a user's taps
 * and typing, and draws screens to PNG files.
 */
public final class Host {

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        final Screen caller;
        boolean shot;
        boolean paused;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, int requestCode, Screen caller) {
            this.controller = controller;
            this.requestCode = requestCode;
            this.caller = caller;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> stack = new ArrayList<Screen>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
    private final File screenshots;
    /** The web pages the app handed to the device's browser. */
    public final List<Uri> browsed = new ArrayList<Uri>();
    /** The phone's contact book. */
    public final ContactsProvider contacts = new ContactsProvider();
    private int shots;
    private int startId;
    private long lastNanos = System.nanoTime();
    private boolean background;
    private HandlerThread bridge;

    /** @param screenshots where each screen reached is drawn, or null for none. */
    public Host(File screenshots) {
        this.screenshots = screenshots;
        // An installed app carries its signing certificate (here a stand-in: no APK is signed).
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(app.getPackageName().getBytes())};
        standin.audio.Microphone.install();
        standin.audio.ShadowMediaFiles.install();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, contacts);
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            for (ServiceInfo service : info.services == null ? new ServiceInfo[0] : info.services) {
                Class<? extends Service> type = Class.forName(service.name).asSubclass(Service.class);
                Intent intent = new Intent(app, type);
                ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
                services.put(service.name, controller);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                        controller.get().onBind(intent));
            }
            // The device's browser: it takes the web links that the app hands on.
            ComponentName browser = new ComponentName("device.browser", "device.browser.Browser");
            IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
            web.addCategory(Intent.CATEGORY_DEFAULT);
            web.addDataScheme("http");
            web.addDataScheme("https");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the manifest's launcher activity, as the home screen does. */
    public Activity launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1, null);
        return top();
    }

    /** The activity the user sees, or null when the app has none open. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    /** Lets the app run for this long. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Lets the app run until the condition holds; false if it didn't within the time. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            step();
        }
        return condition.getAsBoolean();
    }

    /** Runs until an activity of this class is on top, and returns it (null if none came). */
    public <T extends Activity> T waitFor(Class<T> type, long timeoutMillis) {
        runUntil(() -> type.isInstance(top()), timeoutMillis);
        return type.isInstance(top()) ? type.cast(top()) : null;
    }

    /** One turn of the device: time moves on, the main thread runs what is due, the host does its part. */
    public void step() {
        long now = System.nanoTime();
        ShadowSystemClock.advanceBy(Duration.ofNanos(now - lastNanos));
        lastNanos = now;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        if (looper.isIdle()) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            looper.runOneTask();
        }
        startServices();
        followActivities();
    }

    // ---- a user's hands ----

    /**
     * A web page's script calling the object the app registered with addJavascriptInterface: the
     * call runs on the web views' bridge thread (a looper thread), as a page's calls do.
     */
    public void fromPage(Runnable call) {
        if (bridge == null) {
            bridge = new HandlerThread("JavaBridge");
            bridge.start();
        }
        runOn(new Handler(bridge.getLooper()), call);
    }

    /** Runs this on the handler's thread while the main thread goes on; its failure is the caller's. */
    private void runOn(Handler handler, Runnable work) {
        AtomicReference<Throwable> error = new AtomicReference<Throwable>();
        AtomicBoolean done = new AtomicBoolean();
        handler.post(() -> {
            try {
                work.run();
            } catch (Throwable t) {
                error.set(t);
            }
            done.set(true);
        });
        runUntil(done::get, 10000);
        if (error.get() != null) {
            throw new IllegalStateException("failed on " + handler.getLooper().getThread().getName(), error.get());
        }
    }

    /** The device's position, as its network location gives it to the apps that ask or listen. */
    public void locate(double latitude, double longitude) {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
    }

    /**
     * A link from outside the app (a browser, a message in another app): the system finds the
     * activity whose filter in the manifest takes it, as it does for a tapped link.
     */
    public void link(Uri uri) {
        start(new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                -1, null);
        step();
    }

    /** Back to the app from the recent apps, after home(): its screen in front starts again. */
    public void backToApp() {
        stack.get(stack.size() - 1).controller.restart().resume();
        background = false;
        step();
    }

    /** The view with this id on the dialog in front, else on a popup in front, else on the top activity. */
    public View find(int id) {
        Dialog dialog = frontDialog();
        View view = dialog != null ? dialog.getWindow().getDecorView().findViewById(id) : null;
        for (View popup : popups()) {
            view = view != null ? view : popup.findViewById(id);
        }
        return view != null || top() == null ? view : top().findViewById(id);
    }

    /** The view showing this text or hint (a button's word, a field's hint), as a user finds it. */
    public View find(String text) {
        Dialog dialog = frontDialog();
        if (dialog != null) {
            return findText(dialog.getWindow().getDecorView(), text);
        }
        for (View popup : popups()) {
            View found = findText(popup, text);
            if (found != null) {
                return found;
            }
        }
        return top() == null ? null : findText(top().getWindow().getDecorView(), text);
    }

    /** The popup windows showing, the front one first. */
    private static List<View> popups() {
        List<View> popups = new ArrayList<View>();
        for (View root : ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews")) {
            if (root.getClass().getName().startsWith(PopupWindow.class.getName()) && root.isShown()) {
                popups.add(0, root);
            }
        }
        return popups;
    }

    /** The dialog showing over the top activity (one of a screen below it is hidden behind). */
    private Dialog frontDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        return dialog != null && dialog.isShowing() && (!(owner instanceof Activity) || owner == top()) ? dialog : null;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && (text.equals(String.valueOf(((TextView) view).getText()))
                || text.equals(String.valueOf(((TextView) view).getHint())))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void tap(int id) {
        tap(find(id), app.getResources().getResourceEntryName(id));
    }

    public void tap(String text) {
        tap(find(text), text);
    }

    /**
     * A tap lands on the nearest view up from this one that takes it (a listener's, or a switch or
     * check box, which turns itself), or on the list row it sits in when only the list listens. On a
     * disabled view it does nothing, as a finger's on a phone.
     */
    private void tap(View view, String name) {
        if (view == null) {
            throw new IllegalStateException("no view " + name + " on " + top());
        }
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.hasOnClickListeners() || v instanceof CompoundButton && v.isClickable()) {
                view = v;
                break;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                View row = v;
                touch(list, () -> list.performItemClick(row, position, list.getItemIdAtPosition(position)));
                return;
            }
        }
        if (view.isEnabled()) {
            touch(view, view::performClick);
        }
    }

    /** A touch is handled on the thread of the view's window: the main thread, or the one that showed a popup. */
    private void touch(View view, Runnable touch) {
        onWindowThread(view, touch);
        step();
    }

    private void onWindowThread(View view, Runnable work) {
        ViewParent root = view.getRootView().getParent();
        Handler window = root == null ? null : ReflectionHelpers.<Handler>getField(root, "mHandler");
        if (window == null || window.getLooper() == Looper.getMainLooper()) {
            work.run();
        } else {
            runOn(window, work);
        }
    }

    /** A tap on an item of the top screen's action bar or options menu. */
    public void tapMenu(int id) {
        shadowOf(top()).clickMenuItem(id);
        step();
    }

    public void longPress(String text) {
        View view = find(text);
        if (view == null) {
            throw new IllegalStateException("no view " + text + " on " + top());
        }
        longPress(view);
    }

    /** A long press lands on the first view up from this one that takes it, then on the list row it sits in when it is left unhandled. */
    public void longPress(View view) {
        boolean pressed = false;
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (!pressed && v.isLongClickable()) {
                pressed = true;
                if (v.performLongClick()) {
                    step();
                    return;
                }
            }
            if (v.getParent() instanceof AdapterView && ((AdapterView<?>) v.getParent()).getOnItemLongClickListener() != null) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
                step();
                return;
            }
        }
        if (!pressed) {
            throw new IllegalStateException(view + " takes no long press");
        }
        step();
    }

    public void type(int id, String text) {
        type((TextView) find(id), text);
    }

    /** A keyboard's typing: the field is cleared, then each key puts its character after the text. */
    private void type(TextView field, String text) {
        field.setText("");
        text.codePoints().forEach(key -> field.append(new String(Character.toChars(key))));
        step();
    }

    /** The keyboard's action key (search, send, done) on the field with this word or hint. */
    public void pressAction(String field) {
        pressAction((TextView) find(field));
    }

    public void pressAction(TextView field) {
        field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        step();
    }

    /**
     * A finger's drag along a seek bar or rating bar, from where it stands to this share of its length, or up
     * a list by this share of its height, where it rests before it lifts (no fling): the view's own touch
     * handling moves it and calls its listeners as for a user's touch.
     */
    public void slide(View view, int percent) {
        float[] from, to;
        if (view instanceof ProgressBar) {
            ProgressBar bar = (ProgressBar) view;
            float start = bar.getPaddingLeft(), length = bar.getWidth() - start - bar.getPaddingRight();
            from = new float[] {start + length * bar.getProgress() / bar.getMax(), bar.getHeight() / 2f};
            to = new float[] {start + length * percent / 100f, from[1]};
        } else {
            from = new float[] {view.getWidth() / 2f, view.getHeight() * 0.95f};
            to = new float[] {from[0], from[1] - view.getHeight() * percent / 100f};
        }
        long down = SystemClock.uptimeMillis();
        // A first move just past the touch slop lets a list take the drag from the row under the finger.
        float slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop() + 1;
        float[] past = {from[0] + Math.signum(to[0] - from[0]) * slop, from[1] + Math.signum(to[1] - from[1]) * slop};
        float[][] at = {from, past, to, to};
        touch(view, () -> {
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
            for (int i = 0; i < actions.length; i++) {
                MotionEvent event = MotionEvent.obtain(down, down + 250 * i, actions[i], at[i][0], at[i][1], 0);
                view.dispatchTouchEvent(event);
                event.recycle();
            }
        });
    }

    public void type(String field, String text) {
        type((TextView) find(field), text);
    }

    /** The home button: the app's screen goes to the background (stopped) until the app is opened again. */
    public void home() {
        stack.get(stack.size() - 1).controller.pause().stop();
        background = true;
        step();
    }

    public void back() {
        Dialog dialog = frontDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
        step();
    }

    // ---- screens ----

    /** Draws the top activity (and a dialog in front of it) to the next numbered PNG. */
    public File screenshot() {
        Activity activity = top();
        if (screenshots == null || activity == null) {
            return null;
        }
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = frontDialog();
        if (dialog != null) {
            View front = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((root.getWidth() - front.getWidth()) / 2f, (root.getHeight() - front.getHeight()) / 2f);
            front.draw(canvas);
            canvas.restore();
        }
        List<View> popups = popups();
        for (int i = popups.size() - 1; i >= 0; i--) {
            // A popup stands where its window's gravity and offsets put it on the screen.
            View popup = popups.get(i);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getLayoutParams();
            Rect frame = new Rect();
            Gravity.apply(params.gravity, popup.getWidth(), popup.getHeight(), new Rect(0, 0, root.getWidth(), root.getHeight()),
                    params.x, params.y, frame);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            popup.draw(canvas);
            canvas.restore();
        }
        screenshots.mkdirs();
        File file = new File(screenshots, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** Closes everything still open, as the system does when the app's task goes away. */
    public void finish() {
        while (!stack.isEmpty()) {
            remove(stack.get(stack.size() - 1));
        }
        // Windows the app left open (popups, dialogs) go with its task, and their animations stop.
        for (View root : new ArrayList<View>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"))) {
            onWindowThread(root, () -> {
                stopAnimations(root);
                WindowManagerGlobal.getInstance().removeView(root, true);
            });
        }
        if (bridge != null) {
            bridge.quitSafely();
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
    }

    private static void stopAnimations(View view) {
        view.clearAnimation();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            stopAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    // ---- the system's part ----

    private void startServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> service = services.get(intent.getComponent().getClassName());
            if (service != null) {
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
    }

    /** As on a device, an activity that started another and finished stops after the new one started. */
    private void followActivities() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult forResult = top() == null ? null : shadowOf(top()).peekNextStartedActivityForResult();
            int requestCode = -1;
            if (forResult != null && forResult.intent.filterEquals(intent)) {
                requestCode = shadowOf(top()).getNextStartedActivityForResult().requestCode;
            }
            start(intent, requestCode, stack.isEmpty() ? null : stack.get(stack.size() - 1));
        }
        for (Screen screen : new ArrayList<Screen>(stack)) {
            if (screen.activity().isFinishing() && stack.contains(screen)) {
                remove(screen);
            }
        }
        reportTask();
        Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && !top.shot && shadowOf(Looper.getMainLooper()).isIdle()) {
            top.shot = screenshot() != null;
        }
    }

    /** The app's task as the system reports it to the app (ActivityManager.getRunningTasks). */
    private void reportTask() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
        if (!stack.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.id = 1;
            task.baseActivity = new ComponentName(app, stack.get(0).activity().getClass());
            task.topActivity = new ComponentName(app, top().getClass());
            task.numActivities = stack.size();
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    private void start(Intent intent, int requestCode, Screen caller) {
        ComponentName component = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(app.getPackageManager());
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            deviceApp(intent, requestCode, caller);
            return;
        }
        Class<? extends Activity> type;
        ActivityInfo info;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            info = app.getPackageManager().getActivityInfo(component, 0);
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(intent + " names no declared activity", e);
        }
        int flags = intent.getFlags();
        boolean wasBackground = background;
        background = false;
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            while (!stack.isEmpty()) {
                remove(stack.get(stack.size() - 1));
            }
        }
        boolean single = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || ((info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)
                        && type.isInstance(top()));
        for (int i = stack.size() - 1; single && i >= 0; i--) {
            Screen existing = stack.get(i);
            if (existing.activity().getClass() == type) {
                while (stack.get(stack.size() - 1) != existing) {
                    remove(stack.get(stack.size() - 1));
                }
                (wasBackground ? existing.controller.restart() : existing.controller.pause()).newIntent(intent).resume();
                return;
            }
        }
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !wasBackground) {
            below.controller.pause();
            below.paused = true;
        }
        Screen screen = new Screen(Robolectric.buildActivity(type, intent), requestCode, caller);
        stack.add(screen);
        screen.controller.setup();
        if (below != null && !below.activity().isFinishing() && !wasBackground) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    /**
     * The device's own apps that the app hands work to: the camera, the gallery and the crop screen
     * give back a plain picture, the browser notes the page it opens; anything else (a store, another
     * app) isn't on this device.
     */
    private void deviceApp(Intent intent, int requestCode, Screen caller) {
        String action = String.valueOf(intent.getAction());
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent result = null;
        if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE) && output != null) {
            String path = "content".equals(output.getScheme()) ? MediaStoreProvider.path(output) : output.getPath();
            writePicture(new File(path), 720, 960);
            result = new Intent();
        } else if ((action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT))) {
            File picture = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picture.jpg");
            writePicture(picture, 960, 720);
            result = new Intent().setData(MediaStoreProvider.add(picture.getPath()));
        } else if (action.equals("com.android.camera.action.CROP") && output != null) {
            int size = intent.getIntExtra("outputX", 480);
            writePicture(new File(output.getPath()), size, intent.getIntExtra("outputY", size));
            result = new Intent().setData(output);
        } else if (action.equals(Intent.ACTION_VIEW) && intent.getData() != null
                && String.valueOf(intent.getData().getScheme()).startsWith("http")) {
            browsed.add(intent.getData());
        }
        if (result != null && requestCode >= 0 && caller != null) {
            shadowOf(caller.activity()).callOnActivityResult(requestCode, Activity.RESULT_OK, result);
        }
    }

    private static void writePicture(File file, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF5B8DEF);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * As on a device: the finishing activity pauses, the one below comes back (its result first),
     * and only then does the finishing one stop and go.
     */
    private void remove(Screen screen) {
        boolean wasTop = stack.get(stack.size() - 1) == screen;
        stack.remove(screen);
        Activity activity = screen.activity();
        if (!screen.paused) {
            screen.controller.pause();
        }
        Screen now = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        boolean comesBack = wasTop && now != null && !now.activity().isFinishing();
        if (comesBack && now.stopped) {
            now.controller.restart();
        }
        if (screen.requestCode >= 0 && screen.caller != null && stack.contains(screen.caller)) {
            ShadowActivity child = shadowOf(activity);
            shadowOf(screen.caller.activity()).callOnActivityResult(screen.requestCode, child.getResultCode(), child.getResultIntent());
        }
        if (comesBack) {
            now.controller.resume();
            now.paused = now.stopped = false;
            now.shot = false;
        }
        if (!screen.stopped) {
            screen.controller.stop();
        }
        screen.controller.destroy();
    }

}
