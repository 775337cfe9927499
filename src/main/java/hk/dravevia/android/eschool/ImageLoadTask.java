/*
 * Downloads an image from a URL on a background thread and puts it into an ImageView. It holds the
 * view only weakly, so a finished download for a view that has gone shows nothing. A failed, empty
 * or cancelled load shows the default avatar instead.
 */
package hk.dravevia.android.eschool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class ImageLoadTask extends AsyncTask {

	private final WeakReference imageViewRef;

	public ImageLoadTask(ImageView imageView) {
		this.imageViewRef = new WeakReference<ImageView>(imageView);
		// The view remembers its latest task, so that an earlier load for a recycled row, finishing
		// late, does not show its picture there.
		imageView.setTag(this);
	}

	/**
	 * Reads only params[0]; any IOException, including a malformed URL, is printed and gives null.
	 */
	protected Bitmap loadBitmap(String... params) {
		Bitmap bmp = null;
		try {
			URL url = new URL(params[0]);
			try (InputStream in = (InputStream) url.getContent()) {
				// decodeStream can also return null when the data is not an image, which likewise
				// leads to the placeholder.
				bmp = BitmapFactory.decodeStream(in);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	protected void showBitmap(Bitmap bitmap) {
		if (isCancelled()) {
			bitmap = null;
		}

		if (imageViewRef != null) {
			ImageView imageView = (ImageView) imageViewRef.get();
			if (imageView != null && imageView.getTag() == this) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					Drawable placeholder = imageView.getContext().getResources().getDrawable(R.drawable.default_avatar);
					imageView.setImageDrawable(placeholder);
				}
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadBitmap((String) params[0]);
	}

	@Override
	protected void onPostExecute(Object bitmap) {
		showBitmap((Bitmap) bitmap);
	}

}
