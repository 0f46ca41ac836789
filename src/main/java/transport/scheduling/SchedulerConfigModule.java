/*
 * Supplies a SchedulerConfig built by SchedulerConfig.f from the given clock;
 * SchedulerConfigFactory calls this static method directly.
 */
package transport.scheduling;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import ke.a_2;

@be.e_2
public abstract class SchedulerConfigModule {
  @be.f_2
  public static SchedulerConfig provideSchedulerConfig(@ke.h_2 a_2 clock) {
    return SchedulerConfig.f(clock);
  }
}
