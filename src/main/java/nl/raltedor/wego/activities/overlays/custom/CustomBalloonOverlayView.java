/*
 * Supplies the callout balloon shown for a tapped map marker: setupView inflates a custom layout
 * into the parent and keeps its title, snippet and image views, and setBalloonData fills them for
 * each item. The image depends on the item's type: search results show either a bundled
 * electric-car icon or a picture downloaded from the car's URL, garages show a park icon, and any
 * other item keeps the app icon. The image downloader is obtained from the application object.
 */
package nl.raltedor.wego.activities.overlays.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import nl.raltedor.wego.R;
import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.util.ImageDownloader;

public class CustomBalloonOverlayView<Item extends OverlayItem> extends BalloonOverlayView<OverlayItem> {

    private TextView title;
    private TextView snippet;
    private ImageView image;
    private ImageDownloader imageDownloader;

    public CustomBalloonOverlayView(Context context, int balloonBottomOffset) {
	super(context, balloonBottomOffset);
	imageDownloader = ((WeGoApplication) context.getApplicationContext()).getImageDownloader();
    }

    @Override
    protected void setupView(Context context, ViewGroup parent) {
	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// An OutOfMemoryError during inflation is caught and printed, which leaves the three view
	// fields unset.
	try {
	    View v = inflater.inflate(R.layout.callout_overlay, parent);

	    title = (TextView) v.findViewById(R.id.balloon_item_title);
	    snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
	    image = (ImageView) v.findViewById(R.id.balloon_item_image);
	} catch (OutOfMemoryError e) {
	    e.printStackTrace();
	}
    }

    @Override
    protected void setBalloonData(OverlayItem item, ViewGroup parent) {
	title.setText(item.getTitle());
	snippet.setText(item.getSnippet());
	// The app icon is set first as the default, so a reused balloon does not keep the previous
	// item's picture.
	image.setImageResource(R.drawable.app_icon_57px);
	// load image for search result
	if (item instanceof SearchResultOverlayItem) {
	    // Electric cars always get the bundled icon and never start a download.
	    if (((SearchResultOverlayItem) item).getResource().isElectric()) {
		image.setImageResource(R.drawable.electric_car);
	    } else {
		imageDownloader.download(((SearchResultOverlayItem) item).getImageURL(), image);
	    }
	// different image for park
	} else if (item instanceof GarageOverlayItem) {
	    image.setImageResource(R.drawable.park_icon);
	}
    }

}
