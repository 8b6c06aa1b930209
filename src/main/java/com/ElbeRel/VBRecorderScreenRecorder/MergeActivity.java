/*
 * Lets the user pick two recordings, preview them one after the other, and join them into one MP4.
 * The first slot starts with the video passed in the "path" extra. Either slot can be replaced
 * through GalleryActivity, with request codes 205 and 206 choosing the slot. Only bare file names
 * are stored in path1 and path2. Playback and merging both rebuild full paths from workingPath.
 * Back-to-back preview runs through onCompletion and previewIndex. Done launches a MergeVideos
 * task, which joins the files off the UI thread and reports through a toast and a notification.
 * The trim callbacks share the same progress dialog.
 */
package com.ElbeRel.VBRecorderScreenRecorder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.ElbeRel.VBRecorderScreenRecorder.components.NotificationHelper;
import com.ElbeRel.VBRecorderScreenRecorder.utility.AppUtilityMethods;
import com.ElbeRel.VBRecorderScreenRecorder.utility.ImageUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.coremedia.iso.boxes.Container;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class MergeActivity extends Activity implements OnTrimVideoListener, OnK4LVideoListener, MediaPlayer.OnCompletionListener
{
    VideoView video;
    ImageView image1, image2, back, play, done;
    MediaController controller;
    /**
     * path1 and path2 hold file names only, not full paths. A null path2 means the second slot is
     * still empty, and both the merge and the chained preview check for that.
     */
    String path, path1, path2, workingPath, trimonly;
    AdView adView;
    private ProgressDialog mProgressDialog;
    /**
     * Rebuilt on each merge in the order [path1, path2]. The task reads this same list object
     * while it runs.
     */
    ArrayList<String> videosToMerge;
    boolean acheck = true;
    MergeVideos mergeVideos;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merge);
        video = (VideoView) findViewById(R.id.timeVideoView);
        image1 = (ImageView) findViewById(R.id.image1);
        image2 = (ImageView) findViewById(R.id.image2);
        back = (ImageView) findViewById(R.id.back);
        done = (ImageView) findViewById(R.id.done);
        play = (ImageView) findViewById(R.id.play);
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID") //Testdevice
                .addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE")
                .build();
        adView.loadAd(adRequest);
        showAdView();
        path = getIntent().getStringExtra("path");
        Glide.with(this)
                .asBitmap()
                .load(path)
                .override(300, 300)
                .centerCrop()
                .skipMemoryCache(true)
                .into(image1);
        // Base directory for every file name used here. A picked video is looked up in this
        // directory by its name alone.
        workingPath = AppUtilityMethods.getInstance().getFilePathOfVideo(MergeActivity.this).toString();
        mProgressDialog = new ProgressDialog(MergeActivity.this);
        mProgressDialog.setCancelable(false);
        // Used by the trim callbacks. MergeVideos replaces this text before showing the dialog.
        mProgressDialog.setMessage(getString(R.string.trimming_progress));

        videosToMerge = new ArrayList<>();

        // Only the name is kept. For example, /any/dir/a.mp4 becomes a.mp4, which is then played
        // as workingPath + "/a.mp4".
        path1 = readFileName(new File(path));
        videosToMerge.add(0, path1);

        video.setVideoPath(workingPath + "/" + path1);
        video.start();
        play.setVisibility(View.GONE);
        // Each clip end goes to onCompletion, which chains the second slot or shows the play
        // button.
        video.setOnCompletionListener(this);

        play.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                play.setVisibility(View.GONE);
                    // Resetting to 0 makes the next onCompletion move on to slot two, so the
                    // preview restarts from the first clip.
                    previewIndex = 0;
                    video.setVideoPath(workingPath + "/" + path1);
                    video.start();
            }
        });

        image1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(MergeActivity.this,GalleryActivity.class);
                // Request code 205 routes the picked path to slot one in onActivityResult.
                startActivityForResult(i,205);
            }
        });

        image2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(MergeActivity.this,GalleryActivity.class);
                // Request code 206 routes the picked path to slot two.
                startActivityForResult(i,206);
            }
        });

        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(path1!=null && path2!=null)
                {
                    if(videosToMerge!=null && videosToMerge.size()>0)
                        videosToMerge.clear();
                    // The list ends as [path1, path2], so the merged file plays the slots in the
                    // preview's order.
                    videosToMerge.add(0, path1);
                    videosToMerge.add(path2);

                    // A fresh task is created per click because an AsyncTask instance can be
                    // executed only once.
                    new MergeVideos(workingPath,videosToMerge).execute();
                }
                else
                    Toast.makeText(MergeActivity.this, "Select two videos first", Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void showAdView()
    {
        //show ad only if there is network connection
        if(AppUtilityMethods.getInstance().isNetworkOnline(this))
            adView.setVisibility(View.VISIBLE);
        else
            adView.setVisibility(View.GONE);
    }

    @Override
    public void onTrimStarted()
    {
        mProgressDialog.show();
    }

    @Override
    public void getResult(final Uri uri, boolean check)
    {
        mProgressDialog.cancel();
        acheck = check;

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

            }
        });

        ImageUtility.getInstance().updateGallery(this,uri.getPath());
        if (uri.getPath()!=null)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            intent.setDataAndType(uri, "video/mp4");
            startActivity(intent);
        }
        else
            finish();


    }

    @Override
    public void cancelAction() {
        mProgressDialog.cancel();
        finish();
    }

    @Override
    public void onError(final String message) {
        mProgressDialog.cancel();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MergeActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onVideoPrepared() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * 0 while slot one plays and 1 while slot two plays. Only onCompletion and the play button
     * change it.
     */
    int previewIndex=0;

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // With both slots set, the first completion at index 0 sets index 1 and plays path2. The
        // second completion resets to 0 and shows the play button. With one slot, the button
        // appears after that single clip.
        if(path1!=null && path2!=null)
        {
            if(previewIndex==0)
            {
                previewIndex = 1;
                video.setVideoPath(workingPath + "/" + path2);
                video.start();
            }
            else
            {
                previewIndex=0;
                play.setVisibility(View.VISIBLE);
            }
        }else
        {
            play.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks fall through without changes. A result with no "path" extra
        // leaves the slot and its thumbnail as they were.
        if (resultCode == RESULT_OK && requestCode == 205)
        {
            String new_path = data.getStringExtra("path");
            if(new_path != null)
            {
                path1 = readFileName(new File(new_path));
                Glide.with(this)
                        .asBitmap()
                        .load(new_path)
                        .override(300, 300)
                        .centerCrop()
                        .skipMemoryCache(true)
                        .into(image1);
            }
        }
        else if(resultCode == RESULT_OK && requestCode == 206)
        {
            String new_path = data.getStringExtra("path");
            if(new_path != null)
            {
                path2 = readFileName(new File(new_path));
                Glide.with(this)
                        .asBitmap()
                        .load(new_path)
                        .override(300, 300)
                        .centerCrop()
                        .skipMemoryCache(true)
                        .into(image2);
            }
        }
    }

    public String readFileName(File file)
    {
        // Drops the directory part, so callers resolve the name against workingPath.
        return file.getName();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Resumes preview playback whenever the activity comes back to the foreground and the
        // player is idle.
        if(!video.isPlaying())
            video.start();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Applied after super.onBackPressed so it overrides the default exit animation of the
        // finishing activity.
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    /**
     * Appends all sound tracks end to end and all video tracks end to end, in list order, then
     * writes MergeVideo-<ms>.mp4 into workingPath. Returns that path, or null if reading,
     * building or writing fails.
     */
    private class MergeVideos extends AsyncTask<String, Integer, String>
    {
        private String workingPath;
        private ArrayList<String> videosToMerge;
        /**
         * Kept as fields so onPostExecute can close them on the UI thread after the write finishes
         * or fails.
         */
        FileChannel fileChannel;
        FileOutputStream fileOutputStream;
        private MergeVideos(String workingPath, ArrayList<String> videosToMerge)
        {
            this.workingPath = workingPath;
            this.videosToMerge = videosToMerge;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.setMessage("Merging Video..");
            mProgressDialog.show();
            mProgressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            // One parsed Movie per input, indexed in the same order as the list.
            Movie[] videoMovies = new Movie[videosToMerge.size()];
            String outPutPath=null;
            try
            {
                for (int i = 0; i < videosToMerge.size(); i++)
                {
                    // List entries are names, so each is joined with workingPath here.
                    String inputFile = workingPath+"/"+videosToMerge.get(i);
                    FileDataSourceImpl dataSource = new FileDataSourceImpl(inputFile);
                    videoMovies[i] = MovieCreator.build(dataSource);
                }

                List<Track> videoTracks = new LinkedList<>();
                List<Track> audioTracks = new LinkedList<>();


                int movieCount = videoMovies.length;
                for(int i = 0; i<movieCount; i++)
                {
                    List<Track> tracks = videoMovies[i].getTracks();
                    for(Track t : tracks)
                    {
                        // Tracks are sorted by handler type, and any other handler is dropped. For
                        // example, two inputs with one sound and one video track each give audio
                        // [a1, a2] and video [v1, v2], each joined in list order.
                        if(t.getHandler().equals("soun"))
                            audioTracks.add(t);
                        if(t.getHandler().equals("vide"))
                            videoTracks.add(t);
                        if(t.getHandler().equals(""))
                        {
                            //do nothing
                        }
                    }
                }
                Movie finalMovie = new Movie();
                // Each AppendTrack is added only if its list is non-empty. If no input has sound,
                // the result holds video alone.
                if(audioTracks.size()>0)
                    finalMovie.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
                if(videoTracks.size()>0)
                    finalMovie.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));


                Container mergedFile = new DefaultMp4Builder().build(finalMovie);
                // Milliseconds since the epoch, so two merges in different milliseconds get
                // different names.
                String timestamp = new Date().getTime() + "";
                String mergedFileName =String.format("MergeVideo-%s.mp4",timestamp);
                try
                {
                    fileOutputStream = new FileOutputStream(new File(workingPath, mergedFileName));
                    fileChannel = fileOutputStream.getChannel();
                    try {
                        mergedFile.writeContainer(fileChannel);
                        // Set once the file is written, so a failed open or write returns null.
                        outPutPath = new File(workingPath, mergedFileName).toString();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // An input that is no readable MP4 (an empty recording, a cut file) fails here.
                e.printStackTrace();
            }
            // Stays null unless the container was fully written.
            return outPutPath;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before the result check, so the dialog closes on failure too.
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            try {
                // The channel comes from the stream, so both are closed here, whether or not the
                // write succeeded.
                if (fileChannel != null)
                    fileChannel.close();
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // no output file was built
            if (s == null) {
                Toast.makeText(MergeActivity.this, "Merge failed", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(MergeActivity.this, "Merge Succesfully!", Toast.LENGTH_LONG).show();
            final File file = new File(s);
            // 108 is the notification id, and video/mp4 is the type used to open the merged file.
            NotificationHelper.getInstance().showNotification(MergeActivity.this, file, "Video Merged", "Video Merged- Click to preview", "video/mp4", 108);

        }
    }
}
