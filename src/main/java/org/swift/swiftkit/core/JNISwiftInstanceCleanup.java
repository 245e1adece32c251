package org.swift.swiftkit.core;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Cleanup of a {@link JNISwiftInstance}: runs its destroy function exactly once.
 */
final class JNISwiftInstanceCleanup implements SwiftInstanceCleanup {

  private final Runnable destroyFunction;
  private final AtomicBoolean destroyed = new AtomicBoolean();

  JNISwiftInstanceCleanup(Runnable destroyFunction) {
    this.destroyFunction = destroyFunction;
  }

  @Override
  public boolean isDestroyed() {
    return destroyed.get();
  }

  /** Destroys the Swift value; a second run throws instead of freeing the memory twice. */
  @Override
  public void run() {
    if (!destroyed.compareAndSet(false, true)) {
      throw new IllegalStateException("Swift instance already destroyed");
    }
    destroyFunction.run();
  }
}
