/*
 * Stand-in for XPopup's PopupAnimation (XPopup is served only by JitPack): how a popup without a
 * custom animator comes in and goes out.
 */
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    // grows from the middle while fading in
    ScaleAlphaFromCenter,
    // slides up from below while fading in
    ScrollAlphaFromBottom
}
