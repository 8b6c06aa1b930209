/*
 * Stand-in for CircularFloatingActionMenu's SubActionButton: the library is served, but its served
 * version lacks other members the app calls, so the whole menu is replaced here.
 */
package com.oguzdev.circularfloatingactionmenu.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One button of a FloatingActionMenu, holding one content view.
 */
public class SubActionButton extends FrameLayout {

    private SubActionButton(Context context, FrameLayout.LayoutParams layoutParams, Drawable background,
                            View contentView, FrameLayout.LayoutParams contentParams) {
        super(context);
        setLayoutParams(layoutParams);
        setBackground(background);
        addView(contentView, contentParams);
        setClickable(true);
    }

    /**
     * Can build several buttons: each takes the content view set last, and its own copy of the
     * background.
     */
    public static class Builder {

        private Context context;
        private FrameLayout.LayoutParams layoutParams;
        private Drawable background;
        private View contentView;
        private FrameLayout.LayoutParams contentParams;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLayoutParams(FrameLayout.LayoutParams layoutParams) {
            this.layoutParams = layoutParams;
            return this;
        }

        public Builder setBackgroundDrawable(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder setContentView(View contentView, FrameLayout.LayoutParams contentParams) {
            this.contentView = contentView;
            this.contentParams = contentParams;
            return this;
        }

        public SubActionButton build() {
            return new SubActionButton(context, layoutParams, background.getConstantState().newDrawable(),
                    contentView, contentParams);
        }
    }
}
