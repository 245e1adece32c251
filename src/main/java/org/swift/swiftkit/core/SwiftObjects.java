package org.swift.swiftkit.core;

/**
 * Provides generic operations on Swift objects.
 */
public class SwiftObjects {

  /** Throws if memory address is zero. */
  public static void requireNonZero(long memoryAddress, String message) {
    // Zero is the only value rejected. Any non-zero address passes, even if it is stale.
    if (memoryAddress == 0) {
      // For example, requireNonZero(0, "self") throws with the message "'self' must not be zero!".
      throw new IllegalArgumentException(String.format("'%s' must not be zero!", message));
    }
  }

  /**
   * Destroys the underlying Swift object, this will effectively deallocate
   * the backing memory and re-using this memory address results in undefined behavior!
   *
   * @implNote This method implies memory danger, use with caution
   */
  public static native void destroy(long self, long selfType);

  /**
   * Implements Swift's equatable hashing.
   *
   * @return the platform specific hash code.
   */
  public static native int hashCode(long self, long selfType);

  /**
   * Implements Swift's equatable protocol.
   *
   * @return return {@code true} if the memory addresses are equal or the provided {@code Java object}
   * is an instance of Swift, the type metadata are equals and the Swift equals operator returns equals.
   * Else, it returns {@code false}
   */
  public static native boolean equals(long self, long selfType, long otherMemoryAddress, long otherType);

  /**
   * Gets the Swift type description.
   *
   * @param selfType the tye that queried
   * @return the type name as String
   */
  public static native String typeDescription(long selfType);

  /**
   * Returns the Swift string description of a Swift instance.
   *
   * @param self     the memory address of the Swift instance
   * @param selfType the type metadata of the Swift instance
   * @return the Swift string description of the Swift instance
   */
  public static native String toString(long self, long selfType);

  /**
   * Returns the Swift debug description of a Swift instance.
   *
   * @param self     the memory address of the Swift instance
   * @param selfType the type metadata of the Swift instance
   * @return the Swift debug description of the Swift instance
   */
  public static native String toDebugString(long self, long selfType);

  /**
   * Retrives an integer value associated with the enumeration
   * case of an value type that has multiple cases.
   *
   * @param self     the memory address of the Swift instance
   * @param selfType the type metadata of the Swift instance
   * @return tag index of the given enum value
   */
  public static native int getRawDiscriminator(long self, long selfType);

  /**
   * Provides a dynamic cast mechanism, which can be used to perform dynamic downcasts
   * of native Swift types (e.g. if a function returns an {@code Any} type). Such types can only be
   * "downcast" by jextracted Swift types, since the user will have to provide a type metadata
   * of the corresponding type.
   * <p>
   * The self type metadata type check is definitive and we rely on swift runtime to
   * perform the actual type checking.
   * <p>
   * Although not strictly necessary for the memory safety of the JVM this is an unrecoverable swift runtime error
   * if we pass a not valid type type metadata type.
   *
   * @param self       The memory address of the Swift object.
   * @param selfType   The Swift metadata pointer corresponding to the Swift object.
   * @param targetType The Swift metadata pointer to cast to.
   * @return ZERO if the dynamic call was not valid; something else when it is valid
   */
  public static native long dynamicCast(long self, long selfType, long targetType);

}
