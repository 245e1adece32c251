package org.swift.swiftkit.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Loads the native libraries that Swift code and its Java bindings run on.
 */
public final class SwiftLibraries {

  private SwiftLibraries() {}

  /**
   * Loads the library named {@code libname}, first from {@code java.library.path} and, failing
   * that, from a copy of the platform library file (for example {@code libSwiftJava.so}) found at
   * the root of the class path, e.g. packed into a jar.
   *
   * @throws RuntimeException when neither way loads the library; it carries the failure of the
   *     class path attempt and, as suppressed, that of {@code java.library.path}
   */
  public static void loadLibraryWithFallbacks(String libname) {
    try {
      System.loadLibrary(libname);
      if (CallTraces.TRACE_DOWNCALLS) {
        CallTraces.trace("loaded", libname, "from", "java.library.path");
      }
      return;
    } catch (UnsatisfiedLinkError fromLibraryPath) {
      try {
        loadResourceLibrary(libname);
        if (CallTraces.TRACE_DOWNCALLS) {
          CallTraces.trace("loaded", libname, "from", "class path");
        }
      } catch (RuntimeException | UnsatisfiedLinkError fromClassPath) {
        RuntimeException failure = new RuntimeException(
            "Failed to load " + libname + " from java.library.path and the class path", fromClassPath);
        failure.addSuppressed(fromLibraryPath);
        throw failure;
      }
    }
  }

  /** Copies the library file from the class path to a temporary file and loads that. */
  private static void loadResourceLibrary(String libname) {
    String fileName = System.mapLibraryName(libname);
    try (InputStream in = SwiftLibraries.class.getResourceAsStream("/" + fileName)) {
      if (in == null) {
        throw new RuntimeException("Library '" + libname + "' ('" + fileName + "') is not on the class path");
      }
      File copy = File.createTempFile(libname, fileName);
      copy.deleteOnExit();
      Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
      System.load(copy.getAbsolutePath());
    } catch (IOException e) {
      throw new RuntimeException("Could not copy library '" + libname + "' ('" + fileName + "') from the class path", e);
    }
  }
}
