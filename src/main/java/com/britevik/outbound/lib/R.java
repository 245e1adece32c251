package com.britevik.outbound.lib;

public final class R {
  private R() {}
}
