/*
 * Stand-in for CircularFloatingActionMenu's FloatingActionMenu: the library is served, but its served
 * version lacks the system-overlay members the app calls (Builder(Context, boolean), setEndAngle,
 * overlayContainer). Only the system-overlay menu is made here, and it opens and closes without
 * animation.
 */
package com.oguzdev.circularfloatingactionmenu.library;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Sub-action views on an arc around a system-overlay FloatingActionButton. A click on that button
 * opens or closes the menu. While open, overlayContainer fills the screen in its own overlay window
 * and holds the sub-action views; a tap on it reaches its OnClickListener, if the caller sets one.
 */
public class FloatingActionMenu {

    public FrameLayout overlayContainer;

    private Context context;
    private View mainActionView;
    private int startAngle;
    private int endAngle;
    private int radius;
    private ArrayList<SubActionItem> subActionItems;
    private boolean open;
    private MenuStateChangeListener stateChangeListener;

    private FloatingActionMenu(Context context, View mainActionView, int startAngle, int endAngle, int radius,
                               ArrayList<SubActionItem> subActionItems, boolean systemOverlay) {
        this.context = context;
        this.mainActionView = mainActionView;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.radius = radius;
        this.subActionItems = subActionItems;
        if (systemOverlay) {
            overlayContainer = new FrameLayout(context);
        }
        mainActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (open) {
                    close(true);
                } else {
                    open(true);
                }
            }
        });
    }

    /**
     * Lays the sub-action views evenly from startAngle to endAngle (both included; 0 degrees points
     * right, 90 down) at radius from the main button's centre, shows them, then tells the listener.
     * The animated flag is ignored.
     */
    public void open(boolean animated) {
        WindowManager.LayoutParams buttonParams = (WindowManager.LayoutParams) mainActionView.getLayoutParams();
        int centerX = buttonParams.x + mainActionView.getMeasuredWidth() / 2;
        int centerY = buttonParams.y + mainActionView.getMeasuredHeight() / 2;
        int count = subActionItems.size();
        for (int i = 0; i < count; i++) {
            SubActionItem item = subActionItems.get(i);
            double angle = startAngle;
            if (count > 1) {
                angle = startAngle + (endAngle - startAngle) * i / (double) (count - 1);
            }
            int x = centerX + (int) Math.round(radius * Math.cos(Math.toRadians(angle))) - item.width / 2;
            int y = centerY + (int) Math.round(radius * Math.sin(Math.toRadians(angle))) - item.height / 2;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(item.width, item.height, Gravity.TOP | Gravity.LEFT);
            params.setMargins(x, y, 0, 0);
            overlayContainer.addView(item.view, params);
        }
        WindowManager.LayoutParams containerParams = FloatingActionButton.Builder.getDefaultSystemWindowParams(context);
        containerParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        containerParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindowManager().addView(overlayContainer, containerParams);
        open = true;
        if (stateChangeListener != null) {
            stateChangeListener.onMenuOpened(this);
        }
    }

    /**
     * Takes the sub-action views and the container away, then tells the listener. The animated flag
     * is ignored.
     */
    public void close(boolean animated) {
        for (int i = 0; i < subActionItems.size(); i++) {
            overlayContainer.removeView(subActionItems.get(i).view);
        }
        getWindowManager().removeView(overlayContainer);
        open = false;
        if (stateChangeListener != null) {
            stateChangeListener.onMenuClosed(this);
        }
    }

    public boolean isOpen() {
        return open;
    }

    public void setStateChangeListener(MenuStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    private WindowManager getWindowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private static class SubActionItem {
        View view;
        int width;
        int height;

        SubActionItem(View view, int width, int height) {
            this.view = view;
            this.width = width;
            this.height = height;
        }
    }

    public interface MenuStateChangeListener {
        void onMenuOpened(FloatingActionMenu menu);

        void onMenuClosed(FloatingActionMenu menu);
    }

    public static class Builder {

        private Context context;
        private boolean systemOverlay;
        private View mainActionView;
        private int startAngle;
        private int endAngle;
        private int radius;
        private ArrayList<SubActionItem> subActionItems = new ArrayList<SubActionItem>();

        public Builder(Context context, boolean systemOverlay) {
            this.context = context;
            this.systemOverlay = systemOverlay;
        }

        public Builder addSubActionView(View subActionView, int width, int height) {
            subActionItems.add(new SubActionItem(subActionView, width, height));
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder setStartAngle(int startAngle) {
            this.startAngle = startAngle;
            return this;
        }

        public Builder setEndAngle(int endAngle) {
            this.endAngle = endAngle;
            return this;
        }

        /**
         * The main button: a system-overlay FloatingActionButton.
         */
        public Builder attachTo(View mainActionView) {
            this.mainActionView = mainActionView;
            return this;
        }

        public FloatingActionMenu build() {
            return new FloatingActionMenu(context, mainActionView, startAngle, endAngle, radius,
                    subActionItems, systemOverlay);
        }
    }
}
