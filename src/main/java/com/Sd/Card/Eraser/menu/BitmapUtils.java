/*
 * Produces small bitmaps for display. loadThumbnail decodes an image file in two passes: the first
 * reads only its bounds, and the second decodes with a power-of-two sample size from
 * calculateInSampleSize before scaling to a 40x40 square. overlayBitmap draws a second image
 * centred on an ARGB_8888 copy of the first.
 */
package com.Sd.Card.Eraser.menu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class BitmapUtils
{
  private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
  {
    int height = options.outHeight;
    int width = options.outWidth;
    int inSampleSize = 1;

    if (height > reqHeight || width > reqWidth)
    {
      // Example: a 400x300 image with a 40x40 request gives halves 200 and 150. The loop doubles 1
      // to 2 to 4 while both halves divided by it stay above 40, and stops at 4 because 150/4 =
      // 37.
      int halfHeight = height / 2;
      int halfWidth = width / 2;

      // Calculate the largest inSampleSize value that is a power of 2 and keeps
      // both
      // height and width larger than the requested height and width.
      while ((halfHeight / inSampleSize) > reqHeight
              && (halfWidth / inSampleSize) > reqWidth)
      {
        inSampleSize *= 2;
      }
    }

    return inSampleSize;
  }
  
  public static Bitmap overlayBitmap(Bitmap targetImage, Bitmap overlayImage) {
    Bitmap bmOverlay = Bitmap.createBitmap(targetImage.getWidth(), targetImage.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bmOverlay);
    canvas.drawBitmap(targetImage, 0, 0, null);
    // Integer halving centres the overlay. An overlay larger than the target gets negative offsets
    // and is clipped at the canvas edges.
    canvas.drawBitmap(overlayImage, (targetImage.getWidth()/2 - overlayImage.getWidth()/2), (targetImage.getHeight()/2 - overlayImage.getHeight()/2), null);

    return bmOverlay;
  }
  
  public static Bitmap loadThumbnail(String path) {
    Bitmap thumb = null;
    
    try {
      final BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(path, options);
      
      int size = 40;
      options.inSampleSize = calculateInSampleSize(options, size, size);
      options.inJustDecodeBounds = false;
      // decodeFile returns null for an unreadable or non-image file, and any throwable is
      // swallowed, so callers only need a null check on the result.
      Bitmap bitmap = BitmapFactory.decodeFile(path, options);
    
      if (bitmap != null) {
        // The image is stretched to exactly 40x40, whatever its aspect ratio.
        thumb = Bitmap.createScaledBitmap(bitmap, size, size, true);
      }
    } catch (Throwable t) {}
    
    return thumb;
  }
}
