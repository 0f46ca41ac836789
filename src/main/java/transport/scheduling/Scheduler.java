package transport.scheduling;

import vd.m_2;

import zd.j_2;
import zd.r_2;

/**
 * Schedules events for delivery within a transport context.
 */
public interface Scheduler {
  /** Schedules the event for the given transport context and reports the result to the callback. */
  void schedule(r_2 transportContext, j_2 event, m_2 callback);
}
