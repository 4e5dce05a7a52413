/*
 * Simulates the phone around the app under Robolectric and turns it into a set of commands and
 * screen reads. The constructor clears static state left by earlier tests, starts a loopback
 * Gateway and passes its URL to the app through system properties, fakes the bonded readers and a
 * media provider, then launches InitActivity. Every command changes the UI and then calls settle,
 * which alternates idling the main looper with step. step turns Robolectric's recorded service and
 * activity starts into the services map and the Entry stack, and closes finishing activities,
 * handing their results to their callers. The read methods (find, text, screen) walk only the
 * visible views of the top activity and of its newest showing dialog.
 */
package com.cyvidor.hongdapay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvidor.hongdapay.activities.InitActivity;
import com.cyvidor.hongdapay.enums.DeviceStatus;
import com.cyvidor.hongdapay.services.BBPOSDeviceService;
import com.cyvidor.hongdapay.services.EmvPOSService;
import com.cyvidor.hongdapay.services.QPOSDeviceService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.Gateway;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for the app inside Robolectric, the way a phone would: launches
 * InitActivity, keeps the activity stack (start, start for result, results back, finish, Back),
 * creates the services the app starts, answers the camera, and prints the screen as text. Start
 * drives it from standard input; the tests drive it directly.
 */
public class Driver {

    /**
     * Package whose resources hold the app's view ids; findIn looks names up in it, and idName
     * uses it to tell the app's ids from framework ids.
     */
    private static final String PACKAGE = "com.cyvidor.hongdapay.ddpay";

    /** One entry per activity on the stack, oldest first. */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        /**
         * The entry that started this one, or null for launches from the constructor, start or
         * open; close hands a result back only while this caller is still on the stack.
         */
        final Entry caller;
        /**
         * Kept so close can pass the original request to receiveResult along with the finished
         * screen's result.
         */
        final Intent request;
        /**
         * -1 means no result is expected; close and answerOutside deliver a result only when this
         * is zero or more.
         */
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Entry caller, Intent request, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.request = request;
            this.requestCode = requestCode;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Oldest first, so the last entry is the top screen that top, find and screen read.
     */
    private final List<Entry> stack = new ArrayList<>();
    /**
     * One instance per service class; startService builds each class once and ignores later starts
     * of the same class.
     */
    private final Map<Class<?>, Service> services = new HashMap<>();
    /**
     * Event lines (services built, camera captures, intents for other apps) that wait for the next
     * screen call, which prints and clears them.
     */
    private final List<String> log = new ArrayList<>();
    /**
     * Number of toasts already reported, so screen adds a toast line only when the shown list has
     * grown since the last call.
     */
    private int toastsSeen;
    /**
     * Compares by identity, so each notification object is reported once, even if two of them
     * compare equal.
     */
    private final Set<Notification> notificationsSeen = Collections.newSetFromMap(new IdentityHashMap<>());

    /** The server replacement this run talks to, on a free loopback port. */
    public final Gateway gateway;

    /**
     * Order matters: statics are cleared before any app code runs, and the gateway URL is in the
     * system properties before InitActivity starts, so the app's first requests reach it.
     */
    public Driver() {
        forgetStatics();
        try {
            // Port 0 lets the system pick a free port.
            gateway = new Gateway(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("hdpay.gateway", gateway.url());
        System.setProperty("hdpay.terminal", gateway.url());
        putReadersInRange();
        // Registers the fake provider under the media store authority, so calls the platform makes
        // to that authority reach MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // Launched with no caller and request code -1, so no result is expected; settle then runs
        // whatever the first screen starts.
        launch(new Intent(app, InitActivity.class), null, -1);
        settle();
    }

    /**
     * The readers the host has at hand: a bonded QPOS ("HDSY…") and a bonded WisePad (named by the
     * setting reader.wisepad, default "M188-0001"; an M188 lets the app take the PIN, a HONGFU
     * reader takes it on its own keypad), and the audio-jack reader plugged in.
     */
    private void putReadersInRange() {
        // Both devices are marked bonded and the adapter enabled, so the app finds them among the
        // bonded devices without a discovery.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice qpos = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(qpos).setName("HDSY-0001");
        BluetoothDevice wisepad = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        // The reader.wisepad system property names the second device; when it is unset the default
        // name is used.
        shadowOf(wisepad).setName(System.getProperty("reader.wisepad", "M188-0001"));
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(qpos, wisepad)));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
    }

