package com.zalrorel.winkchat;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalrorel.winkchat.store2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 120;
  public static final String VERSION_NAME = "1.0.7";
  public static final String MESSAGE = "I am the base apk";
  public static final String PLATFORM = "all";
  public static final String BUILD_TIME = "01-22 20:07:02";
  public static final String[] ALL_ENV = new String[]{"线上|https://api.service.example/|tcp.service.example|4460","中国区加速|https://api2.service.example/|tcp2.service.example|4460","张三|https://192.168.3.28:4360/|192.168.3.28|4460","李四(默认)|https://192.168.3.30:4360/|192.168.3.30|4460"};
  public static final String HTTP_URL = "https://api.service.example/";
  public static final String TCP_URL = "tcp.service.example";
  public static final int TCP_PORT = 4460;
  public static final String WX_APP_ID = "YOUR_WX_APP_ID";
  public static final String ONLINE_ADDRESS = "https://api.service.example/";
}
