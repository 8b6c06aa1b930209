/*
 * Lists the MP4 videos in the folder returned by AppUtilityMethods.getFilePathOfVideo, leaving out
 * names that start with "TrimVideo", and shows them in a two-column grid whose cells carry a
 * thumbnail, duration and file size. The fileName list is the one piece of state that the scan,
 * the adapter, the item click and the delete dialog all share. It is filled in onCreateView and
 * filled again in every onResume. Tapping a cell hands the video's full path back to the host
 * activity as the "path" result extra and finishes that activity.
 */
package com.ElbeRel.VBRecorderScreenRecorder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ElbeRel.VBRecorderScreenRecorder.utility.AppUtilityMethods;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class VideoFragment1 extends Fragment {
   public static final String FOLDER_NAME = "video zip";
    File imageDir;
   File imageDir1;
  String root;
  File[] mediaFiles;
    File[] subFiles;
   FilenameFilter fileNameFilter;
   ImageAdapter adapter;
 String name=null;
  GridView listView;
  TextView texthint;
  View view;
  /**
   * Holds bare file names, not paths; the adapter keeps this same list object, so any clear, add
   * or remove here shows in the grid once notifyDataSetChanged runs, and grid positions index
   * straight into it.
   */
  ArrayList<String> fileName=new ArrayList<>();
  /**
   * Puts the given text in the arguments bundle under the key "msg" before returning the new
   * fragment.
   */
  public static VideoFragment1 newInstance(String msg) {
        VideoFragment1 fragment = new VideoFragment1();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        fragment.setArguments(args);
        return fragment;
    }
Bitmap crop_bitmap;
 String[] filecheck;
    String ptr,file_name;
    ImageView back;
   Context mContext;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.video_folder, container, false);
        ((GalleryActivity)getActivity()).showAdView();
        listView = (GridView) view.findViewById(R.id.gridView1);
        listView.setNumColumns(2);
      root = Environment.getExternalStorageDirectory().toString();
        texthint = (TextView) view.findViewById(R.id.texthint);
        imageDir=AppUtilityMethods.getInstance().getFilePathOfVideo(getActivity());
        fileNameFilter=new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // A dot at index 0 does not count, so ".mp4" is rejected, while "clip.mp4" gives
                // lastIndex 4 and extension ".mp4" and is accepted; only the exact spellings
                // ".mp4" and ".MP4" match, so "a.Mp4" is rejected.
                if (name.lastIndexOf('.') > 0) {
                    // get last index for '.' char
                    int lastIndex = name.lastIndexOf('.');
                    // get extension
                    String str = name.substring(lastIndex);
                    // match path name extension
                    if (str.equals(".mp4")||str.equals(".MP4")) {
                        return true;
                    }
                }
                return false;
            }
        };
        // File.listFiles returns null when imageDir is not a readable directory, which is why the
        // null check below falls through to the empty-state hint.
        mediaFiles = imageDir.listFiles(fileNameFilter);
        try {
            // Clearing first keeps names from being added twice when the view is created again on
            // a fragment that still holds its old list.
            if (fileName!=null&&fileName.size()>0){
                fileName.clear();
            }
            if (mediaFiles != null && mediaFiles.length > 0) {
                texthint.setVisibility(View.GONE);
                for (File file : mediaFiles) {
                    String name = readFileName(file);
                    if(!name.startsWith("TrimVideo")) {
                        fileName.add(name);
                    }
                }
            } else {
                texthint.setText("No Video Captured!");
                texthint.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The adapter gets the live list rather than a copy, so later rescans and deletions only
        // need a notifyDataSetChanged call.
        adapter = new ImageAdapter(fileName);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View cell, int position, long arg3) {
                // The grid position is an index into fileName, and the full path is rebuilt from
                // imageDir plus that name.
                String filee = fileName.get(position);
                String file_name=imageDir + "/" + filee;

                Intent returnIntent = new Intent();
                returnIntent.putExtra("path",file_name);
                // The caller receives RESULT_OK with the absolute path and then finishes with the
                // push-down animation.
                getActivity().setResult(Activity.RESULT_OK,returnIntent);
                getActivity().supportFinishAfterTransition();
                getActivity().overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
            }
        });
        return view;
    }

    public String readFileName(File file) {
        return file.getName();
    }

      /**
       * Binds each name in imagePaths to a grid cell, reading duration and size straight from the
       * file and loading the thumbnail through Glide.
       */
      public class ImageAdapter extends BaseAdapter {

       LayoutInflater inflater;
       ArrayList<String> imagePaths;
        Bitmap bitmap;
        public ImageAdapter(ArrayList<String> imagePaths) {
            this.imagePaths = imagePaths;
            mContext = getActivity();
        }
        @Override
        public int getCount() {
            return imagePaths.size();
        }

        /**
         * Returns the position itself, not the file name; callers that need the name read it from
         * the list.
         */
        public Object getItem(int i) {
            return i;
        }

        public long getItemId(int i) {
            return i;
        }
        @SuppressLint("ViewHolder")
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A fresh cell is inflated on every call and the recycled view passed in is ignored,
            // which is what the ViewHolder lint suppression covers.
            view = getActivity().getLayoutInflater().inflate(R.layout.item, viewGroup, false);
            final ImageView slideView = (ImageView) view.findViewById(R.id.slide);
            final TextView textView = (TextView) view.findViewById(R.id.textslide);
             final TextView textViewd = (TextView) view.findViewById(R.id.duration);
            final TextView tsize = (TextView) view.findViewById(R.id.textweight);

            final String filee = imagePaths.get(i);
           //Filter ".log" file
            if(filee.equals(".log")){
                return  null;
            }
            textView.setText(filee);
            // The same path form the item click builds, so the cell and its click refer to the
            // same file.
            final String file_name=imageDir+"/"+filee;

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(getActivity(), Uri.fromFile(new File(file_name)));
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                // The duration metadata is in milliseconds, so "125400" becomes 125 seconds and
                // shows as "00:02:05"; a missing value makes parseInt throw and both labels fall
                // back to "Not available".
                textViewd.setText( "" + ConvertSecondToHHMMSSString(Integer.parseInt(time) / 1000));
              tsize.setText( ""+formatFileSize(new File(file_name).length()));
            } catch (Exception e) {
                e.printStackTrace();
                textViewd.setText("Not available");
                tsize.setText("Not available");
            } finally {
                // The retriever holds native resources until released, on success and on error.
                try { retriever.release(); } catch (Exception e) { }
            }
            // Glide decodes a frame off the main thread, scales it to 300 by 250 with a center
            // crop and skips the memory cache, so each bind reads from the file or the disk cache.
            Glide.with(getActivity())
                    .asBitmap()
                    .load(file_name)
                    .override(300, 250)
                    .centerCrop()
                    .skipMemoryCache( true )
                    .into(slideView);


            ImageView edit = (ImageView) view.findViewById(R.id.edit);
            ImageView share = (ImageView) view.findViewById(R.id.share);
            ImageView delete = (ImageView) view.findViewById(R.id.delete);
            // The edit, share and delete buttons are hidden in this grid, so a cell tap is the
            // only action a user can take.
            edit.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            return view;
        }
    }


    View.OnClickListener playclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped button sits inside the cell, so its parent is the view the grid can map
            // back to a position.
            int position = listView.getPositionForView((View) v.getParent());
            String nam = fileName.get(position);
            final String file = imageDir + "/" + nam;
            File videoFileUrl = new File(file);
            Uri videoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".myfileprovider", videoFileUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(file));
            // setDataAndType replaces the data given to the constructor and adds the video/mp4
            // type used to pick a player.
            intent.setDataAndType(Uri.parse(file), "video/mp4");
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        }
    };
    View.OnClickListener shareclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = listView.getPositionForView((View) v.getParent());
            try {
                String nam = fileName.get(position);
                final String file = imageDir + "/" + nam;
                AppUtilityMethods.getInstance().shareImage(getActivity(), file, null, "video/*");
            } catch (Exception e) {
            }
        }
    };


    View.OnClickListener editclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = listView.getPositionForView((View) v.getParent());
            try {
                String nam = fileName.get(position);
                final String file = imageDir + "/" + nam;
                Intent intent = new Intent(getActivity(), TrimmerActivity.class);
                // TrimmerActivity receives the full file path under the "path" extra.
                intent.putExtra("path",file);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            } catch (Exception e) {
            }
        }


    };



    View.OnClickListener deleteclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos1 = listView.getPositionForView((View) v.getParent());
            // Nothing is deleted yet; the position is fixed now and used when the user confirms in
            // the dialog.
            Show_Alert_box(v.getContext(), "Do you want to delete this file?", pos1);

        }

    };


    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public static Bitmap getVideoFrame(String videoPath) {
        // Asks the platform for a mini-kind thumbnail of the video; ThumbnailUtils returns null
        // when no frame can be read.
        return ThumbnailUtils.createVideoThumbnail(videoPath,
                MediaStore.Images.Thumbnails.MINI_KIND);
    }
    private String ConvertSecondToHHMMSSString(int nSecondTime) {
        // Formatting as a UTC time of day turns seconds into clock fields, for example 3725
        // seconds becomes 3725000 ms and shows as "01:02:05".
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date(nSecondTime * 1000L));
    }
    /**
     * Picks the largest unit whose value is strictly above 1, so 1536 bytes gives 1.5 KB and shows
     * "1.50 KB", while exactly 1024 bytes gives kb equal to 1, fails the test and shows "1024.00
     * Bytes".
     */
    public static String formatFileSize(long size) {
        double fsize = size;
        double kb = fsize / 1024;
        double mb = kb / 1024;
        double gb = mb / 1024;
        double tb = gb / 1024;


        DecimalFormat dec = new DecimalFormat("0.00");
        if (tb > 1) {
            return dec.format(tb).concat(" TB");
        } else if (gb > 1) {
            return dec.format(gb).concat(" GB");
        } else if (mb > 1) {
            return dec.format(mb).concat(" MB");
        } else if (kb > 1) {
            return dec.format(kb).concat(" KB");
        } else {
            return dec.format(fsize).concat(" Bytes");
        }
    }
    @SuppressLint({"InlinedApi", "NewApi"})
    public void Show_Alert_box(Context context, String a, final int position) {
        // Confirmation dialog in the light device-default theme; position is the index into
        // fileName chosen when the delete button was tapped.
        final AlertDialog alert = new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();

        alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String nam = fileName.get(position);
                    String file = imageDir + "/" + nam;
                    File delfile = new File(file);
                    // The entry is removed from the list only when delete() succeeds. A file that
                    // is already missing keeps its entry and shows the snackbar.
                    if (delfile.exists()) {
                        if (!delfile.delete())
                            return;
                        fileName.remove(position);
                    } else {
                        Snackbar.make(listView,"No file exist",Snackbar.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                }

                // Once the last entry is gone, the empty-state hint comes back before the grid is
                // refreshed.
                if (fileName.size() == 0) {
                    texthint.setText("No Video Captured!");
                    texthint.setVisibility(View.VISIBLE);

                }
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
            }

        });
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
            }


        });

        alert.setMessage(a);
        // The gravity is set before show so the dialog opens at the top centre of the screen.
        alert.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        alert.show();

    }
    /**
     * Deletes depth first because File.delete fails on a directory that still has children;
     * failures of single deletes are ignored and the walk goes on.
     */
    public static void deleteFolder(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteFolder(file);
                } else {
                    file.delete();
                }
            }
        }
        dir.delete();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Rescans on every resume so files added or removed elsewhere, for example by the trimmer,
        // show up when the user returns.
        mediaFiles = imageDir.listFiles(fileNameFilter);
        if (fileName!=null&&fileName.size()>0){
            fileName.clear();
        }
        // Unlike onCreateView there is no null check here; a null listing ends in the catch block
        // with the list already cleared and the hint left as it was.
        try{if (mediaFiles.length>0){
            texthint.setVisibility(View.GONE);
            for (File file : mediaFiles) {
                String name =  readFileName(file);
                if(!name.startsWith("TrimVideo")) {
                    fileName.add(name);
                }
            }
        }else {
            texthint.setText("No Video Captured!");
            texthint.setVisibility(View.VISIBLE);
        }
        }catch (Exception e){
            e.printStackTrace();
        }
        // invalidateViews forces every visible cell to rebind even where its position did not
        // change.
        adapter.notifyDataSetChanged();
        listView.invalidateViews();

    }
}
