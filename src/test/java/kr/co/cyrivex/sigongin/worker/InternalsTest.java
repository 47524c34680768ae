/*
 * Tests that call internal helpers directly under Robolectric, each building its objects fresh.
 * The helpers covered are CookieJarImpl instances picked by an integer selector, the CallbackCall
 * executor hand-off, DispatchTask runs, and the primitive array iterators. The Resumed and Manual
 * fakes record what the code under test did, so the assertions can read it back afterwards. Only
 * failedTokenTaskLeavesSavedIdAlone touches shared state, through a preference written via
 * TestSupport, and no test relies on another's order.
 */
package kr.co.cyrivex.sigongin.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonIOException;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.cookie.CookieJarImpl;
import app.net.calls.Call;
import app.net.calls.Callback;
import app.net.calls.CallbackCall;
import app.net.calls.Continuation;
import app.net.calls.DispatchTask;
import app.net.calls.Response;
import errors.Failure;
import kotlin.jvm.functions.Function0;
import messaging.MessengerClient;
import messaging.PendingRequest;
import messaging.RequestError;
import messaging.ServiceStopper;
import messaging.ServiceTasks;
import okhttp3.Address;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Route;

@RunWith(RobolectricTestRunner.class)
public class InternalsTest {

    @Test
    public void headerListRules() {
        // With selector 2 the target is a flat list of alternating names and values; the test
        // expects add to trim the value " 1 \t" down to "1" while keeping each name's casing as
        // given.
        CookieJarImpl headers = new CookieJarImpl(2);
        headers.add("A", " 1 \t");
        headers.add("b", "2");
        // Adding "a" after "A" keeps both pairs, so duplicates that differ only in case are stored
        // side by side.
        headers.add("a", "3");
        assertEquals(Arrays.asList("A", "1", "b", "2", "a", "3"), headers.target);
        // Removing "a" drops both the "A" and "a" pairs and leaves only b=2, so removal matches
        // names without regard to case.
        headers.removeByName("a");
        assertEquals(Arrays.asList("b", "2"), headers.target);
        // setHeader replaces the existing "b" pair instead of appending, and the stored name takes
        // the new casing "B".
        headers.setHeader("B", "4");
        assertEquals(Arrays.asList("B", "4"), headers.target);
        // A name containing a space must be rejected before anything changes, which is why the
        // list still holds only B=4 in the catch block.
        try {
            headers.setHeader("bad name", "x");
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals(Arrays.asList("B", "4"), headers.target);
        }
    }

    @Test
    public void routeSetSnapshotAndConstructors() throws Exception {
        // Selector 4 gives a LinkedHashSet of routes. The Route is assembled by hand from an
        // Address, so remove can be checked without opening any connection.
        CookieJarImpl routes = new CookieJarImpl(4);
        OkHttpClient client = new OkHttpClient();
        Route route = new Route(new Address("h.example", 80, Dns.SYSTEM, client.socketFactory(), null, null, null,
                client.proxyAuthenticator(), null, Arrays.asList(Protocol.HTTP_1_1), client.connectionSpecs(), client.proxySelector()),
                Proxy.NO_PROXY, new InetSocketAddress("127.0.0.1", 80));
        ((LinkedHashSet<Route>) routes.target).add(route);
        // remove must drop the route that was added, leaving the set empty.
        routes.remove(route);
        assertTrue(((Set<?>) routes.target).isEmpty());

        // Selector 0 gives a HashSet target, and snapshot is expected to be a live read-only view.
        // An element added to the target afterwards shows through it, while adding through the
        // view throws.
        CookieJarImpl set = new CookieJarImpl(0);
        Set<?> view = set.snapshot();
        ((HashSet<Object>) set.target).add("x");
        assertTrue(view.contains("x"));
        try {
            ((Set<Object>) view).add("y");
            fail();
        } catch (UnsupportedOperationException expected) {
        }

        // The Constructor form calls the given no-argument constructor, so ArrayList's constructor
        // yields an empty list.
        assertEquals(new ArrayList<>(), new CookieJarImpl(ArrayList.class.getConstructor(), 8).construct());
        try {
            // Failing's constructor throws, and the test expects a RuntimeException whose cause
            // carries that original "boom" message.
            new CookieJarImpl(Failing.class.getDeclaredConstructor(), 8).construct();
            fail();
        } catch (RuntimeException e) {
            assertEquals("boom", e.getCause().getMessage());
        }
        // The Type form with selector 9 builds an empty EnumSet whose element type is read from
        // the generic type; a bare enum class must instead fail with Gson's JsonIOException.
        assertEquals(EnumSet.noneOf(TimeUnit.class), new CookieJarImpl(new TypeToken<EnumSet<TimeUnit>>() { }.getType(), 9).construct());
        try {
            new CookieJarImpl(TimeUnit.class, 9).construct();
            fail();
        } catch (JsonIOException expected) {
        }
    }

