/*
 * Replacement of the SwiftJava runtime library (libSwiftJava.so), for running the app here.
 *
 * The Swift core it normally carries cannot be had, so this runtime hands each call of the
 * OUTboundLib replacement (OUTboundLib.c) on to the Java/Kotlin side of the replacement,
 * com.britevik.outbound.stubs.OUTboundCoreStandIn (stubs/java), which computes the answer.
 */
#ifndef SWIFTJAVA_H
#define SWIFTJAVA_H

#include <jni.h>

/* Binary name of the class whose static methods compute the answers. */
#define SWIFTJAVA_CORE_CLASS "com/britevik/outbound/stubs/OUTboundCoreStandIn"

/*
 * Call the static method `name` with JNI signature `sig` of SWIFTJAVA_CORE_CLASS. On failure
 * (class or method missing, or the method threw) a Java exception is pending and the result is
 * 0/NULL; it is thrown in Java when the native method returns.
 */
jobject SwiftJava_callObject(JNIEnv *env, const char *name, const char *sig, ...);
jint SwiftJava_callInt(JNIEnv *env, const char *name, const char *sig, ...);
jboolean SwiftJava_callBoolean(JNIEnv *env, const char *name, const char *sig, ...);

#endif
