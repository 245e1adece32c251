package org.swift.swiftkit.core;

/**
 * Shared arenas.
 */
public final class SwiftMemoryManagement {

  private SwiftMemoryManagement() {}

  /** Destroys each registered Swift value once its Java wrapper becomes unreachable. */
  public static final SwiftArena DEFAULT_SWIFT_JAVA_AUTO_ARENA =
      new AutoSwiftMemorySession(r -> new Thread(r, "AutoSwiftArenaCleanerThread"));
}
