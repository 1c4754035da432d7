/*
 * Each test gets a new server whose answers come from a map keyed by method and path, filled
 * through respond; a request with no entry gets 404. The dispatcher waits on a latch before every
 * answer: holdAnswers puts in a latch of count 1, and leaveBeforeTheAnswer destroys the screen and
 * only then counts it down. waitFor and alertMessage idle the main looper by hand every 20 ms, so
 * callbacks that background threads post run only when a test calls them.
 */
package com.prirovex.concertados.scanner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.prirovex.concertados.scanner.config.ApplicationPreferences;
import com.prirovex.concertados.scanner.manager.BarcodesManager;
import com.prirovex.concertados.scanner.manager.EventDateManager;
import com.prirovex.concertados.scanner.manager.EventManager;
import com.prirovex.concertados.scanner.manager.ScansManager;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the screen tests: a local HTTP server on 127.0.0.1 that the stored server URL points at,
 * the stored settings, and waits for the app's background work.
 */
public abstract class AppTestSupport {

    protected MockWebServer server;
    protected Context context;
    /**
     * A ConcurrentHashMap because the dispatcher reads it on the server's threads while the test
     * thread writes it.
     */
    private final Map<String, MockResponse> responses = new ConcurrentHashMap<>();
    /**
     * Count 0 makes await return at once, so answers flow freely until holdAnswers; volatile so
     * the server threads see the latch the test puts in.
     */
    private volatile CountDownLatch answersHeld = new CountDownLatch(0);

    @Before
    public void startServer() throws Exception {
        // The managers are singletons over the previous test's database: start each test anew.
        for (Class<?> manager : new Class<?>[]{BarcodesManager.class, ScansManager.class,
                EventManager.class, EventDateManager.class}) {
            // Only fields typed as the manager class itself are reset; set is given no instance,
            // so such a field must be static.
            for (Field field : manager.getDeclaredFields()) {
                if (field.getType() == manager) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        context = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Only the server thread blocks here, never the app; the request is recorded
                // before the dispatcher is asked, so takeRequest returns while its answer is still
                // held.
                answersHeld.await();
                // The key is method, a space and the path with any query string, for example "GET
                // /token_info"; a request with a query must be registered with it.
                MockResponse response = responses.get(request.getMethod() + " " + request.getPath());
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
        // Port 0 lets the system pick a free port, and server.url carries that port into the
        // stored SERVER_URL.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        prefs().edit().putString("SERVER_URL", server.url("/").toString()).apply();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected SharedPreferences prefs() {
        return context.getSharedPreferences(ApplicationPreferences.PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A null argument stores null, which SharedPreferences treats as removing the key, so
     * storeSettings("key1", null, null) leaves no event chosen.
     */
    protected void storeSettings(String apiKey, String eventId, String eventName) {
        prefs().edit().putString("API_KEY", apiKey).putString("EVENT_ID", eventId)
                .putString("EVENT_NAME", eventName).apply();
    }

    /** Answers requests of this form, e.g. "GET /token_info", until the test ends. */
    protected void respond(String request, int code, String body) {
        responses.put(request, new MockResponse().setResponseCode(code).setBody(body));
    }

    /** Keeps the server's answers back until leaveBeforeTheAnswer lets them go. */
    protected void holdAnswers() {
        // A new latch for every hold, because a latch that has reached zero cannot be raised
        // again.
        answersHeld = new CountDownLatch(1);
    }

    /**
     * Leaves the screen while its request waits for the held answer, then runs the app's callback
     * for that answer: a crash there fails the test.
     */
    protected void leaveBeforeTheAnswer(ActivityController<?> screen) throws InterruptedException {
        // Waiting for the request first means the screen is destroyed with the request in flight,
        // not before it was sent.
        takeRequest();
        screen.pause().stop().destroy();
        answersHeld.countDown();
        long end = System.currentTimeMillis() + 10000;
        // While the looper is idle the app has posted nothing yet; once the released answer makes
        // it post its callback the loop ends and idle runs that callback on the test thread, where
        // a throw fails the test.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            if (System.currentTimeMillis() > end) fail("no answer reached the app");
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected RecordedRequest takeRequest() throws InterruptedException {
        // null means ten seconds passed with no request.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        if (request == null) fail("no request reached the server");
        return request;
    }

    protected void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network the ConnectivityManager lists is marked disconnected through its shadow;
        // the offline tests rely on this to get the no-internet alerts.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check runs callbacks posted since the last round; the 20 ms sleep
            // gives background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The message of the latest alert shown, once one is up. */
    protected static String alertMessage() {
        // ProgressDialog is a subclass of AlertDialog, so it is ruled out to wait for the real
        // alert rather than the progress dialog shown during work.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.message is the framework's message view inside an AlertDialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
