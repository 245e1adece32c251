/*
 * Replacement of the Swift core library OUTboundLib (libOUTboundLib.so), for running the app here.
 *
 * It has the 26 JNI entry points that com.britevik.outbound.lib.OUTboundLib binds. The version is
 * answered here; every other call hands its arguments unchanged, through the SwiftJava runtime
 * replacement, to the method of the same name in com.britevik.outbound.stubs.OUTboundCoreStandIn
 * (stubs/java), which computes the answer from the model JSON. Built by build/native.sh.
 */
#include "SwiftJava.h"

#ifndef OUTBOUND_VERSION
#define OUTBOUND_VERSION "dev"
#endif

#if defined(__x86_64__)
#define OUTBOUND_ARCH "x86_64"
#elif defined(__aarch64__)
#define OUTBOUND_ARCH "arm64"
#elif defined(__i386__)
#define OUTBOUND_ARCH "x86"
#elif defined(__arm__)
#define OUTBOUND_ARCH "arm"
#else
#define OUTBOUND_ARCH "unknown"
#endif

#define STRING_SIG "(Ljava/lang/String;)Ljava/lang/String;"

/* A query that takes the model JSON and answers a string. ('$' is mangled as _00024.) */
#define STRING_QUERY(name)                                                                     \
  JNIEXPORT jstring JNICALL Java_com_britevik_outbound_lib_OUTboundLib__00024##name(         \
      JNIEnv *env, jclass cls, jstring json) {                                                 \
    (void) cls;                                                                                \
    return (jstring) SwiftJava_callObject(env, #name, STRING_SIG, json);                       \
  }

/* Itinerary */
STRING_QUERY(itineraryTimeRange)
STRING_QUERY(itineraryDateAndTimeRange)
STRING_QUERY(itineraryStartDate)
STRING_QUERY(itineraryStartDateLong)
STRING_QUERY(itineraryStartShortTime)
STRING_QUERY(itineraryEndShortTime)

JNIEXPORT jboolean JNICALL Java_com_britevik_outbound_lib_OUTboundLib__00024itineraryIsCompleted(
    JNIEnv *env, jclass cls, jstring json, jlong epochMs) {
  (void) cls;
  return SwiftJava_callBoolean(env, "itineraryIsCompleted", "(Ljava/lang/String;J)Z", json, epochMs);
}

/* Trip */
STRING_QUERY(tripDateRange)
STRING_QUERY(tripStartDate)
STRING_QUERY(tripEndDate)

JNIEXPORT jint JNICALL Java_com_britevik_outbound_lib_OUTboundLib__00024tripDaysAway(
    JNIEnv *env, jclass cls, jstring json) {
  (void) cls;
  return SwiftJava_callInt(env, "tripDaysAway", "(Ljava/lang/String;)I", json);
}

STRING_QUERY(tripDuration)

/* Flight */
STRING_QUERY(flightRoute)
STRING_QUERY(flightDisplayName)
STRING_QUERY(flightDepartureDateTime)
STRING_QUERY(flightArrivalDateTime)
STRING_QUERY(flightDateRange)

/* Hotel stay */
STRING_QUERY(hotelStayDateRange)
STRING_QUERY(hotelStayNights)

/* User activity */
STRING_QUERY(userActivityTimeRange)
STRING_QUERY(userActivityStartDateTime)

/* Reminder, announcement */
STRING_QUERY(reminderDate)
STRING_QUERY(announcementDate)

/* Profile: the argument is the attribute kind, e.g. "genderIdentity". */
STRING_QUERY(profileAttributeOptions)

JNIEXPORT jstring JNICALL Java_com_britevik_outbound_lib_OUTboundLib__00024profileAttributeLabel(
    JNIEnv *env, jclass cls, jstring key, jstring value) {
  (void) cls;
  return (jstring) SwiftJava_callObject(env, "profileAttributeLabel",
      "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", key, value);
}

JNIEXPORT jstring JNICALL Java_com_britevik_outbound_lib_OUTboundLib__00024outboundLibVersion(
    JNIEnv *env, jclass cls) {
  (void) cls;
  return (*env)->NewStringUTF(env, "OUTboundLib " OUTBOUND_VERSION " (stand-in, " OUTBOUND_ARCH ")");
}
