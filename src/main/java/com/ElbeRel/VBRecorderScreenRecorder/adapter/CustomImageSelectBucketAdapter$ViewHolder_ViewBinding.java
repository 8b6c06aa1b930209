/*
 * Binds the folder row's views into CustomImageSelectBucketAdapter.ViewHolder and forwards frame
 * taps to its onClick. The constructor looks up seven views, throwing IllegalStateException if any
 * id is missing from the layout. unbind nulls them all and removes the listener, and a second call
 * throws because target is already null.
 */
package com.ElbeRel.VBRecorderScreenRecorder.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ElbeRel.VBRecorderScreenRecorder.R;

public class CustomImageSelectBucketAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CustomImageSelectBucketAdapter.ViewHolder target;

  /**
   * Held apart from the holder's field so unbind can still reach the view to remove its listener.
   */
  private View frameView;

  @UiThread
  public CustomImageSelectBucketAdapter$ViewHolder_ViewBinding(
      CustomImageSelectBucketAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    target.rippleView = Utils.findRequiredView(source, R.id.rippleView, "field 'rippleView'");
    view = Utils.findRequiredView(source, R.id.frame, "field 'frame' and method 'onClick'");
    target.frame = view;
    frameView = view;
    // The debouncing listener filters rapid repeated taps before calling onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view_image_select, "field 'imageView'", ImageView.class);
    target.viewAlpha = Utils.findRequiredView(source, R.id.view_alpha, "field 'viewAlpha'");
    target.nameCont = Utils.findRequiredViewAsType(source, R.id.nameCont, "field 'nameCont'", LinearLayout.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
    target.textCount = Utils.findRequiredViewAsType(source, R.id.textCount, "field 'textCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomImageSelectBucketAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rippleView = null;
    target.frame = null;
    target.imageView = null;
    target.viewAlpha = null;
    target.nameCont = null;
    target.textView = null;
    target.textCount = null;

    // Removes the anonymous listener, which holds the holder, so neither outlives the binding.
    frameView.setOnClickListener(null);
    frameView = null;
  }
}
