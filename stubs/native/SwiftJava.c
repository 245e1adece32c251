/*
 * Replacement of the SwiftJava runtime library (libSwiftJava.so), for running the app here.
 *
 * Loaded first by SwiftLibraries.loadLibraryWithFallbacks("SwiftJava"). It carries the bridge
 * through which the OUTboundLib replacement calls into its Java/Kotlin half (see SwiftJava.h).
 */
#include <stdarg.h>

#include "SwiftJava.h"

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
  (void) vm;
  (void) reserved;
  return JNI_VERSION_1_8;
}

/*
 * The class is looked up on each call: FindClass uses the class loader of the class whose native
 * method is running (OUTboundLib), so each Robolectric sandbox finds its own copy.
 */
static jmethodID core_method(JNIEnv *env, const char *name, const char *sig, jclass *cls) {
  *cls = (*env)->FindClass(env, SWIFTJAVA_CORE_CLASS);
  if (*cls == NULL) return NULL;
  jmethodID method = (*env)->GetStaticMethodID(env, *cls, name, sig);
  if (method == NULL) {
    (*env)->DeleteLocalRef(env, *cls);
    *cls = NULL;
  }
  return method;
}

jobject SwiftJava_callObject(JNIEnv *env, const char *name, const char *sig, ...) {
  jclass cls;
  jmethodID method = core_method(env, name, sig, &cls);
  if (method == NULL) return NULL;
  va_list args;
  va_start(args, sig);
  jobject result = (*env)->CallStaticObjectMethodV(env, cls, method, args);
  va_end(args);
  (*env)->DeleteLocalRef(env, cls);
  return result;
}

jint SwiftJava_callInt(JNIEnv *env, const char *name, const char *sig, ...) {
  jclass cls;
  jmethodID method = core_method(env, name, sig, &cls);
  if (method == NULL) return 0;
  va_list args;
  va_start(args, sig);
  jint result = (*env)->CallStaticIntMethodV(env, cls, method, args);
  va_end(args);
  (*env)->DeleteLocalRef(env, cls);
  return result;
}

jboolean SwiftJava_callBoolean(JNIEnv *env, const char *name, const char *sig, ...) {
  jclass cls;
  jmethodID method = core_method(env, name, sig, &cls);
  if (method == NULL) return JNI_FALSE;
  va_list args;
  va_start(args, sig);
  jboolean result = (*env)->CallStaticBooleanMethodV(env, cls, method, args);
  va_end(args);
  (*env)->DeleteLocalRef(env, cls);
  return result;
}
