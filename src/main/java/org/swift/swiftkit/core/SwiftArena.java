package org.swift.swiftkit.core;

/**
 * Owns the Swift memory behind the Java wrappers registered with it and destroys each Swift value
 * when the arena decides it is no longer needed.
 */
public interface SwiftArena {

  /** Hands the memory of {@code instance} to this arena. */
  void register(SwiftInstance instance);
}
