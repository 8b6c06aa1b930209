// Stand-in for the device's media framework, which Robolectric lacks: a VideoView plays a local
// MP4 for the duration its own file gives, on Robolectric's looper clock.
package device;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/**
 * Robolectric's ShadowVideoView only records calls, and its surface is never created, so the real
 * VideoView would never open its MediaPlayer. This shadow opens one as VideoView does once its
 * surface exists: the player (Robolectric's ShadowMediaPlayer) is told the file's duration, so
 * it prepares, plays that long (advance the main looper, e.g. shadowMainLooper().idleFor) and
 * completes. The listeners set on the VideoView get the prepared, completion and error calls.
 * A file that is no local MP4 fails to open with MEDIA_ERROR_UNKNOWN, as on a device.
 */
@Implements(VideoView.class)
public class ShadowMp4VideoView extends ShadowVideoView {
  private MediaPlayer player;
  private boolean prepared;
  private boolean playWhenPrepared;
  private int seekWhenPrepared;

  @Implementation
  @Override
  protected void setVideoPath(String path) {
    super.setVideoPath(path);
    open(Uri.parse(path));
  }

  @Implementation
  @Override
  protected void setVideoURI(Uri uri) {
    super.setVideoURI(uri);
    open(uri);
  }

  @Implementation
  @Override
  protected void start() {
    super.start();
    if (prepared) {
      player.start();
    }
    playWhenPrepared = true;
  }

  @Implementation
  @Override
  protected void pause() {
    super.pause();
    if (prepared && player.isPlaying()) {
      player.pause();
    }
    playWhenPrepared = false;
  }

  @Implementation
  @Override
  protected void stopPlayback() {
    super.stopPlayback();
    release();
    playWhenPrepared = false;
  }

  @Implementation
  @Override
  protected boolean isPlaying() {
    return prepared && player.isPlaying();
  }

  @Implementation
  @Override
  protected int getDuration() {
    return prepared ? player.getDuration() : -1;
  }

  @Implementation
  @Override
  protected int getCurrentPosition() {
    return prepared ? player.getCurrentPosition() : 0;
  }

  @Implementation
  @Override
  protected void seekTo(int msec) {
    super.seekTo(msec);
    if (prepared) {
      player.seekTo(msec);
      seekWhenPrepared = 0;
    } else {
      seekWhenPrepared = msec;
    }
  }

  private void open(Uri uri) {
    release();
    seekWhenPrepared = 0;
    player = new MediaPlayer();
    player.setOnPreparedListener(
        new MediaPlayer.OnPreparedListener() {
          @Override
          public void onPrepared(MediaPlayer mp) {
            if (mp != player) {
              return;
            }
            prepared = true;
            MediaPlayer.OnPreparedListener listener = getOnPreparedListener();
            if (listener != null) {
              listener.onPrepared(mp);
            }
            if (seekWhenPrepared != 0) {
              seekTo(seekWhenPrepared);
            }
            if (playWhenPrepared) {
              mp.start();
            }
          }
        });
    player.setOnCompletionListener(
        new MediaPlayer.OnCompletionListener() {
          @Override
          public void onCompletion(MediaPlayer mp) {
            if (mp != player) {
              return;
            }
            playWhenPrepared = false;
            MediaPlayer.OnCompletionListener listener = getOnCompletionListener();
            if (listener != null) {
              listener.onCompletion(mp);
            }
          }
        });
    long durationMs = ShadowMp4MetadataRetriever.durationMs(uri);
    try {
      if (durationMs < 0) {
        throw new IOException("no local MP4: " + uri);
      }
      ShadowMediaPlayer.addMediaInfo(
          DataSource.toDataSource(uri.getPath()),
          new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
      player.setDataSource(uri.getPath());
      player.prepareAsync();
    } catch (IOException e) {
      playWhenPrepared = false;
      MediaPlayer.OnErrorListener listener = getOnErrorListener();
      if (listener != null) {
        listener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
      }
    }
  }

  private void release() {
    prepared = false;
    if (player != null) {
      player.release();
      player = null;
    }
  }
}
