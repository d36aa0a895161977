package nl.raltedor.wego.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from the web on its own threads (not AsyncTask's shared queue) and shows them in
 * an ImageView on the main thread.
 */
public class ImageDownloader {

	private static final String LOG_TAG = "ImageDownloader";

	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * A missing url leaves the view as it is. The view is tagged with the url, so a row view that
	 * was reused for another picture meanwhile does not get this one.
	 */
	public void download(final String url, final ImageView imageView) {
		if (!StringUtils.hasText(url) || imageView == null) {
			return;
		}
		imageView.setTag(url);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = downloadBitmap(url);
				if (bitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (url.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			}
		});
	}

	private Bitmap downloadBitmap(String url) {
		Bitmap retval = null;
		try {
			InputStream in = new URL(url).openStream();
			try {
				retval = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Could not load " + url, e);
		}
		return retval;
	}
}
