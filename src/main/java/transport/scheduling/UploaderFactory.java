/*
 * Creates objects of type v_2 from four providers. On each call, get reads the context, event
 * store, scheduler config and clock from their providers and hands them to newUploader.
 * newUploader calls SchedulingModule.provideUploader and passes the result through ce.e_2.f.
 * create and the constructor only store the providers, so no provider is read until get runs.
 */
package transport.scheduling;

import android.content.Context;

import ce.a_2;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import he.v_2;

@a_2
@ce.f_2("com.google.android.datatransport.runtime.time.Monotonic")
@ce.g_2
public final class UploaderFactory implements ce.c_2<v_2> {
  public final im.c_2<Context> contextProvider;
  public final im.c_2<ie.d_2> eventStoreProvider;
  public final im.c_2<SchedulerConfig> schedulerConfigProvider;
  public final im.c_2<ke.a_2> clockProvider;

  public UploaderFactory(
      im.c_2<Context> contextProvider,
      im.c_2<ie.d_2> eventStoreProvider,
      im.c_2<SchedulerConfig> schedulerConfigProvider,
      im.c_2<ke.a_2> clockProvider) {
    this.contextProvider = contextProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.schedulerConfigProvider = schedulerConfigProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public v_2 get() {
    return newUploader(
            contextProvider.get(),
            eventStoreProvider.get(),
            schedulerConfigProvider.get(),
            clockProvider.get());
  }

  /**
   * provideUploader constructs a new he.c_2 on every call, before ce.e_2.f receives it, so each
   * get starts from a fresh object.
   */
  public static v_2 newUploader(
          Context context, ie.d_2 eventStore, SchedulerConfig config, ke.a_2 clock) {
    return ce.e_2.f(
        SchedulingModule.provideUploader(
                context,
                eventStore,
                config,
                clock));
  }

  public static UploaderFactory create(
      im.c_2<Context> contextProvider,
      im.c_2<ie.d_2> eventStoreProvider,
      im.c_2<SchedulerConfig> schedulerConfigProvider,
      im.c_2<ke.a_2> clockProvider) {
    return new UploaderFactory(
        contextProvider, eventStoreProvider, schedulerConfigProvider, clockProvider);
  }
}
