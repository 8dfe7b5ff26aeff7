package com.tortanix.recordercall;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