    /**
     * Its constructor always throws, giving the reflective construct call a failure whose message
     * can be checked.
     */
    public static class Failing {
        public Failing() {
            throw new IllegalStateException("boom");
        }
    }

    /** A continuation that records how it was resumed. */
    static final class Resumed implements Continuation {
        /**
         * Each call overwrites the earlier one, so a reused instance reports only the most recent
         * resume; callCallbacksResumeTheCaller relies on this when it reuses failed.
         */
        Object value;
        Throwable error;

        @Override public void resume(Object value) { this.value = value; }
        @Override public void resumeWithException(Throwable t) { error = t; }
    }

    /**
     * Wraps a minimal OkHttp response with the given status code; the body travels separately and
     * may be null.
     */
    private static Response response(int code, Object body) {
        return new Response(new okhttp3.Response.Builder().request(new Request.Builder().url("http://h.example/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("M").build(), body);
    }

    @Test
    public void callCallbacksResumeTheCaller() {
        Resumed ok = new Resumed();
        // Selector 6 unwraps the answer: a 200 resumes with the body itself, while a 500 resumes
        // with a Failure exception.
        new CookieJarImpl(ok, 6).onResponse(response(200, "body"));
        assertEquals("body", ok.value);
        Resumed bad = new Resumed();
        new CookieJarImpl(bad, 6).onResponse(response(500, "body"));
        assertTrue(bad.error instanceof Failure);
        Resumed raw = new Resumed();
        Response notFound = response(404, null);
        // Selector 7 hands back the whole Response even for a 404, and the test checks this by
        // identity.
        new CookieJarImpl(raw, 7).onResponse(notFound);
        assertSame(notFound, raw.value);
        Resumed failed = new Resumed();
        IOException down = new IOException("down");
        // On a transport failure both selectors resume with the exception: selector 6 passes the
        // very same IOException instance, and selector 7 keeps its message.
        new CookieJarImpl(failed, 6).onFailure(new Manual(), down);
        assertSame(down, failed.error);
        new CookieJarImpl(failed, 7).onFailure(new Manual(), new IOException("again"));
        assertEquals("again", failed.error.getMessage());
    }

    @Test
    public void failedTokenTaskLeavesSavedIdAlone() {
        // The id is seeded first so the test can show that a failed token task writes nothing.
        TestSupport.savePref("registration_id", "old");
        // Selector 1 with a null first argument receives a Task that has already failed;
        // onComplete must leave registration_id at "old".
        new CookieJarImpl(null, 1).onComplete(Tasks.forException(new IOException("no token")));
        assertEquals("old", TestSupport.pref("registration_id"));
    }

    /** A call whose answer the test gives. */
    static final class Manual implements Call {
        /**
         * The callback stays null until enqueue; tests then invoke it by hand to play the
         * network's answer at a moment they choose.
         */
        Callback callback;
        boolean canceled;

        /**
         * clone returns a fresh call that is not canceled, which the last assertion of
         * callbackCallDeliversOnItsExecutor depends on.
         */
        @Override public Call clone() { return new Manual(); }
        @Override public void cancel() { canceled = true; }
        @Override public Response execute() { return response(200, "now"); }
        @Override public void enqueue(Callback callback) { this.callback = callback; }
        @Override public boolean isCanceled() { return canceled; }
    }

    @Test
    public void callbackCallDeliversOnItsExecutor() throws Exception {
        // The executor is a list, so every delivery CallbackCall posts waits here until the test
        // removes it and runs it, which fixes the order exactly.
        List<Runnable> executor = new ArrayList<>();
        Manual delegate = new Manual();
        CallbackCall call = new CallbackCall(executor::add, delegate);
        // A one-element array lets the anonymous callback write its result back to the test.
        Object[] got = {null};
        Callback callback = new Callback() {
            @Override public void onResponse(Response response) { got[0] = response.body; }
            @Override public void onFailure(Call c, Throwable t) { got[0] = t.getMessage(); }
        };
        call.enqueue(callback);
        delegate.callback.onResponse(response(200, "later"));
        // The delegate's answer must not reach the caller directly; nothing arrives until the
        // queued runnable runs.
        assertEquals(null, got[0]);
        executor.remove(0).run();
        assertEquals("later", got[0]);

        delegate.callback.onFailure(delegate, new IOException("lost"));
        executor.remove(0).run();
        assertEquals("lost", got[0]);

        // The response is queued before cancel, yet when run it arrives as a failure with message
        // "Canceled", so cancellation is checked at delivery time on the executor.
        delegate.callback.onResponse(response(200, "late"));
        call.cancel();
        assertTrue(call.isCanceled());
        executor.remove(0).run();
        assertEquals("Canceled", got[0]);
        // execute skips the executor and returns the delegate's synchronous answer.
        assertEquals("now", call.execute().body);
        assertFalse(call.clone().isCanceled());
    }

    @Test
    public void dispatchTimesOutWarnsAndCompletes() {
        MessengerClient client = new MessengerClient();
        PendingRequest waiting = new PendingRequest(7);
        client.requests.put(7, waiting);
        // The request is still in the client's map, so running selector 2 must remove it, fail its
        // task with a RequestError of code 3 and leave the client disconnected.
        new DispatchTask(waiting, client, 2).run();
        assertEquals(0, client.requests.size());
        assertEquals(3, ((RequestError) waiting.task.getTask().getException()).code);
        assertFalse(client.connected);
        PendingRequest answered = new PendingRequest(8);
        // A request absent from the map leaves its task incomplete.
        new DispatchTask(answered, client, 2).run();
        assertFalse(answered.task.getTask().isComplete());

        ServiceStopper slow = new ServiceStopper(3);
        // Selector 3 with an Intent must complete the stopper's finished task.
        new DispatchTask(new Intent("com.google.firebase.MESSAGING_EVENT"), slow, 3).run();
        assertTrue(slow.finished.getTask().isComplete());

        ServiceTasks tasks = new ServiceTasks();
        ServiceStopper done = new ServiceStopper(5);
        // Selector 4 must record the stopper's id 5 in the completion list of tasks and complete
        // its finished task.
        new DispatchTask(tasks, done, 4).run();
        assertEquals(Arrays.asList(5), ServiceTasks.completionOf(tasks).completed);
        assertTrue(done.finished.getTask().isComplete());
    }

    @Test
    public void arrayIteratorsAndLambdaName() {
        kotlin.jvm.internal.f ints = new kotlin.jvm.internal.f(new int[] {4, 5});
        assertEquals(4, ints.nextInt());
        assertEquals(5, ints.nextInt());
        try {
            ints.nextInt();
            fail();
        } catch (NoSuchElementException expected) {
            assertEquals(2, ints.index);
            assertFalse(ints.hasNext());
        }
        // One single-element array for each remaining primitive type; every iterator is read once
        // and must then report no more elements and throw on the next read.
        List<Iterator<?>> all = Arrays.asList(new kotlin.jvm.internal.a_2(new boolean[] {true}), new kotlin.jvm.internal.b(new byte[] {1}),
                new kotlin.jvm.internal.c(new char[] {'c'}), new kotlin.jvm.internal.d_2(new double[] {1.5}),
                new kotlin.jvm.internal.e(new float[] {2.5f}), new kotlin.jvm.internal.g(new long[] {3L}), new kotlin.jvm.internal.h(new short[] {4}));
        List<Object> seen = new ArrayList<>();
        for (Iterator<?> it : all) {
            seen.add(it.next());
            assertFalse(it.hasNext());
            try {
                it.next();
                fail();
            } catch (NoSuchElementException expected) {
            }
        }
        // The expected list relies on autoboxing, so 1.5 must match a Double and 2.5f a Float;
        // changing a literal's type would break the equality.
        assertEquals(Arrays.asList(true, (byte) 1, 'c', 1.5, 2.5f, 3L, (short) 4), seen);
        // toString is expected to render the Function0 interface with its String type argument.
        assertEquals("Function0<java.lang.String>", new Named().toString());
    }

    static final class Named extends kotlin.jvm.internal.q_2 implements Function0<String> {
        Named() {
            super(0);
        }

        @Override
        public String invoke() {
            // The return value is never read; only toString is checked.
            return "";
        }
    }
}
