/*
 * Connects FilesBaseFragment's four view fields to the views in a given root view and later clears
 * them. The constructor looks up each id and fails if a view is missing or has the wrong type.
 * unbind nulls the fields and can succeed once.
 */
package com.ElbeRel.VBRecorderScreenRecorder.baseclass;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ElbeRel.VBRecorderScreenRecorder.R;

public class FilesBaseFragment_ViewBinding implements Unbinder {
    private FilesBaseFragment target;

    @UiThread
    public FilesBaseFragment_ViewBinding(FilesBaseFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view is not the requested
        // class, naming the field in the message.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.recyclerViewSelected = Utils.findRequiredViewAsType(source, R.id.recyclerViewSelected, "field 'recyclerViewSelected'", RecyclerView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.txtNoItems = Utils.findRequiredViewAsType(source, R.id.txtNoItems, "field 'txtNoItems'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        FilesBaseFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Clearing target before the fields makes a second unbind call hit the check above and
        // throw.
        this.target = null;

        target.recyclerView = null;
        target.recyclerViewSelected = null;
        target.progressBar = null;
        target.txtNoItems = null;
    }
}
