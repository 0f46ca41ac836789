/*
 * Declares one abstract method that pairs DefaultScheduler with the Scheduler type, and one static
 * method that builds he.c_2 from a context, an event store and a config.
 */
package transport.scheduling;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import he.v_2;

import ke.a_2;
import ke.b_2;

@be.e_2
public abstract class SchedulingModule {
  @be.a_2
  public abstract Scheduler bindScheduler(DefaultScheduler defaultScheduler);

  /**
   * UploaderFactory.newUploader is the caller of this method.
   */
  @be.f_2
  public static v_2 provideUploader(
          Context applicationContext,
          ie.d_2 eventStore,
          SchedulerConfig config,
          @b_2 a_2 clock) {
    return new he.c_2(
            applicationContext,
            eventStore,
            config);
  }
}
