/*
 * Accepts an event for a transport context and hands all of the work to an executor. On that
 * executor it looks up a value for the context through backendRegistry. When the lookup returns
 * null, it reports an IllegalArgumentException to the callback. Otherwise it passes the event
 * through that value's a method and gives guard a task that stores the result in eventStore and
 * then calls jobScheduler.b. The callback gets null after guard.a returns normally, or gets the
 * exception caught from any step.
 */
package transport.scheduling;

import ae.l_2;

import he.v_2;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import je.a_2;

import vd.m_2;

import zd.j_2;
import zd.r_2;
import zd.w_2;

public class DefaultScheduler implements Scheduler {

    public static final Logger LOGGER = Logger.getLogger(w_2.class.getName());

    public final Executor executor;
    public final ae.d_2 backendRegistry;
    public final v_2 jobScheduler;
    public final ie.d_2 eventStore;
    public final a_2 guard;

    @im.a_2
    public DefaultScheduler(
            Executor executor,
            ae.d_2 backendRegistry,
            v_2 jobScheduler,
            ie.d_2 eventStore,
            a_2 guard) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.jobScheduler = jobScheduler;
        this.eventStore = eventStore;
        this.guard = guard;
    }

    @Override
    public void schedule(
            final r_2 transportContext, final j_2 event, final m_2 callback) {
        executor.execute(
                () -> {
                    try {
                        l_2 backend = backendRegistry.d(transportContext.b());
                        // A null lookup is reported through the callback rather than thrown, so
                        // the caller still hears of it.
                        if (backend == null) {
                            String message =
                                    String.format(
                                            "Transport backend '%s' is not registered",
                                            transportContext.b());
                            LOGGER.warning(message);
                            callback.a(new IllegalArgumentException(message));
                        } else {
                            j_2 override = backend.a(event);
                            // Inside the guarded task, the stored event is the one returned by
                            // backend.a, not the original, and the store write comes before the
                            // call to jobScheduler.b.
                            guard.a(
                                    () -> {
                                        eventStore.R1(transportContext, override);
                                        jobScheduler.b(transportContext, 1);
                                        return null;
                                    });
                            callback.a(null);
                        }
                    } catch (Exception e) {
                        // Exceptions from the lookup, backend.a and guard.a all land here, so none
                        // escapes into the executor; only the message text is logged.
                        LOGGER.warning("Error scheduling event " + e.getMessage());
                        callback.a(e);
                    }
                });
    }
}
