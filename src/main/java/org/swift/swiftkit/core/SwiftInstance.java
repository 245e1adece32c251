package org.swift.swiftkit.core;

/**
 * A Java object that wraps a Swift object or value living in Swift memory.
 */
public interface SwiftInstance {

  /**
   * Address of the Swift {@code self}. The address stays valid only while the Swift side keeps the
   * value alive.
   */
  long $memoryAddress();

  /** The action that destroys the Swift value. It must not capture {@code this}. */
  Runnable $createDestroyFunction();

  /** A new cleanup that runs {@link #$createDestroyFunction()}'s action once. */
  SwiftInstanceCleanup $createCleanup();

  /** The cleanup an arena registers for this instance. */
  default SwiftInstanceCleanup $cleanup() {
    return $createCleanup();
  }
}
