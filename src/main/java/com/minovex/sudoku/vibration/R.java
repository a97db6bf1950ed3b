package com.minovex.sudoku.vibration;

public final class R {
  private R() {
  }
}
