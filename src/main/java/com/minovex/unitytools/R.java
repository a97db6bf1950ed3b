package com.minovex.unitytools;

public final class R {
  private R() {
  }
}
