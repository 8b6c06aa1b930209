/*
 * Stand-in for CircularFloatingActionMenu's FloatingActionButton: the library is served, but its
 * served version lacks the system-overlay members the app calls. Only the system-overlay button is
 * made here.
 */
package com.oguzdev.circularfloatingactionmenu.library;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A round button holding one content view. As a system overlay, build() adds it to the window
 * manager in its own window, and detach() takes it away again.
 */
public class FloatingActionButton extends FrameLayout {

    /**
     * The middle of the screen's right edge.
     */
    public static final int POSITION_RIGHT_CENTER = 3;

    private boolean systemOverlay;

    private FloatingActionButton(Context context, ViewGroup.LayoutParams layoutParams, boolean systemOverlay,
                                 int position, Drawable background, View contentView,
                                 FrameLayout.LayoutParams contentParams) {
        super(context);
        this.systemOverlay = systemOverlay;
        setBackground(background);
        addView(contentView, contentParams);
        setClickable(true);
        setLayoutParams(layoutParams);
        if (systemOverlay) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) layoutParams;
            if (position == POSITION_RIGHT_CENTER) {
                // The window sits at the top left by gravity; x and y move it to the right edge.
                measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                DisplayMetrics metrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(metrics);
                params.x = metrics.widthPixels - getMeasuredWidth();
                params.y = (metrics.heightPixels - getMeasuredHeight()) / 2;
            }
            windowManager.addView(this, params);
        }
    }

    /**
     * Removes the overlay button from the window manager.
     */
    public void detach() {
        if (systemOverlay) {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(this);
        }
    }

    public static class Builder {

        private Context context;
        private boolean systemOverlay;
        private View contentView;
        private FrameLayout.LayoutParams contentParams;
        private Drawable background;
        private int position;
        private ViewGroup.LayoutParams layoutParams;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSystemOverlay(boolean systemOverlay) {
            this.systemOverlay = systemOverlay;
            return this;
        }

        public Builder setContentView(View contentView, FrameLayout.LayoutParams contentParams) {
            this.contentView = contentView;
            this.contentParams = contentParams;
            return this;
        }

        public Builder setBackgroundDrawable(int drawableId) {
            background = context.getResources().getDrawable(drawableId);
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        /**
         * For a system overlay these must be WindowManager.LayoutParams, as from
         * getDefaultSystemWindowParams.
         */
        public Builder setLayoutParams(ViewGroup.LayoutParams layoutParams) {
            this.layoutParams = layoutParams;
            return this;
        }

        public FloatingActionButton build() {
            return new FloatingActionButton(context, layoutParams, systemOverlay, position, background,
                    contentView, contentParams);
        }

        /**
         * A wrap-content overlay window at the top left that takes no key focus.
         */
        public static WindowManager.LayoutParams getDefaultSystemWindowParams(Context context) {
            int type;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            return params;
        }
    }
}
