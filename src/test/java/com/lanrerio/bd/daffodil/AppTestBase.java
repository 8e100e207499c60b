package com.lanrerio.bd.daffodil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import apistub.ApiStub;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.lanrerio.bd.daffodil.network.SslSocketFactoryProvider;
import com.lanrerio.bd.daffodil.network.UserDataStore;
import com.lanrerio.bd.daffodil.network.VolleyManager;
import com.lanrerio.bd.daffodil.network.VolleyStackManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Runs the tests under Robolectric with the API stand-in started once per JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ApiStub api;

    /**
     * Counts across the whole JVM, because the queue listener is added only once.
     */
    private static AtomicInteger requests;

    /** The addresses of the app's requests in this test, in the order they were queued. */
    protected static final List<String> asked = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startApi() throws Exception {
        api = ApiStub.start();
    }

    /** Counts the app's requests that are queued and not yet answered on the main thread, and keeps their addresses. */
    @Before
    public void countRequests() {
        // asked holds only the current test's addresses.
        asked.clear();
        if (requests == null) {
            requests = new AtomicInteger();
            // Added to the two queues only while requests is still null. A second listener on the
            // same queue would count each request twice.
            RequestQueue.RequestEventListener counter = (request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    asked.add(request.getUrl());
                    requests.incrementAndGet();
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    requests.decrementAndGet();
                }
            };
            Context app = RuntimeEnvironment.getApplication();
            // Covers both queues the app sends on, the SSL stack's and the plain one. A request on
            // any other queue is neither counted nor waited for.
            VolleyStackManager.getInstance(app, new SslSocketFactoryProvider().createSslHttpStack(app))
                    .getRequestQueue(null).addRequestEventListener(counter);
            VolleyManager.getInstance(app).getRequestQueue().addRequestEventListener(counter);
        }
    }

    /** A test ends once the answers to its requests have come, so none reaches the next test. */
    @After
    public void awaitRequests() {
        // Fails after ten seconds if an answer never comes.
        waitFor(() -> requests.get() == 0);
    }

    /**
     * Glide keeps the application of the test that first used it, so each test gets its own. The
     * old one is dropped rather than shut down: a late request of an earlier test still finishes.
     */
    @Before
    public void resetGlide() throws Exception {
        // Relies on Glide keeping its instance in a private static field named "glide".
        Field glide = Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        glide.set(null, null);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten seconds. The condition is checked after every idle, so a condition that already
        // holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                // The pause lets answers from background threads reach the main looper before the
                // next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in through the login form; returns the intent of the screen it opens, or null. */
    protected static Intent logIn(String login, String password) {
        // Clears toasts so that one from an earlier test cannot end the wait below early.
        ShadowToast.reset();
        StartingActivity start = Robolectric.buildActivity(StartingActivity.class).setup().get();
        ((EditText) start.findViewById(R.id.editText_login_id)).setText(login);
        ((EditText) start.findViewById(R.id.editText_login_password)).setText(password);
        start.findViewById(R.id.btn_login).performClick();
        // The wait ends when the next screen starts or a toast shows, such as a refused login.
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        // Null when only a toast came.
        return shadowOf(start).getNextStartedActivity();
    }

    /** Ends the signed-in user's session on the server, as a sign-out on another phone does, so the next request is refused. */
    protected static void endSession(Context context) {
        // Uses the token the app stored when it logged in.
        api.signOut(new UserDataStore(context, "GET").getToken(), true);
    }

    /**
     * Starts the screen that the intent names, takes the step on it, and leaves it before the
     * answers to the requests that it sent have come; then waits for those answers, which reach it
     * left.
     */
    protected static void openAndLeave(Intent intent, Consumer<Activity> step) {
        // While held is set, the stub keeps its answers back until the latch is counted down.
        api.held = new CountDownLatch(1);
        try {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            step.accept(screen.get());
            // The screen goes through pause, stop and destroy in order before any answer is let
            // through.
            screen.pause().stop().destroy();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            // Released in finally, so a failing step cannot leave later tests waiting on held
            // answers.
            api.held.countDown();
            // With held null, later requests are answered at once.
            api.held = null;
        }
        // The answers reach the destroyed screen within this test, not the next one.
        waitFor(() -> requests.get() == 0);
    }

    protected static void openAndLeave(Intent intent) {
        openAndLeave(intent, screen -> { });
    }

    /** Starts the activity that the intent names, as the phone would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            // Unchecked: the caller's type must match the intent's component, or the caller's
            // assignment throws ClassCastException.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
