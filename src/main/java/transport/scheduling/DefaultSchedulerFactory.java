/*
 * Builds DefaultScheduler instances from five providers. The constructor and create only store the
 * providers. get fetches one value from each provider and passes them to newInstance, which calls
 * the DefaultScheduler constructor. Because get reads the providers on every call, each call
 * yields a new DefaultScheduler.
 */
package transport.scheduling;

import ce.a_2;

import he.v_2;

import java.util.concurrent.Executor;

@a_2
@ce.f_2
@ce.g_2
public final class DefaultSchedulerFactory implements ce.c_2<DefaultScheduler> {
  public final im.c_2<Executor> executorProvider;
  public final im.c_2<ae.d_2> backendRegistryProvider;
  public final im.c_2<v_2> jobSchedulerProvider;
  public final im.c_2<ie.d_2> eventStoreProvider;
  public final im.c_2<je.a_2> guardProvider;

  public DefaultSchedulerFactory(
      im.c_2<Executor> executorProvider,
      im.c_2<ae.d_2> backendRegistryProvider,
      im.c_2<v_2> jobSchedulerProvider,
      im.c_2<ie.d_2> eventStoreProvider,
      im.c_2<je.a_2> guardProvider) {
    this.executorProvider = executorProvider;
    this.backendRegistryProvider = backendRegistryProvider;
    this.jobSchedulerProvider = jobSchedulerProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.guardProvider = guardProvider;
  }

  @Override
  public DefaultScheduler get() {
    return newInstance(
            executorProvider.get(),
            backendRegistryProvider.get(),
            jobSchedulerProvider.get(),
            eventStoreProvider.get(),
            guardProvider.get());
  }

  /**
   * Equivalent to the constructor: it makes no calls on the providers, so they are read only once
   * get runs.
   */
  public static DefaultSchedulerFactory create(
      im.c_2<Executor> executorProvider,
      im.c_2<ae.d_2> backendRegistryProvider,
      im.c_2<v_2> jobSchedulerProvider,
      im.c_2<ie.d_2> eventStoreProvider,
      im.c_2<je.a_2> guardProvider) {
    return new DefaultSchedulerFactory(
        executorProvider,
        backendRegistryProvider,
        jobSchedulerProvider,
        eventStoreProvider,
        guardProvider);
  }

  /**
   * Usable without any providers; the workScheduler argument fills the constructor's jobScheduler
   * slot.
   */
  public static DefaultScheduler newInstance(
          Executor executor,
          ae.d_2 backendRegistry,
          v_2 workScheduler,
          ie.d_2 eventStore,
          je.a_2 guard) {
    return new DefaultScheduler(
            executor,
            backendRegistry,
            workScheduler,
            eventStore,
            guard);
  }
}
