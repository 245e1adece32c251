package org.swift.swiftkit.core;

/**
 * Provides the cleanup operations that will be invoked by the garbage collector when
 * the associated {@link SwiftInstance} instance becomes unreachable.
 *
 */
public interface SwiftInstanceCleanup extends Runnable {

  /**
   * Checks if the Swift instance this cleanup is associated with has been destroyed.
   *
   * @return {@code true} if the value has been destroyed
   * @apiNote This operation must be thread-safe
   */
  boolean isDestroyed();

}
