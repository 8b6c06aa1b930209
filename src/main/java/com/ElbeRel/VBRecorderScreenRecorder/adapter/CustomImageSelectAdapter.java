/*
 * Shows image files as a four-column grid of square tiles and reports each tap to an ICallBack. In
 * multi-select mode it also toggles each item's isSelected flag, shows or hides a tint overlay,
 * and keeps the picks in paths up to the GalleryActivity's limit. onBindViewHolder tags each tile
 * with its FileImage and position, and onClick reads those tags back. Tile size and margins are
 * computed once in the constructor and applied to every holder as it is created.
 */
package com.ElbeRel.VBRecorderScreenRecorder.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ElbeRel.VBRecorderScreenRecorder.GalleryActivity;
import com.ElbeRel.VBRecorderScreenRecorder.R;
import com.ElbeRel.VBRecorderScreenRecorder.model.FileImage;
import com.ElbeRel.VBRecorderScreenRecorder.utility.AppUtilityMethods;
import com.ElbeRel.VBRecorderScreenRecorder.utility.ICallBack;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class CustomImageSelectAdapter extends RecyclerView.Adapter<CustomImageSelectAdapter.ViewHolder> {

    /**
     * Items picked in multi-select mode in tap order; null until the first toggle creates it.
     */
    public ArrayList<FileImage> paths;
    protected Context mContext;
    protected ICallBack callBack;
    protected int size;
    public ArrayList<FileImage> fileInMemories;
    /**
     * When true, onBindViewHolder skips the slide-in animation.
     */
    public boolean stopAnimation;
    private AppUtilityMethods appUtilityMethods;
    private int paddind;
    private boolean isMultiSelect;
    /**
     * Highest position that has been animated so far; -1 means none yet.
     */
    private int lastPosition = -1;
    public CustomImageSelectAdapter(Context mContext, ArrayList<FileImage> fileInMemories, ICallBack callBack, boolean isMultiSelect) {
        this.mContext = mContext;
        this.callBack = callBack;
        this.isMultiSelect = isMultiSelect;
        appUtilityMethods = AppUtilityMethods.getInstance();
        DisplayMetrics displayMatrics = appUtilityMethods.getDisplayMatrics(mContext);

        paddind = appUtilityMethods.dipToPixels(this.mContext, 2);

        // Each tile gets a quarter of the screen width minus a margin on both sides, e.g. width
        // 1080 with 6 px padding gives 270 - 12 = 258, so four tiles plus margins fill the row.
        size = displayMatrics.widthPixels / 4;
        size = size - (paddind * 2);

        this.fileInMemories = fileInMemories;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_image_select, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final FileImage fileImage = fileInMemories.get(position);

        View view = holder.itemView;

        if (!stopAnimation){
            animate(holder,position);
        }

        Glide.with(mContext).load(fileImage.path)
                .placeholder(R.color.black_alpha)
                .into(holder.imageView);


        // Both tags are read back in ViewHolder.onClick, so they must be set on every bind.
        holder.frame.setTag(fileImage);
        holder.frame.setTag(R.string.action_settings, position);

        setVisibility(fileImage, holder.viewAlpha);

    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        // Stops any slide-in still running so a recycled view does not carry it into its next
        // position.
        holder.clearAnimation();
    }

    // Slides in items the first time they appear while scrolling forward
    private void animate(RecyclerView.ViewHolder holder, int position) {
        // Only positions beyond the furthest one animated get the slide, so scrolling back up does
        // not replay it.
        if (position > lastPosition) {
            final Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            holder.itemView.startAnimation(animation);
            lastPosition = position;
        }
        // Binding position 2 (or 0 when there are at most two items) pulls lastPosition back down.
        // For example, after reaching 40 and returning to the top, lastPosition becomes 2, so
        // items 3, 4 and onward slide in again.
        if (position == (fileInMemories.size() > 2 ? 2 : 0)) {
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {

        return fileInMemories.size();
    }

    private void setVisibility(FileImage fileImage, View viewAlpha) {

        // INVISIBLE rather than GONE keeps the overlay's space, so the tile layout does not shift.
        if (fileImage.isSelected) {
            viewAlpha.setVisibility(View.VISIBLE);
        } else {
            viewAlpha.setVisibility(View.INVISIBLE);
        }

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;

        public ViewHolder(View view) {
            super(view);
            itemView = view;
            // Must run before the size lines below, because frame is null until binding fills it.
            ButterKnife.bind(this, view);
            frame.getLayoutParams().height = size;
            frame.getLayoutParams().width = size;
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
                // Requires frame's parent in row_image_select to be a FrameLayout, or this cast
                // throws ClassCastException.
                FrameLayout.LayoutParams padding = (FrameLayout.LayoutParams) frame.getLayoutParams();
                padding.setMargins(paddind, paddind, paddind, paddind);
            }


        }

        @OnClick(R.id.frame)
        protected void onClick(View view) {
            if (callBack != null) {

                FileImage fileImage = (FileImage) view.getTag();
                int position = (int) view.getTag(R.string.action_settings);
                if(isMultiSelect){
                    // The cast is evaluated only once paths exists, so mContext must then be a
                    // GalleryActivity. At the limit, e.g. 5 of 5 chosen, tapping an unselected
                    // item only shows the snack bar and leaves its state alone, while tapping a
                    // selected one still deselects it.
                    if(paths != null && paths.size() == ((GalleryActivity)mContext).maxSelectionPhotos && !fileImage.isSelected){
                        appUtilityMethods.showSnakeBar(frame,String.format(mContext.getString(R.string.you_cannot_select_more_than_this),((GalleryActivity)mContext).maxSelectionPhotos));
                    }else{
                        if(fileImage.isSelected==true) fileImage.isSelected = false;
                        else fileImage.isSelected = true;
                        setVisibility(fileImage,viewAlpha);
                        if(paths == null)paths = new ArrayList<>();
                        if(fileImage.isSelected){
                            paths.add(fileImage);
                        }else {
                            // Removes by equals; the item was added on its earlier toggle.
                            paths.remove(fileImage);
                        }
                    }
                }
                // Runs in every case, including a blocked selection, so the callback receives the
                // item with its possibly unchanged flag.
                callBack.onComplete(fileImage);
            }
        }

        void clearAnimation()
        {
            itemView.clearAnimation();
        }

        @BindView(R.id.image_view_image_select)
        ImageView imageView;
        @BindView(R.id.view_alpha)
        View viewAlpha;
        @BindView(R.id.frame)
        View frame;

    }

}
