/*
 * Stand-in for the tips library's SpotlightConfig, which no package registry serves.
 * Written from the app's calls alone (TipsManager): it holds the two settings the app makes.
 */
package com.wooplr.spotlight;

public class SpotlightConfig {

    private boolean dismissOnTouch;
    private int lineAndArcColor;

    public void setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
    }

    public void setLineAndArcColor(int lineAndArcColor) {
        this.lineAndArcColor = lineAndArcColor;
    }
}
