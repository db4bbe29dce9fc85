// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), not served by any registry;
// written from this app's callers.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A left menu laid over the activity's content. It starts hidden; toggle() shows and hides it.
 * While it is shown, a tap on the strip of content left visible closes it.
 */
public class SlidingMenu extends RelativeLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_WINDOW = 0;

    private int behindOffset;

    public SlidingMenu(Context context) {
        super(context);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    // The menu always slides in from the left, and shadow and fade are only looks: nothing to keep.
    public void setMode(int mode) {
    }

    /**
     * Ignores the touch mode, so no swipe ever opens the menu here; in the SlidingMenu library the
     * mode decides where a swipe drags it open.
     */
    public void setTouchModeAbove(int mode) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setFadeDegree(float degree) {
    }

    /** Width of the content left visible beside the open menu. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    /** Adds this view over the activity's content, so the activity's findViewById finds the menu items. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        removeAllViews();
        View menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        // Taps inside the menu must not reach the closing listener above.
        menu.setClickable(true);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.rightMargin = behindOffset;
        addView(menu, params);
    }

    public void toggle() {
        // Shows or hides the menu at once, where the library slides it in and out with an
        // animation.
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }
}
