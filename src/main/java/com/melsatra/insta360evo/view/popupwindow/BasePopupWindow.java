package com.melsatra.insta360evo.view.popupwindow;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

/**
 * A full-width strip shown over the capture screen or a player, in an android.widget.PopupWindow.
 * It inflates its own content with the application context, so it needs no Context from its
 * caller. By default it closes on a touch outside it; doNotDisappearWhenTouchOutside keeps it
 * open, and touches outside then reach the screen below, so the caller closes it with dismiss.
 *
 * The strip holds its PopupWindow instead of extending it: the platform the app compiles against
 * (Robolectric's android-all) also has PopupWindow's hidden showAtLocation(IBinder, ...), which
 * makes a call with findViewById's generic result, as the capture screen makes, ambiguous.
 */
public abstract class BasePopupWindow {

    private final PopupWindow mPopupWindow;

    protected BasePopupWindow(int layoutResId) {
        View contentView = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(layoutResId, null);
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is needed for the outside touch to be seen and the popup to close.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
    }

    /**
     * Keeps the popup open on a touch outside it. The popup no longer takes the focus either, so
     * the screen below keeps receiving touches and keys while it shows.
     */
    public void doNotDisappearWhenTouchOutside() {
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(false);
    }

    /**
     * As PopupWindow.showAtLocation: x and y are offsets from the edges that gravity names, in the
     * window of parent.
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public View getContentView() {
        return mPopupWindow.getContentView();
    }

    protected View findViewById(int id) {
        return getContentView().findViewById(id);
    }
}
