/*
 * Drives the app as the system would, keeping a stack of activity controllers with the top at the
 * head. runUntil idles the main looper in 20 ms steps. After each step it answers the top
 * activity's newest permission request. It then keeps starting the activities that were asked for
 * and closing finished ones, idling between passes, until neither has work. Intents that resolve
 * outside the app's package are only recorded; onLeave fires before a screen is covered or closed,
 * and results travel from a closing screen to the Screen that started it.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The host's part of running the app in Robolectric: it creates the manifest's content providers,
 * runs the main looper, starts each activity the app asks to start (handing results back to the
 * caller), and answers permission requests as the user would.
 */
public class Host {
    /** Points the app at the API server at baseUrl (ServerApis reads these settings). */
    public static void pointAt(String baseUrl) {
        System.setProperty("outback.web.url", baseUrl);
        System.setProperty("outback.api.url", baseUrl);
    }

    /**
     * One started activity: its controller, the Screen that was on top when it was asked for (null
     * for launch), and the request Robolectric recorded, which is used to hand the result back.
     */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Screen caller;
        final ShadowActivity.IntentForResult request;

        Screen(ActivityController<? extends Activity> controller, Screen caller, ShadowActivity.IntentForResult request) {
            this.controller = controller;
            this.caller = caller;
            this.request = request;
        }
    }

    private static final long STEP_MILLIS = 20;

    /**
     * push and the iterator both work from the head, so iterating runs from the top screen down.
     */
    private final Deque<Screen> stack = new ArrayDeque<>();
    private final List<Intent> outside = new ArrayList<>();
    /**
     * Robolectric keeps returning the same last request, so comparing with this field answers each
     * request once.
     */
    private ShadowActivity.PermissionsRequest answered;
    /**
     * The activity whose recorded start requests are read each step; it is set only when a screen
     * is pushed.
     */
    private Activity lastTop;
    /** Whether the user allows the permissions the app asks for. */
    public boolean grantPermissions = true;
    /** Called with each screen just before another one covers it or it closes. */
    public Consumer<Activity> onLeave = activity -> { };

    public Host() {
        // A device has an ANDROID_ID from its first boot; Robolectric's settings start without one.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4680");
        // On a device the public folders (Download, ...) lie in the external storage directory.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // Providers are created before any activity is launched, as a process creates them before
        // its first activity.
        createProviders();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates each content provider the manifest declares, as the system does at process start. */
    private static void createProviders() {
        try {
            // GET_META_DATA makes each ProviderInfo carry its manifest meta-data, which a provider
            // can read when create hands it the info.
            ProviderInfo[] providers = app().getPackageManager()
                    .getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
            for (ProviderInfo info : providers) {
                Class<? extends ContentProvider> type = Class.forName(info.name).asSubclass(ContentProvider.class);
                Robolectric.buildContentProvider(type).create(info);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // Without the package or a provider class the app cannot run here, so the host stops
            // at once.
            throw new IllegalStateException(e);
        }
    }

    /** The launcher's intent, as the home screen sends it. */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        return intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
    }

    public Activity launch(Intent intent) {
        start(intent, null, null);
        // run(0) still makes one step, so the new activity's first posted work and any starts it
        // requests are handled before this returns.
        run(0);
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Intents for other apps (browser, dialer, store) that the app asked to start. */
    public List<Intent> outsideIntents() {
        return outside;
    }

    /** Runs the main looper for the given time, handing on what the app asks of the system. */
    public void run(long millis) {
        runUntil(() -> false, millis);
    }

    /** Runs the main looper until the condition holds or the time is up; answers whether it holds. */
    public boolean runUntil(BooleanSupplier condition, long millis) {
        // The deadline is real time and the condition is checked after each step, so millis 0, or
        // a condition already true, still costs exactly one step.
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= deadline) {
                return false;
            }
            try {
                Thread.sleep(STEP_MILLIS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and reports the condition as not
                // holding.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    private void step() {
        // The looper's clock is simulated: each step moves it on as far as real time moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
        answerPermissions();
        // The single | runs both calls on every pass; with || a pass that started an activity
        // would skip closing finished ones. Idling between passes lets new activities post work
        // that may start or finish more.
        while (startRequested() | closeFinished()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void answerPermissions() {
        Activity top = current();
        ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
        if (request == null || request == answered) {
            return;
        }
        answered = request;
        // A new int array is all zeros, which is PERMISSION_GRANTED, so granting needs only the
        // shadow grant; denying overwrites every entry.
        int[] results = new int[request.requestedPermissions.length];
        if (grantPermissions) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // Delivered straight to the activity, as the system's permission dialog would answer,
        // without going through the looper.
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Starts what the app asked to start; the activity then on top is the caller. */
    private boolean startRequested() {
        // Before the first launch there is no activity to ask.
        if (lastTop == null) {
            return false;
        }
        // Robolectric hands back the newest start first; the app made them in the other order.
        Deque<ShadowActivity.IntentForResult> requests = new ArrayDeque<>();
        ShadowActivity.IntentForResult request;
        while ((request = shadowOf(lastTop).getNextStartedActivityForResult()) != null) {
            requests.push(request);
        }
        // Iterating from the head undoes the reversal. Example: A asks for B then C; they are
        // pulled as C, B, pushed to give B, C, and started B first, so C's caller is B's screen,
        // the top of the stack by then.
        for (ShadowActivity.IntentForResult next : requests) {
            start(next.intent, stack.peek(), next);
        }
        return !requests.isEmpty();
    }

    private void start(Intent intent, Screen caller, ShadowActivity.IntentForResult request) {
        // An intent this app cannot handle is only recorded in outside; no activity starts.
        ActivityInfo target = resolve(intent);
        if (target == null) {
            outside.add(intent);
            return;
        }
        Activity top = current();
        // Single top: an activity of the same class already on top, launched singleTop or with
        // FLAG_ACTIVITY_SINGLE_TOP, gets the new intent instead of a second instance, and onLeave
        // is not called.
        if (top != null && top.getClass().getName().equals(target.name)
                && (target.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
            stack.peek().controller.newIntent(intent);
            return;
        }
        // singleTask: the stack is searched from the top for an instance of the class; a new one
        // starts only if none exists.
        if (target.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (Screen screen : stack) {
                if (screen.controller.get().getClass().getName().equals(target.name)) {
                    // The screens above it close (handing back their results); it takes the intent.
                    for (Screen above : stack) {
                        if (above == screen) {
                            break;
                        }
                        // finish only marks these screens; closeFinished then removes them from
                        // the top down, resuming the next one and handing back results.
                        above.controller.get().finish();
                    }
                    screen.controller.newIntent(intent);
                    closeFinished();
                    return;
                }
            }
        }
        try {
            Class<? extends Activity> type = Class.forName(target.name).asSubclass(Activity.class);
            if (top != null) {
                // onLeave runs before pause, so a screenshot shows the screen as it was while on
                // top.
                onLeave.accept(top);
                stack.peek().controller.pause();
            }
            // setup runs create, start, postCreate, resume and visible, so the activity is live
            // before it is pushed.
            stack.push(new Screen(Robolectric.buildActivity(type, intent).setup(), caller, request));
            // From now on this activity's start requests are the ones read.
            lastTop = current();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private ActivityInfo resolve(Intent intent) {
        // An explicit component the package manager does not know resolves to null, so its intent
        // counts as outside.
        if (intent.getComponent() != null) {
            try {
                return app().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        // An implicit intent is kept only when its best match is in this app's package; other
        // matches, and no match, go outside.
        return info == null || !app().getPackageName().equals(info.activityInfo.packageName) ? null : info.activityInfo;
    }

    private boolean closeFinished() {
        boolean closed = false;
        // Removal goes through the iterator, so screens can be dropped during the walk from top to
        // bottom.
        for (Iterator<Screen> it = stack.iterator(); it.hasNext(); ) {
            Screen screen = it.next();
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            // Only the top screen was showing, so only it gets onLeave, and only its removal
            // resumes the screen below.
            boolean wasTop = screen == stack.peek();
            if (wasTop) {
                onLeave.accept(activity);
            }
            it.remove();
            closed = true;
            screen.controller.pause().stop().destroy();
            Screen caller = screen.caller;
            // A result goes back only if the caller is still open and the start asked for a
            // result; a plain startActivity records requestCode -1.
            if (caller != null && stack.contains(caller) && screen.request != null && screen.request.requestCode >= 0) {
                ShadowActivity shadow = shadowOf(activity);
                shadowOf(caller.controller.get()).receiveResult(screen.request.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            // A screen below that is also finishing is not resumed; it is removed later in this
            // same walk.
            if (wasTop && !stack.isEmpty() && !stack.peek().controller.get().isFinishing()) {
                stack.peek().controller.resume();
            }
        }
        return closed;
    }

    /** Draws the screen and the dialogs showing over it into PNG files named after it. */
    public static List<File> screenshot(Activity activity, File dir, String name) {
        List<File> files = new ArrayList<>();
        dir.mkdirs();
        files.add(savePng(activity.getWindow().getDecorView(), new File(dir, name + ".png")));
        int n = 1;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog's context wraps the activity, so the base context picks out the dialogs
            // this activity shows. They are saved as name-dialog1, name-dialog2 in the order they
            // were shown.
            if (dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity) {
                files.add(savePng(dialog.getWindow().getDecorView(), new File(dir, name + "-dialog" + n++ + ".png")));
            }
        }
        return files;
    }

    private static File savePng(View view, File file) {
        // createBitmap rejects a zero size, so a view not yet laid out still gives a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }
}
