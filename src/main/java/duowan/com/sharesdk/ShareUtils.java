/*
 * Helpers for sharing: the app icon as a bitmap or as a cached PNG file, the app's label, PNG
 * encoding, raw file reads, and image downloads into the cache folder.
 */
package duowan.com.sharesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Images and app facts for the share calls. The default image is the app icon.
 */
public class ShareUtils {

  public static Bitmap getDefaultBitmap(Context context) {
    Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
    // A BitmapDrawable already holds a bitmap, so that bitmap is returned as is and still belongs
    // to the drawable.
    if(icon instanceof BitmapDrawable) {
      return ((BitmapDrawable) icon).getBitmap();
    }
    // Other drawables are drawn into a new bitmap. The minimum of 1 covers drawables with no
    // intrinsic size, which report -1, because createBitmap rejects sizes below 1.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(icon.getIntrinsicWidth(), 1),
        Math.max(icon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
    icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
    icon.draw(new Canvas(bitmap));
    return bitmap;
  }

  /**
   * The default image saved once as a PNG in the cache folder, for clients that take a path.
   */
  public static String getDefaultImagePath(Context context) {
    File file = new File(getCacheDir(context), "share_default.png");
    // Written only when missing, so later calls reuse the first PNG.
    if(!file.exists()) {
      try(OutputStream out = new FileOutputStream(file)) {
        // needRecycle is false because the bitmap may be the icon drawable's own.
        out.write(bitmapToBytes(getDefaultBitmap(context), false));
      } catch(IOException e) {
        e.printStackTrace();
      }
    }
    return file.getAbsolutePath();
  }

  public static String getAppName(Context context) {
    return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
  }

  public static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // PNG is lossless, so the quality value of 100 has no effect.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    // After recycling, the caller must not use the bitmap again.
    if(needRecycle) {
      bitmap.recycle();
    }
    return out.toByteArray();
  }

  /**
   * Reads length bytes from offset (-1: to the end of the file). Null when the file can't be read.
   */
  public static byte[] readImageBytes(String path, int offset, int length) {
    try(RandomAccessFile file = new RandomAccessFile(path, "r")) {
      // For example, offset 10 with length -1 on a 100-byte file reads 90 bytes. A file shorter
      // than requested makes readFully throw, which returns null.
      byte[] data = new byte[length == -1 ? (int) file.length() - offset : length];
      file.seek(offset);
      file.readFully(data);
      return data;
    } catch(IOException e) {
      return null;
    }
  }

  /**
   * Saves the image at url in the cache folder and returns its path, or null when that fails.
   */
  public static String downloadImage(Context context, String url) {
    // The file name comes from the url's hash, so downloading the same url again overwrites the
    // same file.
    File file = new File(getCacheDir(context), "share_" + Integer.toHexString(url.hashCode()));
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        // Any status other than 200 returns null before the file is opened.
        return null;
      }
      try(InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
        byte[] buffer = new byte[8192];
        for(int count; (count = in.read(buffer)) != -1; ) {
          out.write(buffer, 0, count);
        }
      }
      return file.getAbsolutePath();
    } catch(IOException e) {
      return null;
    }
  }

  // External when there is one, so the clients can read the files.
  private static File getCacheDir(Context context) {
    File dir = context.getExternalCacheDir();
    // getExternalCacheDir is null when external storage is unavailable, and then the internal
    // cache is used.
    return dir != null ? dir : context.getCacheDir();
  }
}
