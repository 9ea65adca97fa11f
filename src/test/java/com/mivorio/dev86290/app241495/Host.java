package com.mivorio.dev86290.app241495;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The system's part, where Robolectric does not play it: creates the app's real services (one of
 * each), hands their binders to bindService, runs the service intents the app starts on them,
 * idles the main looper and waits for what background threads bring.
 */
final class Host {
    static final String P = "com.mivorio.dev86290.app241495.";
    final Application app = RuntimeEnvironment.getApplication();
    final Map<Class<?>, Service> services = new HashMap<>();
    /** The actions of the started intents, in order. */
    final List<String> actions = new ArrayList<>();
    /** Where RssService reads its feed when set, in place of the url the app asks for. */
    String feed;

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        return (T) services.computeIfAbsent(type, t -> Robolectric.buildService(type).create().get());
    }

    /** Creates the service and hands its binder to whoever binds it with action. */
    <T extends Service> T bind(String action, Class<T> type) {
        Intent i = new Intent(action, null, app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName(app, type), service(type).onBind(i));
        idle();
        return service(type);
    }

    /** The next service intent the app started, null when none. */
    Intent next() {
        Intent i = shadowOf(app).getNextStartedService();
        if (i != null)
            actions.add(i.getAction());
        return i;
    }

    Service serviceFor(Intent i) throws ClassNotFoundException {
        Service s = service(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class));
        if (s instanceof RssService && feed != null)
            i.putExtra("URL", feed);
        return s;
    }

    /** Runs the intent on its service: an IntentService's work (a CANCEL goes to onStartCommand), else onStartCommand. */
    void run(Intent i) throws Exception {
        Service s = serviceFor(i);
        if (s instanceof IntentService && (i.getAction() == null || !i.getAction().endsWith("CANCEL")))
            work(s, i);
        else
            s.onStartCommand(i, 0, 1);
        idle();
    }

    /** Runs the intent's work on a thread of its own, as an IntentService does, while the test goes on. */
    Thread runInBackground(Intent i) throws Exception {
        Service s = serviceFor(i);
        Thread t = new Thread(() -> work(s, i));
        t.start();
        return t;
    }

    /** Runs every intent started so far, and those they start. */
    void pump() throws Exception {
        idle();
        for (Intent i; (i = next()) != null; )
            run(i);
    }

    static void work(Service s, Intent i) {
        try {
            Method m = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            m.setAccessible(true);
            m.invoke(s, i);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper 10 ms at a time until done, for at most ten seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idleFor(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
