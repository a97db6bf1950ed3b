/*
 * Action the dialog runs each time its button is clicked.
 */
package com.minovex.soniclib.pp;

public interface OnAcceptCallback {
    void onAccept();
}
