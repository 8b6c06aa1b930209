/*
 * Shows a two-column grid of four editing tools and turns a tap into the matching gallery or
 * picker launch on the hosting activity. onCreate fills the tool names, and onCreateView builds
 * the grid from them. Item positions line up with the icon array and the click switch, so the
 * three must stay in the same order. Each tap first asks PermissionsUtility for storage permission
 * and does nothing further unless it returns true.
 */
package com.ElbeRel.VBRecorderScreenRecorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ElbeRel.VBRecorderScreenRecorder.utility.AppUtilityMethods;
import com.ElbeRel.VBRecorderScreenRecorder.utility.PermissionsUtility;

import java.util.ArrayList;

public class EditFragment extends Fragment {

    GridView listView;
    ImageAdapter adapter;
    /**
     * Shared with ImageAdapter as the same list object, so the adapter reads whatever onCreate
     * added.
     */
    ArrayList<String> toolNames = new ArrayList<>();
    View view;


    public static EditFragment newInstance(String msg) {
        EditFragment f = new EditFragment();
        Bundle b = new Bundle();
        b.putString("msg", msg);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Insertion order fixes each tool's position: 0 is trim, 1 merge, 2 crop and 3 blur,
        // matching the switch cases and the icon array.
        toolNames.add("Trim Video");
        toolNames.add("Merge Video");
        toolNames.add("Crop Image");
        toolNames.add("Blur Image");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.video_folder, container, false);
        ((Main2Activity) getActivity()).showAdView();


        listView = (GridView) view.findViewById(R.id.gridView1);
        listView.setNumColumns(2);

        adapter = new ImageAdapter(toolNames);
        listView.setAdapter(adapter);

        // Position i picks the tool. The permission check guards every case, and a position
        // outside 0 to 3 matches no case and is ignored.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:
                        if (PermissionsUtility.getInstance().checkStoragePermission(getActivity())) {
                            AppUtilityMethods.getInstance().openGalleryVideo(getActivity());
                        }
                        break;
                    case 1:
                        if (PermissionsUtility.getInstance().checkStoragePermission(getActivity())) {
                            // Started on the activity with request code 205, so the result arrives
                            // in the activity's onActivityResult, not in this fragment.
                            getActivity().startActivityForResult(new Intent(getActivity(), GalleryActivity.class), 205);
                            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

                        }
                        break;
                    case 2:
                        if (PermissionsUtility.getInstance().checkStoragePermission(getActivity())) {
                            AppUtilityMethods.getInstance().openGallery(getActivity());
                        }
                        break;
                    case 3:
                        if (PermissionsUtility.getInstance().checkStoragePermission(getActivity())) {
                             AppUtilityMethods.getInstance().openGallery2(getActivity());
                        }
                        break;
                }
            }
        });
        return view;
    }



    /**
     * Opens the system image picker over external MediaStore images with request code 210,
     * delivered to the activity. Exceptions from the launch, such as no app handling ACTION_PICK,
     * are only printed.
     */
    public void openGallery() {
        Intent pickIntoGallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            getActivity().startActivityForResult(pickIntoGallery, 210);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same as openGallery but with request code 220, so the activity can tell which picker
     * returned.
     */
    public void openGallery2() {
        Intent pickIntoGallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            getActivity().startActivityForResult(pickIntoGallery, 220);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Feeds the tool grid. The count comes from the name list, while icons come from a fixed
     * four-entry array indexed by the same position.
     */
    public class ImageAdapter extends BaseAdapter {
        Context mContext;
        Bitmap bitmap;
        ArrayList<String> toolNames;
        LayoutInflater inflater;
        /**
         * Indexed by grid position, so a fifth tool name would throw
         * ArrayIndexOutOfBoundsException in getView.
         */
        int icon[] = {R.mipmap.trimvideo, R.mipmap.mergevideo, R.mipmap.cropimage, R.mipmap.blurimage};


        public ImageAdapter(ArrayList<String> toolNames) {
            this.toolNames = toolNames;
            mContext = getActivity();

        }

        @Override
        public int getCount() {
            return toolNames.size();
        }


        /**
         * Returns the position itself rather than a tool name.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A new row is inflated on every call, and the passed-in recycled view is ignored.
            View view1 = getActivity().getLayoutInflater().inflate(R.layout.item1, viewGroup, false);

            ImageView imageView = view1.findViewById(R.id.slide);
            TextView textView = view1.findViewById(R.id.textslide);

            String name = toolNames.get(i);

            textView.setText(name);

            imageView.setImageResource(icon[i]);
            return view1;
        }


    }



}
