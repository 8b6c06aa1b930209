/*
 * Binds the grid row's views into CustomImageSelectAdapter.ViewHolder and routes taps on the frame
 * to the holder's onClick. The constructor fills the holder's fields and attaches the click
 * listener. unbind later clears the fields and detaches the listener, and it may run only once per
 * binding.
 */
package com.ElbeRel.VBRecorderScreenRecorder.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ElbeRel.VBRecorderScreenRecorder.R;

public class CustomImageSelectAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder receiving the views; null after unbind, which is how a second unbind is detected.
   */
  private CustomImageSelectAdapter.ViewHolder target;

  /**
   * Kept separately so unbind can detach the click listener after the holder's field is cleared.
   */
  private View frameView;

  @UiThread
  public CustomImageSelectAdapter$ViewHolder_ViewBinding(CustomImageSelectAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException naming this description if the row layout lacks R.id.frame.
    view = Utils.findRequiredView(source, R.id.frame, "field 'frame' and method 'onClick'");
    target.frame = view;
    frameView = view;
    // The debouncing listener suppresses rapid repeated taps before they reach the holder's
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view_image_select, "field 'imageView'", ImageView.class);
    target.viewAlpha = Utils.findRequiredView(source, R.id.view_alpha, "field 'viewAlpha'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomImageSelectAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frame = null;
    target.imageView = null;
    target.viewAlpha = null;

    // Detaching the listener stops the anonymous listener from keeping the holder reachable.
    frameView.setOnClickListener(null);
    frameView = null;
  }
}
