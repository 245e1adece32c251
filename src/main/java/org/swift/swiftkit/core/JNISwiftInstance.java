/*
 * Default cleanup for JNI-backed Swift instances. The destroy function reads the memory and type
 * metadata addresses when it is created, and the cleanup wraps that function.
 */
package org.swift.swiftkit.core;

public interface JNISwiftInstance extends SwiftInstance {

  /** Type metadata address for the corresponding Swift type. */
  long $typeMetadataAddress();

  @SuppressWarnings("removal")
  @Override
  default Runnable $createDestroyFunction() {
    var memoryAddress = $memoryAddress();
    var typeMetadataAddress = $typeMetadataAddress();

    if (CallTraces.TRACE_DOWNCALLS) {
      CallTraces.trace(
          "this", this,
          "self", memoryAddress,
          "selfType", SwiftObjects.typeDescription(typeMetadataAddress));
    }

    // The lambda uses only the two captured longs and never this, so holding the returned Runnable
    // does not keep the Java object reachable.
    return () -> {
      if (CallTraces.TRACE_DOWNCALLS) {
        CallTraces.traceDowncall(
            "SwiftObjects.destroy",
            "self", memoryAddress,
            "selfType", SwiftObjects.typeDescription(typeMetadataAddress));
      }

      SwiftObjects.destroy(memoryAddress, typeMetadataAddress);
    };
  }

  @Override
  default SwiftInstanceCleanup $createCleanup() {
    return new JNISwiftInstanceCleanup($createDestroyFunction());
  }
}
