package com.lorlelin.apklogin;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final Boolean devTest = false;
  public static final String APPLICATION_ID = "com.example.gameapp";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 10013;
  public static final String VERSION_NAME = "1.0.13";
  public static final String mainPageUrl = "https://links.example/main";
  public static final String liveChatUrl = "https://links.example/livechat";
  public static final String pgSoftUrl = "/index.html?bet_type=1&operator_token=";
  public static final String pragmaticPlayUrl = "/gs2c/html5Game.do?jackpotid=0&gname=";
}
