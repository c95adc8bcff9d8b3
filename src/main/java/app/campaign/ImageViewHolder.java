package app.campaign;

import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Holds the view weakly so background loads do not keep a finished activity's views alive.
 */
public final class ImageViewHolder {

  //weak ref, so if the view goes out of scope we know it
  public final WeakReference view;

  public ImageViewHolder(ImageView view) {
    this.view = new WeakReference<>(view);
  }
}
