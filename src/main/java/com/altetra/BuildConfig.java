package com.altetra;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
