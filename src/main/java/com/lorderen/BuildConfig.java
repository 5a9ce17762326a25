package com.lorderen;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "test.webview.wordpress.webapp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "6.1.0";
  public static final String GEMINI_API_KEY = "MY_GEMINI_API_KEY";
  public static final String TRIAL_ADMIN_TOKEN = "TRIAL_ADMIN_TOKEN_PLACEHOLDER";
  public static final String TRIAL_ADMIN_URL = "https://webapp.example/wp-json/trial-test/v1";
  public static final boolean TRIAL_BUILD = true;
  public static final int TRIAL_MINUTES = 15;
  public static final String TRIAL_PHONE = "05550000000";
  public static final String TRIAL_SHOP_URL = "https://webapp.example/shop/webview/";
  public static final String TRIAL_WEB_URL = "https://webapp.example/web2app";
}
