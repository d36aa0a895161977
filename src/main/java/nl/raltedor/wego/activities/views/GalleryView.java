/*
 * Every constructor calls init, which puts one horizontal LinearLayout inside the scroll view.
 * setPictureList fills that row: for each url it adds an ImageView of fixed height and hands the
 * view and the url to the application's image downloader, which fills the view in. A new call
 * drops the old pictures first.
 */
package nl.raltedor.wego.activities.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import nl.raltedor.wego.WeGoApplication;

/**
 * A horizontally scrolling row of pictures, loaded from their urls.
 */
public class GalleryView extends HorizontalScrollView {

	/**
	 * Density-independent pixels, turned into pixels in setPictureList. On a screen of density 1.5
	 * a picture is 150 px high with 6 px padding on each side.
	 */
	private static final int PICTURE_HEIGHT_DP = 100;
	private static final int PICTURE_PADDING_DP = 4;

	private LinearLayout pictureRow;

	public GalleryView(Context context) {
		super(context);
		init(context);
	}

	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		pictureRow = new LinearLayout(context);
		pictureRow.setOrientation(LinearLayout.HORIZONTAL);
		// A HorizontalScrollView takes a single direct child, so all pictures go into this one
		// row.
		addView(pictureRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Replaces the shown pictures by one picture per url; null shows none.
	 */
	public void setPictureList(List<String> urls) {
		pictureRow.removeAllViews();
		if (urls == null) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		int height = (int) (PICTURE_HEIGHT_DP * density);
		int padding = (int) (PICTURE_PADDING_DP * density);

		for (String url : urls) {
			ImageView image = new ImageView(getContext());
			// With a wrap-content width, the width follows the picture's aspect ratio within the
			// fixed height.
			image.setAdjustViewBounds(true);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setPadding(padding, padding, padding, padding);
			pictureRow.addView(image, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height));
			((WeGoApplication) getContext().getApplicationContext()).getImageDownloader().download(url, image);
		}
	}
}
