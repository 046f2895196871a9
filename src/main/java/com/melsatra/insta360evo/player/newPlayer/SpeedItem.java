package com.melsatra.insta360evo.player.newPlayer;

import java.util.Locale;

/**
 * One choice of the speed list in the player's edit panel: a playback speed, as the person sees it
 * (already divided by the work's speed factor), for example 0.25 or 4.
 */
public class SpeedItem {

    private float mValue;

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        mValue = value;
    }

    /** The speed as shown, without needless decimals: "0.25x", "0.5x", "2x", "256x". */
    public String getText() {
        if (mValue == (long) mValue) {
            return String.format(Locale.US, "%dx", (long) mValue);
        }
        String text = String.format(Locale.US, "%.2f", mValue);
        // Trailing zeros go: "0.50" becomes "0.5".
        while (text.endsWith("0")) {
            text = text.substring(0, text.length() - 1);
        }
        return text + "x";
    }

    @Override
    public String toString() {
        return getText();
    }
}
