/*
 * Lists image files from the app's photo directory in a grid, with a thumbnail, name and size per
 * row and buttons to view, crop, share or delete. onCreateView and onResume both rescan the
 * directory through the same extension filter into fileName. The adapter shares that list, so
 * edits to it followed by notifyDataSetChanged refresh the grid. Row buttons share one listener
 * each and resolve the row position at click time. Every path is rebuilt as imageDir plus "/" plus
 * the stored name. Deletion goes through a confirmation dialog that removes the file, its list
 * entry and its MediaStore row.
 */
package com.ElbeRel.VBRecorderScreenRecorder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ElbeRel.VBRecorderScreenRecorder.utility.AppUtilityMethods;
import com.ElbeRel.VBRecorderScreenRecorder.utility.ImageUtility;
import com.bumptech.glide.Glide;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class ImageFragment extends Fragment {
    public static final String FOLDER_NAME = "video zip";

    GridView listView;
    ImageAdapter adapter;
    String root;
    File imageDir1;
    File imageDir;
    String name = null;
    /**
     * Holds bare file names, not paths. It is the same list object the adapter reads, so it is
     * cleared and refilled in place rather than replaced.
     */
    ArrayList<String> fileName = new ArrayList<>();
    View view;
    Context mContext;
    File[] mediaFiles;
    File[] subFiles;
    FilenameFilter fileNameFilter;
    String[] filecheck;
    TextView texthint;
    Bitmap crop_bitmap;
    String file_name;
    String ptr;
    ImageView back;


    public static ImageFragment newInstance(String msg) {
        ImageFragment f = new ImageFragment();
        Bundle b = new Bundle();
        b.putString("msg", msg);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.video_folder, container, false);
        ((Main2Activity) getActivity()).showAdView();
        listView = (GridView) view.findViewById(R.id.gridView1);
        root = Environment.getExternalStorageDirectory().toString();
        texthint = (TextView) view.findViewById(R.id.texthint);

        imageDir = AppUtilityMethods.getInstance().getFilePathOfPhotos(getActivity());

        // Accepts a name only if its last dot is past the first character and the suffix is one of
        // six exact spellings. "shot.jpeg" passes, ".png" fails because the dot is at index 0, and
        // "shot.Jpg" fails on case.
        fileNameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.lastIndexOf('.') > 0) {
                    int lastIndex = name.lastIndexOf('.');
                    String str = name.substring(lastIndex);
                    if (str.equals(".jpg") || str.equals(".JPG") || str.equals(".JPEG") || str.equals(".jpeg") || str.equals(".png") || str.equals(".PNG")) {

                        return true;
                    }
                }
                return false;
            }
        };

        // listFiles returns null when the directory is missing or unreadable, which the null check
        // below treats as empty.
        mediaFiles = imageDir.listFiles(fileNameFilter);
        try {
            if (fileName != null && fileName.size() > 0) {
                fileName.clear();
            }
            if (mediaFiles != null && mediaFiles.length > 0) {
                texthint.setVisibility(View.GONE);
                for (File file : mediaFiles) {

                    fileName.add(readFileName(file));
                }
            } else {
                texthint.setText("No ScreenShot Taken!");
                texthint.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter is built once around the shared list, and onResume only refills that list.
        adapter = new ImageAdapter(fileName);
        listView.setAdapter(adapter);

        return view;
    }


    /**
     * Keeps only the last path segment, and callers append it to imageDir to get the path back.
     */
    public String readFileName(File folder) {
        return folder.getName();
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public static Bitmap getVideoFrame(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }


    /**
     * Formatting in UTC avoids a local offset. 3725 seconds gives "01:02:05", and because HH wraps
     * at a day, 90000 gives "01:00:00".
     */
    private String ConvertSecondToHHMMSSString(int nSecondTime) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        TimeZone gmtTimeZone = TimeZone.getTimeZone("UTC");
        dateFormat.setTimeZone(gmtTimeZone);
        return dateFormat.format(new Date(nSecondTime * 1000L));
    }


    /**
     * Each unit divides by 1024 again, and the first unit whose value is strictly above 1 wins,
     * with two decimals in the default locale's symbols. 1536 gives k = 1.5 and "1.50 KB". Exactly
     * 1024 gives k = 1, which is not above 1, so the result is "1024.00 Bytes".
     */
    public static String formatFileSize(long size) {
        String hrSize = null;

        double b = size;
        double k = size / 1024.0;
        double m = ((size / 1024.0) / 1024.0);
        double g = (((size / 1024.0) / 1024.0) / 1024.0);
        double t = ((((size / 1024.0) / 1024.0) / 1024.0) / 1024.0);

        DecimalFormat dec = new DecimalFormat("0.00");

        if (t > 1) {
            hrSize = dec.format(t).concat(" TB");
        } else if (g > 1) {
            hrSize = dec.format(g).concat(" GB");
        } else if (m > 1) {
            hrSize = dec.format(m).concat(" MB");
        } else if (k > 1) {
            hrSize = dec.format(k).concat(" KB");
        } else {
            hrSize = dec.format(b).concat(" Bytes");
        }
        return hrSize;
    }


    @SuppressLint({"InlinedApi", "NewApi"})
    public void Show_Alert_box(Context context, String msg, final int pos) {

        final AlertDialog alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                try {
                    String name = fileName.get(pos);
                    String path = imageDir + "/" + name;


                    // The path is rebuilt from imageDir and the stored name at confirm time.
                    File file = new File(path);
                    if (file.exists()) {


                        // The entry leaves the list and the MediaStore only if the file existed
                        // and was deleted; exceptions are swallowed and the refresh below still runs.
                        if (!file.delete())
                            return;
                        fileName.remove(pos);

                        // Removing the MediaStore row keeps other gallery apps from listing the
                        // deleted file.
                        ImageUtility.getInstance().deleteFileFromMediaStore(getActivity().getContentResolver(), file);
                    } else {
                        Snackbar.make(listView, "No file exist", Snackbar.LENGTH_SHORT).show();
                    }
                } catch (Exception r) {
                }
                // Runs whatever the outcome above, so an emptied list always shows the hint.
                if (fileName.size() == 0) {
                    texthint.setText("No Screenshot Taken!");
                    texthint.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setMessage(msg);
        // Moves the dialog to the top centre of the screen before it is shown.
        WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        alertDialog.show();
    }


    View.OnClickListener playclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The row position comes from the clicked view's parent, which getPositionForView maps
            // back to its grid item.
            int pos = listView.getPositionForView((View) view.getParent());
            String name = fileName.get(pos);
            String path = imageDir + "/" + name;
            AppUtilityMethods.getInstance().viewPhoto(getActivity(), path);
        }
    };


    View.OnClickListener editclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int pos = listView.getPositionForView((View) view.getParent());
            String name = fileName.get(pos);
            String path = imageDir + "/" + name;
            // The original file is the crop source, and the result goes to a new timestamped file.
            startCropActivity(Uri.fromFile(new File(path)));
        }
    };


    View.OnClickListener shareclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int pos = listView.getPositionForView((View) view.getParent());
            try {
                // An index or launch failure is only printed, so a stale position shares nothing.
                String name = fileName.get(pos);

                String path = imageDir + "/" + name;
                AppUtilityMethods.getInstance().shareImage(getActivity(), path, null, "image/*");
            } catch (Exception s) {
                s.printStackTrace();
            }
        }
    };


    View.OnClickListener deleteclick = new View.OnClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View view) {
            int colnum = listView.getPositionForView((View) view.getParent());
            // Deletion itself waits for the dialog's OK.
            Show_Alert_box(view.getContext(), "Do you want to delete this file?", colnum);
        }
    };

    /**
     * Deletes depth-first because File.delete removes a directory only when it is empty. Each
     * delete result is ignored, so anything left behind stays without notice.
     */
    public static void deleteFolder(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFolder(f);
                } else {
                    f.delete();
                }
            }
        }
        file.delete();
    }

    public class ImageAdapter extends BaseAdapter {
        Bitmap bitmap;
        ArrayList<String> imagesPathList1;
        LayoutInflater inflater;

        public ImageAdapter(ArrayList<String> imagesPathList) {
            this.imagesPathList1 = imagesPathList;
            // Sets the fragment's mContext field, not a field of the adapter.
            mContext = getActivity();
        }

        @Override
        public int getCount() {
            return imagesPathList1.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Reuses the recycled row when given one and inflates only when there is none.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.item, viewGroup, false);
            }
            ImageView imageView = view.findViewById(R.id.slide);
            TextView textView = view.findViewById(R.id.textslide);
            TextView textDuration = view.findViewById(R.id.duration);
            TextView textsize = view.findViewById(R.id.textweight);

            String name = imagesPathList1.get(i);
            if (name.equals(".log")) {
                return null;
            }
            textView.setText(name);

            String path = imageDir + "/" + name;
            try {
                // Images have no duration, so that field is hidden for every row.
                textDuration.setVisibility(View.GONE);
                File f = new File(path);
                // File.length returns 0 for a missing file, so such a row shows "0.00 Bytes"
                // rather than reaching the catch.
                String size = "" + formatFileSize(f.length());
                textsize.setText(size);

            } catch (Exception e) {
                e.printStackTrace();
                textDuration.setText("Not available");
                textsize.setText("Not available");
            }


            // Glide decodes the image off the main thread, scaled to 300 by 250 and
            // centre-cropped.
            Glide.with(getActivity())
                    .load(path)
                    .override(300, 250)
                    .centerCrop()

                    .into(imageView);

            ImageView edit = (ImageView) view.findViewById(R.id.edit);
            ImageView share = (ImageView) view.findViewById(R.id.share);
            ImageView delete = (ImageView) view.findViewById(R.id.delete);
            // The same four listener objects serve every row, and each finds its row when clicked.
            imageView.setOnClickListener(playclick);
            edit.setOnClickListener(editclick);
            share.setOnClickListener(shareclick);
            delete.setOnClickListener(deleteclick);

            return view;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rescans so files added or removed while away appear. If listFiles returns null, reading
        // length throws inside the try, leaving the list cleared and the hint unchanged.
        mediaFiles = imageDir.listFiles(fileNameFilter);
        if (fileName.size() > 0) {
            fileName.clear();
        }
        try {
            if (mediaFiles.length > 0) {
                texthint.setVisibility(View.GONE);
                for (File file : mediaFiles) {

                    fileName.add(readFileName(file));
                }
            } else {
                texthint.setText("No ScreenShot Taken!");
                texthint.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        listView.invalidateViews();

    }


    /**
     * Builds the output name as date "yyyy-MM-dd", a dash, time "hh-mm-ss-a", a dot and "jpeg",
     * inside the photos directory. The endsWith check adds the dot unless the formatted time
     * already ends with one.
     */
    private void startCropActivity(@NonNull Uri uri) {
        File path = AppUtilityMethods.getInstance().getFilePathOfPhotos(getActivity());
        SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatterTime = new SimpleDateFormat("hh-mm-ss-a");
        String date = formatterDate.format(new Date());
        String time = formatterTime.format(new Date());
        if (!time.endsWith(".")) {
            time += ".";
        }
        String destinationFileName = date + "-" + time + "jpeg";
        // Keeps the source aspect ratio and writes JPEG. It is started from the activity, so
        // UCrop's result reaches the activity's onActivityResult.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(path, destinationFileName)));
        uCrop = uCrop.useSourceImageAspectRatio();
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        uCrop = uCrop.withOptions(options);
        uCrop.start(getActivity());

        getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

    }

}
