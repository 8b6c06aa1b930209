/*
 * Shows a grid of the .mp4 files found in the folder returned by getFilePathOfVideo, each with a
 * thumbnail, name, duration and size, and lets the user play, trim, share or delete one. Both
 * onCreateView and onResume rescan that folder into the shared fileName list. The adapter holds
 * that same list, so changing fileName and calling notifyDataSetChanged is how the grid refreshes.
 * Each click listener finds its row by asking the grid for the position of the tapped icon's
 * parent view, then rebuilds the file path as imageDir plus the stored name. Deletion goes through
 * a confirm dialog that removes the file, its media store entry and its list entry.
 */
package com.ElbeRel.VBRecorderScreenRecorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ElbeRel.VBRecorderScreenRecorder.utility.AppUtilityMethods;
import com.ElbeRel.VBRecorderScreenRecorder.utility.ImageUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class VideoFragment extends Fragment {
    public static final String FOLDER_NAME="video zip";
    /**
     * Builds the fragment with the given text stored in its argument bundle under the key "msg".
     */
    public static VideoFragment newInstance(String msg)
    {
        VideoFragment f= new VideoFragment();
        Bundle args= new Bundle();
        args.putString("msg",msg);
        f.setArguments(args);
        return f;
    }
    Bitmap crop_bitmap;
    GridView listView;
    File imageDir;
    FilenameFilter fileNameFilter;
    File[] mediaFiles;
    ImageAdapter adapter;
    TextView texthint;
    String root,ptr;
    Context mContext;
    String[] filecheck;
    View view;
    File subFiles[];
    File imageDir1;
    String file_name;
    ImageView back;

    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.video_folder, container, false);
        ((Main2Activity)getActivity()).showAdView();
        listView=(GridView)view.findViewById(R.id.gridView1);
        root=Environment.getExternalStorageDirectory().toString();

        texthint=(TextView)view.findViewById(R.id.texthint);
        imageDir = AppUtilityMethods.getInstance().getFilePathOfVideo(getActivity());
        // Accepts only names whose extension is exactly ".mp4" or ".MP4". "clip.Mp4" is rejected,
        // and so is ".mp4", because its only dot is at index 0 and the check needs the dot to be
        // past the first character.
        fileNameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                if (s.lastIndexOf('.')>0)
                {
                    // get last index for '.' char
                    int lastIndex = s.lastIndexOf('.');

                    // get extension
                    String str = s.substring(lastIndex);

                    // match path name extension
                    if(str.equals(".mp4") || str.equals(".MP4"))
                    {
                        return true;
                    }
                }
                return false;
            }
        };
        // listFiles returns null when the directory is missing or unreadable, which is why the
        // null check below is needed.
        mediaFiles = imageDir.listFiles(fileNameFilter);
        try {
            // fileName is a field that outlives the view, so it is cleared before refilling;
            // otherwise recreating the view would list every file twice.
            if(fileName!=null&&fileName.size()>0){

                fileName.clear();
            }
            if(mediaFiles!=null&&mediaFiles.length>0)
            {
                texthint.setVisibility(View.GONE);

                for(File file: mediaFiles)
                {
                    fileName.add(readFileName(file));
                }
            }
            else
            {
                texthint.setText("No Video Captured!");
                texthint.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e){e.printStackTrace();}

        // The adapter keeps this exact list instance, so later clear, add and remove calls on
        // fileName reach the grid once notifyDataSetChanged runs.
        adapter = new ImageAdapter(fileName);
        listView.setAdapter(adapter);
        return view;
    }
    String name=null;
    /**
     * Row positions index directly into this list, so its order must match what the grid shows
     * until the next rescan.
     */
    ArrayList<String> fileName = new ArrayList<>();

    public String readFileName(File file)
    {
        return file.getName();
    }
    public class ImageAdapter extends BaseAdapter {
        LayoutInflater inflater;
        ArrayList<String> imagesPathList1;
        Bitmap bitmap;
        /**
         * Besides keeping the list, the constructor sets the fragment's mContext from the hosting
         * activity.
         */
        public ImageAdapter(ArrayList<String> imagesPathList) {
            super();
            this.imagesPathList1 = imagesPathList;
            mContext =getActivity();
        }

        @Override
        public int getCount() {
            return imagesPathList1.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the file name.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.item, viewGroup, false);
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.slide);
            TextView textView = (TextView) view.findViewById(R.id.textslide);
            TextView textDuration = (TextView) view.findViewById(R.id.duration);
            TextView textsize = (TextView) view.findViewById(R.id.textweight);
            String name = imagesPathList1.get(position);
            if (name.equals(".log")) {
                return null;
            }
            textView.setText(name);
            String imagePath = imageDir + "/" + name;
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            try
            {
                /*setting the path to retriever*/
                metaRetriever.setDataSource(getActivity(), Uri.fromFile(new File(imagePath)));
                /*reading the duration in milliseconds*/
                String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                // The duration arrives as a millisecond string and is truncated to whole seconds:
                // "125400" becomes 125, shown as "00:02:05". A missing key gives null, parseInt
                // throws, and the catch shows "Not available".
                textDuration.setText(""+ConvertSecondToHHMMSSString(Integer.parseInt(duration)/1000));

                textsize.setText(""+formatFileSize(new File(imagePath).length()));
            }
            catch(Exception e)
            {
                e.printStackTrace();
                textDuration.setText("Not available");
                textsize.setText("Not available");
            }
            finally
            {
                // The retriever holds native resources until released, on success and on error.
                try { metaRetriever.release(); } catch (Exception e) { }
            }
            // Glide decodes the thumbnail from the video file at a fixed 300x250 crop and bypasses
            // its memory cache.
            Glide.with(getActivity()).load(imagePath)
                    .override(300, 250)
                    .centerCrop()
                    .skipMemoryCache(true)
                    .into(imageView);
            ImageView edit=view.findViewById(R.id.edit);
            ImageView share=view.findViewById(R.id.share);
            ImageView delete=view.findViewById(R.id.delete);
            // The same four listener objects serve every row, so no position is stored on the
            // views; each listener works it out from the clicked view when tapped.
            imageView.setOnClickListener(playclick);
            edit.setOnClickListener(editclick);
            share.setOnClickListener(shareclick);
            delete.setOnClickListener(deleteclick);
            return view;
        }
    }
    /**
     * Formatting in UTC keeps the device's time zone offset out of the result. Because it formats
     * a time of day, hours wrap after 24: 90000 seconds gives "01:00:00".
     */
    private String ConvertSecondToHHMMSSString(int duration)
    {

        TimeZone time = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(time);
        return df.format(new Date(duration*1000L));
    }
    /**
     * Tries units from largest to smallest and uses the first one whose value is above 1, always
     * with two decimals. For 1572864 bytes, mb is 1.5, so the result is "1.50 MB".
     */
    public static String formatFileSize(long size) {
        double triple = (double) size/1024/1024/1024/1024;
        if (triple > 1) {
            return new DecimalFormat ("0.00").format(triple).concat(" TB");
        }
        double gb = (double) size/1024/1024/1024;
        if ((gb) > 1) {
            return new DecimalFormat ("0.00").format(gb).concat(" GB");
        }
        double mb = (double) size/1024/1024;
        if ((mb) > 1) {
            return new DecimalFormat ("0.00").format(mb).concat(" MB");
        }
        double kb = (double) size/1024;
        if (kb > 1) {
            return new DecimalFormat ("0.00").format(kb).concat(" KB");
        }

        double bytes = size;
        return new DecimalFormat ("0.00").format(bytes).concat(" Bytes");
    }
    View.OnClickListener playclick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getPositionForView on the icon's parent maps the tapped row back to its index in
            // fileName.
            int pos = listView.getPositionForView((View) v.getParent());
            String name = fileName.get(pos);
            String path =imageDir+"/"+name;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File photoFile = new File(path);

            // The content URI authority is the package name plus ".myfileprovider". The read grant
            // flag set below lets the external player open that URI.
            Uri photoURI = FileProvider.getUriForFile(getActivity(),
                    getActivity().getApplicationContext().getPackageName() +".myfileprovider",
                    photoFile);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType( photoURI,"video/mp4");
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        }
    };
    View.OnClickListener shareclick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final int pos = listView.getPositionForView((View) v.getParent());
            try
            {
                String name = fileName.get(pos);
                String path = imageDir + "/" + name;
                AppUtilityMethods.getInstance().shareImage(getActivity(), path, null,"video/*");
            }catch(Exception e){}
        }
    };
    /**
     * pos is taken when the delete icon is tapped and used only when the user confirms, so it
     * refers to the list as it stood at tap time.
     */
    public void Show_Alert_box(Context context, String message, final int pos)
    {
        final AlertDialog alertDialog = new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try
                {
                    String name = fileName.get(pos);
                    String imagePath = imageDir + "/" + name;
                    File f=new File(imagePath);
                    // The entry leaves the list only when the file existed at confirm time and
                    // was deleted. Otherwise the list stays unchanged; a missing file shows a snackbar.
                    if (f.exists()) {
                        // If the delete fails, the listener returns before the list, hint or grid
                        // is touched.
                        if (!f.delete())
                            return;
                        fileName.remove(pos);
                        // Removes the media store record after the file itself is gone, so other
                        // apps stop showing the deleted video.
                        ImageUtility.getInstance().deleteFileFromMediaStore(getActivity().getContentResolver(), f);

                    }
                    else
                        Snackbar.make(listView, "No file exist", Snackbar.LENGTH_SHORT).show();
                }catch(Exception e){}
                // Also runs after the snackbar or a swallowed exception, so the empty hint shows
                // whenever the list ends up empty.
                if(fileName.size()==0)
                { texthint.setText("No Video Captured!");
                    texthint.setVisibility(View.VISIBLE);}
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
            }
        });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setMessage(message);
        alertDialog.getWindow().getAttributes().gravity= Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        alertDialog.show();
    }
    /**
     * Recurses into subdirectories first, because File.delete does not remove a directory that
     * still has contents. Individual failures are not reported.
     */
    public static void deleteFolder(File proj) {
        File[] files = proj.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFolder(f);
                } else {
                    f.delete();
                }

            }
        }
        proj.delete();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescanning on resume picks up files added or removed while the fragment was hidden, such
        // as the output of the trimmer.
        mediaFiles = imageDir.listFiles(fileNameFilter);
        if(fileName!=null&&fileName.size()>0){
            fileName.clear();
        }
        try {
            if(mediaFiles.length>0)
            {
                texthint.setVisibility(View.GONE);

                for(File file: mediaFiles)
                {
                    fileName.add(readFileName(file));
                }
            }
            else
            {
                texthint.setText("No Video Captured!");
                texthint.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e){e.printStackTrace();}
        // onResume runs after onCreateView, so the adapter already exists here.
        adapter.notifyDataSetChanged();
        listView.invalidateViews();
    }
    View.OnClickListener editclick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int pos = listView.getPositionForView((View) v.getParent());
            try
            {
                String name = fileName.get(pos);
                String path = imageDir + "/" + name;
                // TrimmerActivity receives the full file path under the extra "path".
                Intent intent =new Intent(getActivity(), TrimmerActivity.class);
                intent.putExtra("path",path);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            }catch(Exception e){}
        }
    };
    View.OnClickListener deleteclick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int pos = listView.getPositionForView((View) v.getParent());
            // Uses the tapped view's context for the dialog and passes along the row position.
            Show_Alert_box(v.getContext(),"Do you want to delete this file?",pos);
        }
    };
}
