/*
 * Paints the bitmap through a BitmapShader into an oval filling the bounds, recomputing the
 * shader's matrix whenever the bounds change so the whole bitmap is stretched to fit.
 */
package com.selrotix.lib.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable drawn as a circle (an oval for non-square bounds), used for rounded avatars.
 * The bitmap is scaled to the bounds as BitmapDrawable does. A null bitmap draws nothing.
 */
public class ManagedBitmapDrawable extends BitmapDrawable {

  private final RectF oval = new RectF();
  private final Matrix shaderMatrix = new Matrix();
  private BitmapShader shader;

  public ManagedBitmapDrawable(Resources res, Bitmap bitmap) {
    super(res, bitmap);
    if (bitmap != null) {
      shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
      // The inherited paint carries alpha and color filter, so fades keep working.
      getPaint().setAntiAlias(true);
      // Bounds are usually still empty here; onBoundsChange repeats this once they are set.
      updateShaderMatrix(getBounds());
    }
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    updateShaderMatrix(bounds);
  }

  private void updateShaderMatrix(Rect bounds) {
    oval.set(bounds);
    if (shader == null) {
      return;
    }
    Bitmap bitmap = getBitmap();
    // X and y scale independently; e.g. a 100x50 bitmap in 48x48 bounds gets 0.48 and 0.96, so the
    // aspect ratio is not kept.
    shaderMatrix.setScale(bounds.width() / (float) bitmap.getWidth(),
        bounds.height() / (float) bitmap.getHeight());
    // Translation is applied after scaling, so the bitmap's origin lands on the bounds' top-left
    // corner.
    shaderMatrix.postTranslate(bounds.left, bounds.top);
    shader.setLocalMatrix(shaderMatrix);
  }

  @Override
  public void draw(Canvas canvas) {
    if (shader == null) {
      return;
    }
    Paint paint = getPaint();
    paint.setShader(shader);
    // Pixels outside the oval are not drawn.
    canvas.drawOval(oval, paint);
  }
}
