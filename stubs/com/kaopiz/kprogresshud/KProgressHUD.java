/*
 * Stand-in for the KProgressHUD library, which no registry here serves: the app only builds a HUD and never
 * shows it, so this keeps the builder calls and draws nothing.
 */
package com.kaopiz.kprogresshud;

import android.content.Context;

public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD();
    }

    /**
     * These setters drop their arguments, which the library's HUD keeps.
     */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        return this;
    }

    public KProgressHUD setAnimationSpeed(int speed) {
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        return this;
    }
}
