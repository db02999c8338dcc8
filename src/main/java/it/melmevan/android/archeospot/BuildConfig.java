package it.melmevan.android.archeospot;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
