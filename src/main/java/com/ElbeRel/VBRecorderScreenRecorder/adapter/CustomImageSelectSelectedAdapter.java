/*
 * Shows the currently chosen images as a strip of square thumbnails, each with a visible close
 * button, and passes the tapped FileImage to an ICallBack. Thumbnail size and padding are computed
 * once from the screen width and applied to every holder. onBindViewHolder only loads the image
 * and tags the frame, and onClick reads the tag back. No animation or selection state is kept
 * here.
 */
package com.ElbeRel.VBRecorderScreenRecorder.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ElbeRel.VBRecorderScreenRecorder.R;
import com.ElbeRel.VBRecorderScreenRecorder.model.FileImage;
import com.ElbeRel.VBRecorderScreenRecorder.utility.AppUtilityMethods;
import com.ElbeRel.VBRecorderScreenRecorder.utility.ICallBack;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class CustomImageSelectSelectedAdapter extends RecyclerView.Adapter<CustomImageSelectSelectedAdapter.ViewHolder> {
    protected Context mContext;
    protected ICallBack callBack;
    protected int size;

    public ArrayList<FileImage> fileInMemories;
    private AppUtilityMethods appUtilityMethods;
    private int paddind;

    public CustomImageSelectSelectedAdapter(Context mContext, ArrayList<FileImage> fileInMemories, ICallBack callBack) {
        this.mContext = mContext;
        this.callBack = callBack;
        appUtilityMethods = AppUtilityMethods.getInstance();
        DisplayMetrics displayMatrics = appUtilityMethods.getDisplayMatrics(mContext);
        paddind = appUtilityMethods.dipToPixels(this.mContext, 5);

        // About four and a half thumbnails per screen width, e.g. 1080 / 4.5 = 240, minus 2 × 15
        // px gives 210.
        size = (int) (displayMatrics.widthPixels/4.5f);
        size = size - (paddind * 2);

        this.fileInMemories = fileInMemories;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_image, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final FileImage fileImage = fileInMemories.get(position);

        View view = holder.itemView;

        Glide.with(mContext).load(fileImage.path)
                .placeholder(R.color.black_alpha)
                .into(holder.imageView);


        // These tags are what onClick reads back, so they are set on every bind.
        holder.frame.setTag(fileImage);
        holder.frame.setTag(R.string.action_settings, position);

     }


    @Override
    public int getItemCount() {

        return fileInMemories.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;

        public ViewHolder(View view) {
            super(view);
            itemView = view;
            ButterKnife.bind(this, view);
            frame.getLayoutParams().height = size;
            frame.getLayoutParams().width = size;

            // The image gets the same square size as the frame, so CENTER_CROP below fills it
            // without letterboxing.
            imageView.getLayoutParams().height = size;
            imageView.getLayoutParams().width = size;

            // The close button is only made visible; taps anywhere on the frame, including the
            // button area unless it handles its own clicks, go to onClick.
            btnClose.setVisibility(View.VISIBLE);

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The cast requires frame to be the row's root view, laid out directly by the
            // RecyclerView.
            RecyclerView.LayoutParams padding = (RecyclerView.LayoutParams) frame.getLayoutParams();
            // There is no right margin, so adjacent thumbnails are separated by a single padding
            // rather than two.
            padding.setMargins(paddind, paddind, 0, paddind);
        }

        @OnClick(R.id.frame)
        protected void onClick(View view) {
            if (callBack != null) {

                FileImage fileImage = (FileImage) view.getTag();
                int position = (int) view.getTag(R.string.action_settings);

                // Only reports the tapped image; this adapter never changes fileInMemories itself.
                callBack.onComplete(fileImage);
            }
        }

        @BindView(R.id.image_view_image_select)
        ImageView imageView;
        @BindView(R.id.frame)
        FrameLayout frame;
        @BindView(R.id.btnClose)
        View btnClose;

    }

}