    /**
     * The phone's media provider, as far as an app with an old target SDK reaches it: starting
     * the camera with a file EXTRA_OUTPUT has the platform scan that file (arg is its path); the
     * scan answers the file's own URI.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // method and extras are ignored: every call answers a file URI for the path in arg
            // under EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only call is used; the other operations answer null or zero rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The card the readers will read next. */
    public void card(String number, String expiry, boolean chip, String pin) {
        // These settings are process-wide system properties, so forgetStatics clears them again
        // when the next Driver is made.
        System.setProperty("reader.card", number);
        System.setProperty("reader.expiry", expiry);
        System.setProperty("reader.chip", String.valueOf(chip));
        System.setProperty("reader.pin", pin);
    }

    /** A push message as the push service would deliver it. */
    public void push(String text) {
        UMessage message = new UMessage();
        // The current time as the id gives each push a distinct id, unless two pushes land in the
        // same millisecond.
        message.msg_id = String.valueOf(System.currentTimeMillis());
        message.title = "通知";
        message.text = text;
        // Handed straight to the agent's receive; settle then runs whatever the app starts in
        // response, such as a notification that screen reports later.
        PushAgent.getInstance(app).receive(message);
        settle();
    }

    /**
     * Robolectric keeps one class loader across tests, so the app's singletons, the readers' state
     * and the card at hand are reset, as a new process and new readers would have them.
     */
    private static void forgetStatics() {
        // Each pair is a class name and one of its static fields, which is set to null by
        // reflection; a missing class or field makes the Driver constructor fail instead of
        // leaving stale state behind.
        for (String[] f : new String[][]{{"com.cyvidor.hongdapay.models.User", "instance"},
                {"com.cyvidor.hongdapay.ActivityManager", "instance"},
                {"com.cyvidor.hongdapay.nets.Api", "mLiteHttpClient"},
                {"de.greenrobot.event.EventBus", "defaultInstance"},
                {"com.dalledor.qpos.hdsy.api.QPosManager", "instance"},
                {"com.bbpos.wisepad.WisePadController", "instance"},
                {"com.bbpos.emvswipe.EmvSwipeController", "instance"}}) {
            try {
                Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                // setAccessible allows the write even when the field is private.
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // The reader services keep their connection state in statics, so every Driver starts them
        // disconnected.
        QPOSDeviceService.status = DeviceStatus.disconnected;
        BBPOSDeviceService.status = DeviceStatus.disconnected;
        EmvPOSService.status = DeviceStatus.disconnected;
        for (String setting : new String[]{"reader.card", "reader.expiry", "reader.chip", "reader.pin"}) {
            System.clearProperty(setting);
        }
    }

    /** The instance of a service the app started. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        // Null until the app has started that exact class and step has built it.
        return (T) services.get(type);
    }

    public Activity top() {
        // Null when the stack is empty, for example after the last screen has finished.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs the main looper, with real time for the worker threads, until nothing more happens. */
    public void settle() {
        // Returns only after six quiet rounds in a row. A round is quiet when step changed
        // nothing, the looper is idle and no worker is busy, and each quiet round sleeps 50 ms of
        // real time, so even a settle with nothing to do takes about 300 ms.
        int quiet = 0;
        while (quiet < 6) {
            shadowOf(Looper.getMainLooper()).idle();
            // step runs after idling so it picks up starts and finishes that the idled messages
            // made; any change resets the quiet count to zero.
            boolean changed = step();
            if (!changed && shadowOf(Looper.getMainLooper()).isIdle() && !workerBusy()) {
                quiet++;
                sleep(50);
            } else {
                quiet = 0;
            }
        }
    }

    /** Lets the app and the readers run until the condition holds (about 12 s of the phone's time at most). */
    public void waitUntil(BooleanSupplier condition) {
        // At most 40 rounds of waitFor(300), 12000 ms of looper time, with the condition checked
        // before each round.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            waitFor(300);
        }
        if (!condition.getAsBoolean()) {
            // The failure message is the current screen, which also prints and clears the pending
            // log lines.
            throw new AssertionError(screen());
        }
    }

    /** Whether a request or an AsyncTask of the app is still running on its worker thread. */
    private static boolean workerBusy() {
        // Worker threads are recognised only by their name prefix; a thread that is WAITING or
        // TIMED_WAITING counts as idle, so a pool thread parked between tasks does not keep settle
        // or waitFor spinning.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if ((name.startsWith("LiteHttp") || name.startsWith("AsyncTask"))
                    && (thread.getState() == Thread.State.RUNNABLE || thread.getState() == Thread.State.BLOCKED)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets ms of the phone's time pass, a tenth of a second at a time, so that what a request's
     * answer starts on the main looper runs on within the same wait.
     */
    public void waitFor(long ms) {
        // Advances the looper clock in slices of at most 100 ms; for ms = 250 the slices are 100,
        // 100 and 50.
        for (long passed = 0; passed < ms; passed += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - passed)));
            // While a worker is running the clock stays put and only messages already due run, so
            // a response's callback is posted and run before more fake time passes.
            while (workerBusy()) {
                sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
            step();
        }
        // A final settle runs whatever the last slice set off.
        settle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it, so the loop that called sleep
            // goes on but the interruption stays visible.
            Thread.currentThread().interrupt();
        }
    }

    /** Starts what was asked for, hands results back and closes finished screens. */
    private boolean step() {
        boolean changed = false;
        Intent service;
        // Started services are built before the pending activity launches of the same pass.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            changed = true;
            startService(service);
        }
        ShadowActivity.IntentForResult next;
        while ((next = nextStarted()) != null) {
            changed = true;
            // The caller is whatever is on top at that moment, so several starts queued in one
            // pass chain together: the second is recorded as started by the first.
            Entry caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            launch(next.intent, caller, next.requestCode);
        }
        // Walks from the top down, so removing an entry does not shift the indices still to be
        // visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.controller.get().isFinishing()) {
                changed = true;
                close(entry);
            }
        }
        return changed;
    }

    /**
     * Every start goes through one list, whichever context made it. Robolectric also keeps a
     * second list of the same starts; reading that one once the stack is empty brought closed
     * screens back.
     */
    private ShadowActivity.IntentForResult nextStarted() {
        return shadowOf(app).getNextStartedActivityForResult();
    }

    private void startService(Intent intent) {
        try {
            // The intent must name a component.
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            // The controller runs only creation; a repeated start of a class already built is
            // ignored.
            if (!services.containsKey(type)) {
                @SuppressWarnings("unchecked")
                Service s = Robolectric.buildService((Class<Service>) type, intent).create().get();
                services.put(type, s);
                log.add("service: " + type.getSimpleName());
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void launch(Intent intent, Entry caller, int requestCode) {
        // An intent with no component is for another app and never goes on the stack.
        if (intent.getComponent() == null) {
            answerOutside(intent, caller, requestCode);
            return;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                // The old top is paused and stopped before setup() takes the new screen through
                // create, start and resume.
                stack.get(stack.size() - 1).controller.pause().stop();
            }
            stack.add(new Entry(Robolectric.buildActivity(type, intent).setup(), caller, intent, requestCode));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Intents for other apps: the camera writes a photo to EXTRA_OUTPUT; the rest are shown. */
    private void answerOutside(Intent intent, Entry caller, int requestCode) {
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The photo is a fixed 640×480 single-colour bitmap, written as JPEG at quality 90 to
            // the path given in EXTRA_OUTPUT.
            Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            photo.eraseColor(0xFF3366CC);
            // try-with-resources accepts a null resource and skips closing it, so a capture
            // without EXTRA_OUTPUT writes nothing but is still logged and answered.
            try (OutputStream out = output == null ? null : new FileOutputStream(output.getPath())) {
                if (out != null) {
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            log.add("camera: " + (output == null ? "no output" : output.getPath()));
            if (caller != null && requestCode >= 0) {
                // RESULT_OK with an empty intent; the file written above is the only place the
                // photo ends up.
                shadowOf(caller.controller.get()).receiveResult(intent, Activity.RESULT_OK, new Intent());
            }
            return;
        }
        // Other intents for other apps are only logged, and no result goes back even when a
        // request code was given.
        log.add("intent: " + intent.getAction() + " " + intent.getDataString());
    }

    private void close(Entry entry) {
        // Whether the closed entry was on top decides whether the screen underneath resumes;
        // closing a lower entry leaves the top running.
        boolean wasTop = stack.get(stack.size() - 1) == entry;
        stack.remove(entry);
        Activity done = entry.controller.get();
        entry.controller.pause().stop().destroy();
        // The result goes back only if the caller is still on the stack; if the caller closed
        // first, the result is dropped.
        if (entry.caller != null && entry.requestCode >= 0 && stack.contains(entry.caller)) {
            shadowOf(entry.caller.controller.get()).receiveResult(entry.request,
                    shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) {
            // restart then resume brings the newly exposed screen from stopped, where launch left
            // it, back to resumed.
            stack.get(stack.size() - 1).controller.restart().resume();
        }
    }

    // ----- commands -----

    public void type(String id, String text) {
        ((TextView) find(id)).setText(text);
        settle();
    }

    /**
     * A row inside an AdapterView is clicked through its list, so the item listener runs. When
     * performClick reports that nothing handled the click, the click goes to the parent, as when a
     * label inside a clickable row was matched by its text.
     */
    public void click(String idOrText) {
        View view = find(idOrText);
        if (view.getParent() instanceof AdapterView) {
            // A row of a list, such as a list dialog's item.
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int row = list.getPositionForView(view);
            list.performItemClick(view, row, list.getItemIdAtPosition(row));
        } else if (!view.performClick() && view.getParent() instanceof View) {
            ((View) view.getParent()).performClick();
        }
        settle();
    }

    /** Draws one stroke across a view, as a finger signing would. */
    public void sign(String id) {
        View pad = find(id);
        long t = SystemClock.uptimeMillis();
        // Falls back to a width of 100 when the view has no laid-out size, so the stroke still has
        // some length.
        float w = Math.max(pad.getWidth(), 100);
        // One DOWN, MOVE, UP sequence over 40 ms, from a tenth to nine tenths of the width; with
        // the fallback width of 100 the x values are 10, 50 and 90.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w / 2, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, w * 9 / 10, 20, 0));
        settle();
    }

    public void item(String listId, int row) {
        View list = find(listId);
        // A pull-to-refresh wrapper is replaced by the list inside it.
        if (list instanceof PullToRefreshBase) {
            list = ((PullToRefreshBase<?>) list).getRefreshableView();
        }
        // Any container that is not an AdapterView has its child at that index clicked directly.
        if (list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            // getChildAt counts only the laid-out children, so the adapter position is shifted by
            // the first visible one; row 5 with first visible 3 is child 2.
            View child = adapterView.getChildAt(row - adapterView.getFirstVisiblePosition());
            adapterView.performItemClick(child, row, adapterView.getItemIdAtPosition(row));
        } else {
            ((ViewGroup) list).getChildAt(row).performClick();
        }
        settle();
    }

    /** The top screen destroyed and created again from its saved state, as on a rotation. */
    public void recreate() {
        // Only the top entry is recreated; it keeps the same controller, whose get() then returns
        // the new instance.
        stack.get(stack.size() - 1).controller.recreate();
        settle();
    }

    public void back() {
        // A showing dialog of the top screen takes Back first; the activity gets it only when no
        // such dialog shows, and a screen that finishes is then closed by step during settle.
        Dialog dialog = openDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle();
    }

    public void dialog(String buttonText) {
        Dialog dialog = openDialog();
        // Searches only the open dialog's own views, by id name or exact text.
        View button = dialog == null ? null : findIn(dialog.getWindow().getDecorView(), buttonText);
        if (button == null) {
            throw new IllegalArgumentException("no dialog button " + buttonText);
        }
        button.performClick();
        settle();
    }

    public void start(String activity) {
        try {
            // A bare name is looked up in the activities package; the class with a trailing
            // underscore is tried first, and the plain class only when that one does not exist.
            String name = activity.contains(".") ? activity : "com.cyvidor.hongdapay.activities." + activity;
            Class<?> type;
            try {
                type = Class.forName(name + "_");
            } catch (ClassNotFoundException e) {
                type = Class.forName(name);
            }
            // Opened with no caller, so no result is expected.
            open(new Intent(app, type));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no activity " + activity);
        }
    }

    /** Starts a screen as another app would, with the extras the intent carries; returns it. */
    public Activity open(Intent intent) {
        launch(intent, null, -1);
        // The activity is taken right after launch and before settle, so the caller gets this
        // screen even if it finishes at once or starts another.
        Activity opened = top();
        settle();
        return opened;
    }

    // ----- reading the screen -----

    /** The latest dialog that shows and belongs to the top screen, as a phone shows only those. */
    public Dialog openDialog() {
        // Scans the shown dialogs from newest to oldest.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            // A dialog's context can be a wrapper around its activity; unwrapping down to an
            // Activity lets it be compared with the top screen.
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // owner != null stops a dialog whose context unwraps to null from matching when the
            // stack is empty and top() is null as well.
            if (dialogs.get(i).isShowing() && owner == top() && owner != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** A shown view by id name, else by its text, in the open dialog first, then the top screen. */
    public View find(String idOrText) {
        Dialog dialog = openDialog();
        // The dialog is searched first, so a text that also appears on the screen behind it
        // resolves to the dialog's view.
        View view = dialog == null ? null : findIn(dialog.getWindow().getDecorView(), idOrText);
        if (view == null && top() != null) {
            view = findIn(top().getWindow().getDecorView(), idOrText);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idOrText + " on " + screen());
        }
        return view;
    }

    private View findIn(View root, String idOrText) {
        // getIdentifier returns 0 for an unknown name, which turns off the id pass and leaves only
        // the text pass.
        int id = app.getResources().getIdentifier(idOrText, "id", PACKAGE);
        List<View> shown = new ArrayList<>();
        collect(root, shown);
        // An id match anywhere in the tree wins over any text match; within each pass the first
        // view in depth-first pre-order wins.
        for (View v : shown) {
            if (id != 0 && v.getId() == id) {
                return v;
            }
        }
        for (View v : shown) {
            // The whole text must match exactly.
            if (v instanceof TextView && idOrText.contentEquals(((TextView) v).getText())) {
                return v;
            }
        }
        return null;
    }

    private static void collect(View v, List<View> out) {
        // An invisible or gone view is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public String text(String id) {
        return ((TextView) find(id)).getText().toString();
    }

    public String latestToast() {
        // The latest toast of the whole run, new or not, unlike the toast line in screen.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The screen as text: the activity, each shown view with an id or text, the dialog, new toasts
     * and the notifications posted since the last screen, as the status bar shows them.
     */
    public String screen() {
        StringBuilder out = new StringBuilder();
        for (String line : log) {
            out.append(line).append('\n');
        }
        // Reading the screen consumes the log, so each event line is printed only once.
        log.clear();
        Activity top = top();
        out.append("== ").append(top == null ? "(no activity)" : top.getClass().getSimpleName()).append('\n');
        if (top != null) {
            describe(top.getWindow().getDecorView(), out, "  ");
        }
        Dialog dialog = openDialog();
        if (dialog != null) {
            out.append("-- dialog\n");
            describe(dialog.getWindow().getDecorView(), out, "  ");
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        // Only the newest toast text is printed, even if several toasts were shown since the last
        // call.
        if (toastsSeen < toasts.size()) {
            toastsSeen = toasts.size();
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // add returns false for a notification already reported, so each one is printed once.
            if (notificationsSeen.add(n)) {
                out.append("notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
                        .append(" | ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
            }
        }
        return out.toString();
    }

    private void describe(View v, StringBuilder out, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = idName(v);
        String state = null;
        // The first matching kind wins. Compound buttons show [x] or [ ] and their text; edit
        // fields show their content in brackets and, when empty, their hint; other text views show
        // non-empty text; the app's own views with an id and no text show their class name, plus
        // (on) when selected.
        if (v instanceof CompoundButton) {
            state = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + ((TextView) v).getText();
        } else if (v instanceof EditText) {
            EditText e = (EditText) v;
            state = "[" + e.getText() + "]" + (e.length() == 0 && e.getHint() != null ? " (" + e.getHint() + ")" : "");
        } else if (v instanceof TextView && ((TextView) v).length() > 0) {
            state = ((TextView) v).getText().toString();
        } else if (name != null && v.getClass().getName().startsWith("com.cyvidor")) {
            state = v.getClass().getSimpleName() + (v.isSelected() ? " (on)" : "");
        }
        if (state != null) {
            // Line breaks are flattened to spaces, so each view stays on a single line.
            out.append(indent).append(name == null ? "" : name + ": ").append(state.replace('\n', ' ')).append('\n');
        } else if (name != null && (v instanceof AdapterView || v instanceof ExpandableListView)) {
            out.append(indent).append(name).append(":\n");
        }
        if (v instanceof ViewGroup) {
            boolean rows = v instanceof AdapterView;
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (rows) {
                    // Rows are numbered by adapter position (first visible plus child index), and
                    // their content is indented four more spaces.
                    out.append(indent).append("  row ").append(((AdapterView<?>) v).getFirstVisiblePosition() + i).append('\n');
                }
                describe(((ViewGroup) v).getChildAt(i), out, rows ? indent + "    " : indent);
            }
        }
    }

    private String idName(View v) {
        // A view with no id (View.NO_ID is -1) gets no name.
        if (v.getId() <= 0) {
            return null;
        }
        try {
            // Ids of other packages, such as the framework, are not named; a RuntimeException,
            // which the lookup throws when the id is not a resource, also counts as no name.
            String pkg = app.getResources().getResourcePackageName(v.getId());
            return PACKAGE.equals(pkg) ? app.getResources().getResourceEntryName(v.getId()) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
