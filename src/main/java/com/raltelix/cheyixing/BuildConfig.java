package com.raltelix.cheyixing;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
