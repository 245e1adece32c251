package org.swift.swiftkit.core.ref;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadFactory;

/**
 * Runs a cleaning action on a daemon thread once the object it was registered for has become
 * phantom reachable. (java.lang.ref.Cleaner is not available on every Android version the app
 * supports.)
 */
public final class SwiftCleaner implements Runnable {

  private final ReferenceQueue<Object> queue = new ReferenceQueue<>();
  /** Keeps the references reachable until their action has run. */
  private final Set<Cleanable> pending = ConcurrentHashMap.newKeySet();

  private SwiftCleaner() {}

  /** A cleaner whose thread comes from {@code threadFactory} and is started here. */
  public static SwiftCleaner create(ThreadFactory threadFactory) {
    SwiftCleaner cleaner = new SwiftCleaner();
    Thread thread = threadFactory.newThread(cleaner);
    thread.setDaemon(true);
    thread.start();
    return cleaner;
  }

  /**
   * Runs {@code cleaningAction} once {@code resourceHolder} is unreachable. The action must not
   * refer to the holder, or the holder never becomes unreachable.
   */
  public void register(Object resourceHolder, Runnable cleaningAction) {
    Objects.requireNonNull(resourceHolder, "resourceHolder");
    Objects.requireNonNull(cleaningAction, "cleaningAction");
    pending.add(new Cleanable(resourceHolder, queue, cleaningAction));
  }

  @Override
  public void run() {
    while (true) {
      try {
        Cleanable cleanable = (Cleanable) queue.remove();
        pending.remove(cleanable);
        cleanable.action.run();
      } catch (Throwable ignored) {
        // A failing action (or an interrupt) must not stop the cleaning of the others.
      }
    }
  }

  private static final class Cleanable extends PhantomReference<Object> {
    final Runnable action;

    Cleanable(Object referent, ReferenceQueue<Object> queue, Runnable action) {
      super(referent, queue);
      this.action = action;
    }
  }
}
