package org.swift.swiftkit.core;

/**
 * Tracing of calls between Java and Swift, switched on with
 * {@code -Dswiftkit.trace.downcalls=true}. Lines go to standard error.
 */
public final class CallTraces {

  private CallTraces() {}

  public static final boolean TRACE_DOWNCALLS = Boolean.getBoolean("swiftkit.trace.downcalls");

  /** Traces the calling method with the given name/value pairs. */
  public static void trace(Object... args) {
    StackTraceElement caller = new Throwable().getStackTrace()[1];
    System.err.printf("[swiftkit][%s:%d] %s: %s%n",
        caller.getFileName(), caller.getLineNumber(), caller.getMethodName(), join(args));
  }

  /** Traces a call into Swift of {@code function} with the given name/value pairs. */
  public static void traceDowncall(String function, Object... args) {
    StackTraceElement caller = new Throwable().getStackTrace()[1];
    System.err.printf("[swiftkit][%s:%d] downcall %s(%s)%n",
        caller.getFileName(), caller.getLineNumber(), function, join(args));
  }

  private static String join(Object[] args) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < args.length; i++) {
      if (i > 0) sb.append(", ");
      sb.append(args[i]);
    }
    return sb.toString();
  }
}
