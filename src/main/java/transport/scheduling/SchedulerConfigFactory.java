/*
 * Produces a SchedulerConfig from a clock provider. get reads the clock and calls
 * createSchedulerConfig, which delegates to SchedulerConfigModule.provideSchedulerConfig and
 * passes the result through ce.e_2.f.
 */
package transport.scheduling;

import ce.a_2;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

@a_2
@ce.f_2("com.google.android.datatransport.runtime.time.WallTime")
@ce.g_2
public final class SchedulerConfigFactory implements ce.c_2<SchedulerConfig> {
  public final im.c_2<ke.a_2> clockProvider;

  public SchedulerConfigFactory(im.c_2<ke.a_2> clockProvider) {
    this.clockProvider = clockProvider;
  }

  @Override
  public SchedulerConfig get() {
    return createSchedulerConfig(clockProvider.get());
  }

  public static SchedulerConfigFactory create(im.c_2<ke.a_2> clockProvider) {
    return new SchedulerConfigFactory(clockProvider);
  }

  /**
   * Callable directly with a clock when no provider is at hand; get follows this same path.
   */
  public static SchedulerConfig createSchedulerConfig(ke.a_2 clock) {
    return ce.e_2.f(SchedulerConfigModule.provideSchedulerConfig(clock));
  }
}
