package com.minovex.abtest;

public final class R {
  private R() {}

  public static final class bool {
    private bool() {}

    public static int is_tablet = 2131034120;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131951654;
  }
}
