/*
 * Binds the selected-image row's views into CustomImageSelectSelectedAdapter.ViewHolder and
 * forwards frame taps to its onClick. The frame must be a FrameLayout, because castView throws if
 * it is not. unbind clears the three fields and the listener, and it may run only once.
 */
package com.ElbeRel.VBRecorderScreenRecorder.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ElbeRel.VBRecorderScreenRecorder.R;

public class CustomImageSelectSelectedAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CustomImageSelectSelectedAdapter.ViewHolder target;

  private View frameView;

  @UiThread
  public CustomImageSelectSelectedAdapter$ViewHolder_ViewBinding(
      CustomImageSelectSelectedAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.frame, "field 'frame' and method 'onClick'");
    // Checks the view's type against FrameLayout and throws, naming this field, when it does not
    // match.
    target.frame = Utils.castView(view, R.id.frame, "field 'frame'", FrameLayout.class);
    frameView = view;
    // The debouncing listener drops rapid repeat taps before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view_image_select, "field 'imageView'", ImageView.class);
    target.btnClose = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomImageSelectSelectedAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frame = null;
    target.imageView = null;
    target.btnClose = null;

    // Clearing the listener releases the reference that the anonymous listener holds to the
    // holder.
    frameView.setOnClickListener(null);
    frameView = null;
  }
}
