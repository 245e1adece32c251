/*
 * Exposes native functions from the library named by LIB_NAME as static Java methods. Initializing
 * the class runs the static block, which loads SwiftJava and then LIB_NAME before any method here
 * can run. Each public method passes its arguments unchanged to a private native twin whose name
 * adds a leading dollar sign, and returns that twin's result as is. Most take a single json string
 * and return a string. The completion check also takes a long named epochMs, and the profile
 * attribute methods take plain strings instead.
 */
package com.britevik.outbound.lib;

import org.swift.swiftkit.core.SwiftLibraries;

/**
 * Holds no state and is used only through its static methods.
 */
public final class OUTboundLib {
  /**
   * Base name passed to SwiftLibraries for the second load below. It is package-private, so other
   * classes in this package can read it.
   */
  static final String LIB_NAME = "OUTboundLib";

  static {
    // Runs once, during class initialization, which the JVM completes before the first static
    // method here executes, so every native call comes after both loads were attempted.
    SwiftLibraries.loadLibraryWithFallbacks("SwiftJava");
    SwiftLibraries.loadLibraryWithFallbacks(LIB_NAME);
  }

  /**
   * Forwards to the native twin below. If no native implementation is linked for that twin, the
   * call throws UnsatisfiedLinkError here at first use, not when the class loads. The wrappers
   * that follow use the same pattern.
   */
  public static String itineraryTimeRange(String json) {
    return OUTboundLib.$itineraryTimeRange(json);
  }
  private static native String $itineraryTimeRange(String json);
  
  public static String itineraryDateAndTimeRange(String json) {
    return OUTboundLib.$itineraryDateAndTimeRange(json);
  }
  private static native String $itineraryDateAndTimeRange(String json);
  
  public static String itineraryStartDate(String json) {
    return OUTboundLib.$itineraryStartDate(json);
  }
  private static native String $itineraryStartDate(String json);
  
  public static String itineraryStartDateLong(String json) {
    return OUTboundLib.$itineraryStartDateLong(json);
  }
  private static native String $itineraryStartDateLong(String json);
  
  public static String itineraryStartShortTime(String json) {
    return OUTboundLib.$itineraryStartShortTime(json);
  }
  private static native String $itineraryStartShortTime(String json);
  
  public static String itineraryEndShortTime(String json) {
    return OUTboundLib.$itineraryEndShortTime(json);
  }
  private static native String $itineraryEndShortTime(String json);
  
  /**
   * The time comes from the caller and is passed through with the json, so the caller chooses
   * which moment to test against; for example, System.currentTimeMillis() tests against now.
   */
  public static boolean itineraryIsCompleted(String json, long epochMs) {
    return OUTboundLib.$itineraryIsCompleted(json, epochMs);
  }
  private static native boolean $itineraryIsCompleted(String json, long epochMs);
  
  public static String tripDateRange(String json) {
    return OUTboundLib.$tripDateRange(json);
  }
  private static native String $tripDateRange(String json);
  
  public static String tripStartDate(String json) {
    return OUTboundLib.$tripStartDate(json);
  }
  private static native String $tripStartDate(String json);
  
  public static String tripEndDate(String json) {
    return OUTboundLib.$tripEndDate(json);
  }
  private static native String $tripEndDate(String json);
  
  /**
   * Unlike the string wrappers, this result is a primitive int, so it can never be null.
   */
  public static int tripDaysAway(String json) {
    return OUTboundLib.$tripDaysAway(json);
  }
  private static native int $tripDaysAway(String json);
  
  public static String tripDuration(String json) {
    return OUTboundLib.$tripDuration(json);
  }
  private static native String $tripDuration(String json);
  
  public static String flightRoute(String json) {
    return OUTboundLib.$flightRoute(json);
  }
  private static native String $flightRoute(String json);
  
  public static String flightDisplayName(String json) {
    return OUTboundLib.$flightDisplayName(json);
  }
  private static native String $flightDisplayName(String json);
  
  public static String flightDepartureDateTime(String json) {
    return OUTboundLib.$flightDepartureDateTime(json);
  }
  private static native String $flightDepartureDateTime(String json);
  
  public static String flightArrivalDateTime(String json) {
    return OUTboundLib.$flightArrivalDateTime(json);
  }
  private static native String $flightArrivalDateTime(String json);
  
  public static String flightDateRange(String json) {
    return OUTboundLib.$flightDateRange(json);
  }
  private static native String $flightDateRange(String json);
  
  public static String hotelStayDateRange(String json) {
    return OUTboundLib.$hotelStayDateRange(json);
  }
  private static native String $hotelStayDateRange(String json);
  
  public static String hotelStayNights(String json) {
    return OUTboundLib.$hotelStayNights(json);
  }
  private static native String $hotelStayNights(String json);
  
  public static String userActivityTimeRange(String json) {
    return OUTboundLib.$userActivityTimeRange(json);
  }
  private static native String $userActivityTimeRange(String json);
  
  public static String userActivityStartDateTime(String json) {
    return OUTboundLib.$userActivityStartDateTime(json);
  }
  private static native String $userActivityStartDateTime(String json);
  
  public static String reminderDate(String json) {
    return OUTboundLib.$reminderDate(json);
  }
  private static native String $reminderDate(String json);
  
  public static String announcementDate(String json) {
    return OUTboundLib.$announcementDate(json);
  }
  private static native String $announcementDate(String json);
  
  public static String profileAttributeOptions(String kind) {
    return OUTboundLib.$profileAttributeOptions(kind);
  }
  private static native String $profileAttributeOptions(String kind);
  
  public static String profileAttributeLabel(String key, String value) {
    return OUTboundLib.$profileAttributeLabel(key, value);
  }
  private static native String $profileAttributeLabel(String key, String value);
  
  /**
   * Takes no input, so calling it tests only class initialization and the native link for this one
   * symbol.
   */
  public static String outboundLibVersion() {
    return OUTboundLib.$outboundLibVersion();
  }
  private static native String $outboundLibVersion();
  }
