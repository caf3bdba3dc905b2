package com.norveno.epmaas_androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.RequestQueue;
import com.norveno.epmaas_androidapp.lib.REST.ApiManager;

import fi.iki.elonen.NanoHTTPD;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The host's part, for the tests and the start: Robolectric stands in for the phone and
 * StubServer for the service's server. It starts the launcher activity named in the manifest,
 * then each activity that the app starts, and ends those that the app finishes.
 */
public class Phone {

    private static StubServer server;

    private final List<ActivityController<? extends Activity>> tasks = new ArrayList<>();

    public static StubServer server() throws IOException {
        if (server == null) {
            server = new StubServer();
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        }
        return server;
    }

    /** Puts another stand-in, such as one that answers some requests wrongly, in the place of the running one */
    public static void replaceServer(StubServer replacement) throws IOException {
        stopServer();
        server = replacement;
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Starts the activity that the manifest names as the launcher's */
    public Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                close();
            } else if (!tasks.isEmpty()) {
                top().pause().stop();
            }
            tasks.add(Robolectric.buildActivity(type, intent).setup());
            return current();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Destroys the current activity and makes it again from its saved state, as a rotation does */
    public void recreate() {
        top().recreate();
    }

    public Activity current() {
        return tasks.isEmpty() ? null : top().get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> type) {
        return type.isInstance(current()) ? (T) current() : null;
    }

    /** Lets the app run, starting and ending activities as it asks, until the condition holds */
    public void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in time; it shows " + current());
            }
            run(Duration.ofMillis(50));
        }
    }

    /** Lets the app run for the given time of its clock */
    public void run(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null) {
            if (started.getComponent() != null) {
                start(started);
            }
        }
        while (!tasks.isEmpty() && top().get().isFinishing()) {
            top().pause().stop().destroy();
            tasks.remove(tasks.size() - 1);
            if (!tasks.isEmpty()) {
                top().restart().resume();
            }
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Ends every activity, as the phone does on a CLEAR_TASK start or at the end */
    public void close() {
        for (int i = tasks.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> task = tasks.get(i);
            if (i == tasks.size() - 1) {
                task.pause();
            }
            task.stop().destroy();
        }
        tasks.clear();
    }

    /** Ends the app as the phone ends its process: requests in flight are dropped, every activity ends */
    public void stopApp() {
        ApiManager.getInstance().getRequestQueue().cancelAll((RequestQueue.RequestFilter) request -> true);
        close();
    }

    private ActivityController<? extends Activity> top() {
        return tasks.get(tasks.size() - 1);
    }
}
