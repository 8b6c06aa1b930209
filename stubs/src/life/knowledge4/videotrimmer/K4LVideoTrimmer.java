/*
 * Stand-in for the K4L video trimmer library's K4LVideoTrimmer, which is not served here: it shows the
 * video with its length and size, and Save keeps the first setMaxDuration seconds, cut with isoparser.
 */
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

/**
 * The video, an information line (hidden until setVideoInformationVisibility(true)) and Cancel and
 * Save buttons, all built in code. Save always keeps the start of the video: the first maxDuration
 * seconds, or all of it when it is shorter. The result is written as TrimVideo-<ms>.mp4 in the
 * destination folder.
 */
public class K4LVideoTrimmer extends FrameLayout {

    private VideoView videoView;
    private TextView textInfo;
    private Uri src;
    private String finalPath;
    private int maxDuration;
    private OnTrimVideoListener onTrimVideoListener;
    private OnK4LVideoListener onK4LVideoListener;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        videoView = new VideoView(context);
        root.addView(videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        textInfo = new TextView(context);
        textInfo.setVisibility(View.GONE);
        root.addView(textInfo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        Button save = new Button(context);
        save.setText("Save");
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
                onK4LVideoListener.onVideoPrepared();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTrimVideoListener.cancelAction();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });
    }

    /**
     * The longest result, in seconds.
     */
    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        this.onTrimVideoListener = onTrimVideoListener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener onK4LVideoListener) {
        this.onK4LVideoListener = onK4LVideoListener;
    }

    /**
     * The folder the trimmed video is written to.
     */
    public void setDestinationPath(String finalPath) {
        this.finalPath = finalPath;
    }

    /**
     * The uri's path is the video file: a plain path or a file:// uri.
     */
    public void setVideoURI(Uri videoURI) {
        src = videoURI;
        videoView.setVideoURI(src);
        File file = new File(src.getPath());
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(getContext(), Uri.fromFile(file));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            textInfo.setText(formatDuration(Integer.parseInt(duration) / 1000) + "  " + formatFileSize(file.length()));
        } catch (Exception e) {
            e.printStackTrace();
            textInfo.setText("Not available");
        }
    }

    public void setVideoInformationVisibility(boolean visible) {
        textInfo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void destroy() {
        videoView.stopPlayback();
    }

    private void onSaveClicked() {
        onTrimVideoListener.onTrimStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(finalPath, "TrimVideo-" + System.currentTimeMillis() + ".mp4");
                try {
                    trim(new File(src.getPath()), file);
                } catch (Exception e) {
                    e.printStackTrace();
                    onTrimVideoListener.onError(e.getMessage());
                    return;
                }
                onTrimVideoListener.getResult(Uri.fromFile(file), true);
            }
        }).start();
    }

    /**
     * Keeps, in every track, the samples that start before maxDuration seconds. The start is the
     * first sample, which is a sync sample, so the result plays from its beginning.
     */
    private void trim(File source, File destination) throws IOException {
        if (!isBoxSequence(source)) {
            throw new IOException("Not an MP4 video: " + source.getName());
        }
        Movie movie = MovieCreator.build(source.getAbsolutePath());
        Movie result = new Movie();
        for (Track track : movie.getTracks()) {
            long[] durations = track.getSampleDurations();
            long limit = maxDuration * track.getTrackMetaData().getTimescale();
            long time = 0;
            int end = 0;
            while (end < durations.length && time < limit) {
                time += durations[end];
                end++;
            }
            result.addTrack(new CroppedTrack(track, 0, end));
        }
        Container container = new DefaultMp4Builder().build(result);
        FileOutputStream fos = new FileOutputStream(destination);
        FileChannel fc = fos.getChannel();
        try {
            container.writeContainer(fc);
        } finally {
            fc.close();
            fos.close();
            for (Track track : movie.getTracks()) {
                track.close();
            }
        }
    }

    /**
     * Whether the file's top-level box headers tile it exactly, as an MP4's do. isoparser is given
     * nothing else: it spins forever on a box that runs past the end of the file (a text file's
     * first four bytes read as a size, for one).
     */
    public static boolean isBoxSequence(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long length = in.length();
            long position = 0;
            while (position < length) {
                if (length - position < 8) {
                    return false;
                }
                in.seek(position);
                long size = in.readInt() & 0xffffffffL;
                if (size == 1) {
                    if (length - position < 16) {
                        return false;
                    }
                    in.seek(position + 8);
                    size = in.readLong();
                } else if (size == 0) {
                    size = length - position; // the last box runs to the end of the file
                }
                if (size < 8 || size > length - position) {
                    return false;
                }
                position += size;
            }
            return length > 0;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * HH:mm:ss, formatted in UTC so the local offset stays out.
     */
    private static String formatDuration(int seconds) {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date(seconds * 1000L));
    }

    /**
     * Base 1024; a unit is used when the value in it is above 1.
     */
    private static String formatFileSize(long size) {
        double gb = (double) size / 1024 / 1024 / 1024;
        if (gb > 1) {
            return new DecimalFormat("0.00").format(gb).concat(" GB");
        }
        double mb = (double) size / 1024 / 1024;
        if (mb > 1) {
            return new DecimalFormat("0.00").format(mb).concat(" MB");
        }
        double kb = (double) size / 1024;
        if (kb > 1) {
            return new DecimalFormat("0.00").format(kb).concat(" KB");
        }
        return new DecimalFormat("0.00").format(size).concat(" Bytes");
    }
}
