/*
 * An arena with no explicit close. Each registered instance's cleanup is handed to one
 * SwiftCleaner, built from the given thread factory, so release follows garbage collection rather
 * than a scope.
 */
package org.swift.swiftkit.core;

import java.util.Objects;
import java.util.concurrent.ThreadFactory;

import org.swift.swiftkit.core.ref.SwiftCleaner;

final class AutoSwiftMemorySession implements SwiftArena {

  private final SwiftCleaner swiftCleaner;

  public AutoSwiftMemorySession(ThreadFactory cleanerThreadFactory) {
    this.swiftCleaner = SwiftCleaner.create(cleanerThreadFactory);
  }

  /** Registers the instance's cleanup to run once the instance becomes unreachable. */
  @Override
  public void register(SwiftInstance swiftInstance) {
    // The null check runs before $cleanup is called, so a null argument fails with the message
    // "value".
    Objects.requireNonNull(swiftInstance, "value");
    SwiftInstanceCleanup cleanup = swiftInstance.$cleanup();
    this.swiftCleaner.register(swiftInstance, cleanup);
  }
}
