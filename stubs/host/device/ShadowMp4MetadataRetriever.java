// Stand-in for the device's media framework, which Robolectric lacks: MediaMetadataRetriever
// answers the duration from the MP4 file itself.
package device;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.MovieHeaderBox;
import java.io.File;
import java.io.IOException;
import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * METADATA_KEY_DURATION is the movie header's duration in ms, read with isoparser, for a data
 * source that is a local file (a path, or a file: or schemeless Uri). A file that is no MP4 has no
 * duration (null). Every other key and data source is left to Robolectric's shadow.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowMp4MetadataRetriever extends ShadowMediaMetadataRetriever {
  private long durationMs = -1;

  @Implementation
  @Override
  protected void setDataSource(String path) {
    super.setDataSource(path);
    durationMs = durationMs(new File(path));
  }

  @Implementation
  @Override
  protected void setDataSource(Context context, Uri uri) {
    super.setDataSource(context, uri);
    durationMs = durationMs(uri);
  }

  @Implementation
  @Override
  protected String extractMetadata(int keyCode) {
    if (keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION && durationMs >= 0) {
      return String.valueOf(durationMs);
    }
    return super.extractMetadata(keyCode);
  }

  /** The duration of a local file's movie, in ms, or -1 when it is no local MP4. */
  public static long durationMs(Uri uri) {
    String scheme = uri.getScheme();
    if ((scheme == null || scheme.equals("file")) && uri.getPath() != null) {
      return durationMs(new File(uri.getPath()));
    }
    return -1;
  }

  /** The duration in the file's movie header (mvhd), in ms, or -1 when it has none. */
  public static long durationMs(File file) {
    if (!file.isFile() || !K4LVideoTrimmer.isBoxSequence(file)) {
      return -1;
    }
    IsoFile isoFile = null;
    try {
      isoFile = new IsoFile(file.getPath());
      MovieBox movie = isoFile.getMovieBox();
      MovieHeaderBox header = movie == null ? null : movie.getMovieHeaderBox();
      if (header == null || header.getTimescale() <= 0) {
        return -1;
      }
      return header.getDuration() * 1000 / header.getTimescale();
    } catch (IOException | RuntimeException e) {
      return -1;
    } finally {
      if (isoFile != null) {
        try {
          isoFile.close();
        } catch (IOException ignored) {
          // nothing was written
        }
      }
    }
  }
}
