/*
 * Lists gallery folders as a two-column grid of square previews, each showing a name and an item
 * count, and passes the tapped GalleryBucket to an ICallBack. It reuses the row_image_select
 * layout, sizing the frame and rippleView and making the name strip visible per holder. Items
 * slide in as they first appear while scrolling forward. The slide is cleared when a view
 * detaches.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ElbeRel.VBRecorderScreenRecorder.R;
import com.ElbeRel.VBRecorderScreenRecorder.model.GalleryBucket;
import com.ElbeRel.VBRecorderScreenRecorder.utility.AppUtilityMethods;
import com.ElbeRel.VBRecorderScreenRecorder.utility.ICallBack;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class CustomImageSelectBucketAdapter extends RecyclerView.Adapter<CustomImageSelectBucketAdapter.ViewHolder> {
    protected Context mContext;
    protected ICallBack callBack;
    protected int size;
    public ArrayList<GalleryBucket> galleryBuckets;
    private AppUtilityMethods appUtilityMethods;
    private int paddind;
    private int lastPosition = -1;
    public CustomImageSelectBucketAdapter(Context mContext, ArrayList<GalleryBucket> galleryBuckets, ICallBack callBack) {
        this.mContext = mContext;
        this.callBack = callBack;
        appUtilityMethods = AppUtilityMethods.getInstance();
        DisplayMetrics displayMatrics = appUtilityMethods.getDisplayMatrics(mContext);
        paddind = appUtilityMethods.dipToPixels(this.mContext, 5);

        // Half the screen width minus a margin on each side, e.g. width 1080 with 15 px padding
        // gives 540 - 30 = 510.
        size = displayMatrics.widthPixels / 2;
        size = size - (paddind * 2);

        this.galleryBuckets = galleryBuckets;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_image_select, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final GalleryBucket galleryBucket = galleryBuckets.get(position);

        View view = holder.itemView;

        // Unlike the image grid, there is no flag to turn the animation off here.
        animate(holder,position);
        Glide.with(mContext).load(galleryBucket.previewPath)
                .placeholder(R.color.black_alpha)
                .into(holder.imageView);

        holder.textView.setText(galleryBucket.folderName);
        // Renders as, e.g., " (12)" after the folder name.
        holder.textCount.setText(" ("+galleryBucket.countItem+")");

        // onClick reads the bucket back from this tag, so the tag must be refreshed on every bind.
        holder.frame.setTag(galleryBucket);
        holder.frame.setTag(R.string.action_settings, position);
     }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        holder.clearAnimation();
    }

    // Slides in items the first time they appear while scrolling forward
    private void animate(RecyclerView.ViewHolder holder, int position) {
        if (position > lastPosition) {
            final Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            holder.itemView.startAnimation(animation);
            lastPosition = position;
        }
        // Binding position 1 (or 0 with a single folder) resets lastPosition, so after scrolling
        // back to the top, items from position 2 onward slide in again.
        if (position == (galleryBuckets.size() > 1 ? 1 : 0)) {
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {

            return galleryBuckets.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;

        public ViewHolder(View view) {
            super(view);
            itemView = view;
            ButterKnife.bind(this, view);
            frame.getLayoutParams().height = size;
            frame.getLayoutParams().width = size;

            // Adding the margins back makes the ripple area a full half-width cell, e.g. 510 + 30
            // = 540.
            rippleView.getLayoutParams().height = size + (paddind * 2);
            rippleView.getLayoutParams().width = size + (paddind * 2);

            // Shown here because this holder needs the folder name and count in the shared row
            // layout.
            nameCont.setVisibility(View.VISIBLE);

            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
                // Assumes frame sits in a FrameLayout; any other parent makes this cast throw.
                FrameLayout.LayoutParams padding = (FrameLayout.LayoutParams) frame.getLayoutParams();
                padding.setMargins(paddind, paddind, paddind, paddind);
            }


        }

        @OnClick(R.id.frame)
        protected void onClick(View view) {
            if (callBack != null) {

                GalleryBucket galleryBucket = (GalleryBucket) view.getTag();
                int position = (int) view.getTag(R.string.action_settings);

                // Only forwards the bucket; the adapter keeps no selection state for folders.
                callBack.onComplete(galleryBucket);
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
        @BindView(R.id.rippleView)
        View rippleView;
        @BindView(R.id.text)
        TextView textView;
        @BindView(R.id.nameCont)
        LinearLayout nameCont;
        @BindView(R.id.textCount)
        TextView textCount;

    }

}
