package org.swift.swiftkit.core;

import java.util.Optional;

/**
 * Expresses the ability of a {@link JNISwiftInstance} to be downcast into
 * a different JNISwiftInstance using {@code swift_dynamicCast}.
 * <p>
 * Note that downcasting is only possible if the most specific underlying swift
 * type is represented by the downcast destination type. This means that the
 * runtime check will be performed using the actual Swift type, not the declared Java type.
 *
 *
 * For example, given the Swift type {@code open class Derived: Base} and the following filled in Java types:
 * <pre>
 * {@code
 * Base base = makeDerived();
 * Derived derived = base.as(Derived.class, arena);
 * }
 * </pre>
 * <p>
 * In this example, {@code derived} is guaranteed to be of an instance of the Java {@code Derived} type,
 * i.e. the actual Swift type dynamic cast check will be performed for the memory underlying the {@code base} variable.
 * <p>
 * The result of this downcast is explicitly expressed in the result type being an {@link Optional}.
 */
public interface SwiftDowncastable {

  /**
   * Downcast this instance as the given target Java class representing a Swift type.
   * The returned result is optional, so we can express a failed cast in the return.
   * <p>
   * The {@code T} type parameter refers to the target Java type that we want to cast this value into.
   *
   * @param targetJavaType the Java type that models the Swift type we want to cast into; it MUST also implement
   *                       {@link JNISwiftInstance} to be useful for swift downcasting
   * @param arena          in which to create the new instance if the downcast is successful
   * @param <T>            the target java type that must be a {@code JNISwiftInstance}
   * @return an empty result if the downcast failed, or an instance of {@code T} if the downcast is successful.
   */
  @SuppressWarnings("unchecked")
  default <T extends JNISwiftInstance> Optional<T> as(Class<T> targetJavaType, SwiftArena arena) {
    // A receiver that is not a JNISwiftInstance has no type metadata to cast from, so it yields an
    // empty result instead of throwing.
    if (!(this instanceof JNISwiftInstance jniSwiftInstance)) {
      return Optional.empty();
    }

    try {
      // getDeclaredMethod only looks on targetJavaType itself, not its superclasses. invoke(null)
      // requires the method to be static. setAccessible lets a non-public accessor be called.
      var method = targetJavaType.getDeclaredMethod("$typeMetadataAddressDowncall");
      method.setAccessible(true);
      long targetTypeMetadataAddress = (long) method.invoke(null);

      long targetMemoryAddress = SwiftObjects.dynamicCast(
              jniSwiftInstance.$memoryAddress(),
              jniSwiftInstance.$typeMetadataAddress(),
              targetTypeMetadataAddress);

      // dynamicCast returns zero when the runtime type of the Swift value is not the target type.
      if (targetMemoryAddress == 0) {
        return Optional.empty();
      }

      // getMethod only finds a public method, either declared or inherited.
      var wrapMemoryAddressMethod =
        targetJavaType.getMethod("wrapMemoryAddressUnsafe", long.class, SwiftArena.class);
      // The new wrapper is created in the given arena, which takes over its cleanup.
      var instance = wrapMemoryAddressMethod.invoke(null, targetMemoryAddress, arena);

      // A ClassCastException from a wrapper of the wrong type is not a
      // ReflectiveOperationException, so it propagates. Exceptions thrown inside the invoked
      // methods arrive as InvocationTargetException and become an empty result.
      return Optional.of(targetJavaType.cast(instance));

    } catch (ReflectiveOperationException e) {
      // reflection failed, either not a jni generated type or something else went wrong
      return Optional.empty();
    }
  }

  /**
   * @see #as(Class, SwiftArena)
   */
  default <T extends JNISwiftInstance> Optional<T> as(Class<T> targetJavaType) {
    // Uses the shared automatic arena, so the result is cleaned up once it becomes unreachable.
    return as(targetJavaType, SwiftMemoryManagement.DEFAULT_SWIFT_JAVA_AUTO_ARENA);
  }
}
