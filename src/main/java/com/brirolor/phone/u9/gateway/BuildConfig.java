package com.brirolor.phone.u9.gateway;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
