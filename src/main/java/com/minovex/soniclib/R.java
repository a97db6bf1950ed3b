package com.minovex.soniclib;

public final class R {
  private R() {}

  public static final class color {
    public static int colorAccent=0x7f060069;
    public static int colorPrimary=0x7f06006a;
    public static int colorPrimaryDark=0x7f06006b;
    public static int color_btn_text=0x7f06006c;

    private color() {}
  }

  public static final class dimen {
    public static int pp_dialog_content_size=0x7f0708a4;
    public static int pp_dialog_padding_side=0x7f0708a5;

    private dimen() {}
  }

  public static final class drawable {
    public static int bg_dc_play_btn=0x7f0800bd;
    public static int bg_icon_ripple=0x7f0800be;
    public static int ic_back=0x7f08024a;
    public static int ic_feedback_add_img=0x7f080255;
    public static int ic_feedback_delete_img=0x7f080256;
    public static int launch_decoration_bg03=0x7f080278;
    public static int launch_logo02=0x7f080279;
    public static int logo_h=0x7f08027b;
    public static int logo_xh=0x7f08027c;

    private drawable() {}
  }

  public static final class id {
    public static int buttonImage=0x7f0a0c12;
    public static int buttonText=0x7f0a0c13;
    public static int content=0x7f0a0c14;
    public static int refresh=0x7f0a054f;
    public static int title_item=0x7f0a05ea;
    public static int web_root=0x7f0a063b;

    private id() {}
  }

  public static final class layout {
    public static int activity_webview=0x7f0d0024;
    public static int pp_dialog=0x7f0d0c12;

    private layout() {}
  }

  public static final class string {
    public static int test_str=0x7f13025d;

    private string() {}
  }

  public static final class style {
    public static int AppTheme=0x7f14000c;
    public static int MatchActivity=0x7f140167;
    public static int PP=0x7f140198;
    public static int Theme_Splash=0x7f14033c;
    public static int Theme_Vita=0x7f14033d;

    private style() {}
  }
}
