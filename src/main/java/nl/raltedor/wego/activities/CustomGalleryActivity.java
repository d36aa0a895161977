/*
 * Reads the file path of every picture in the external media store into a list, once, and keeps a
 * parallel array of ticked flags indexed by the same position. The grid adapter draws each cell
 * from both and writes the flags back when the user taps. The select button then collects the
 * paths whose flags are set and returns them to the caller. The flag array is sized once, after
 * the query, so the path list must not change length afterwards.
 */
package nl.raltedor.wego.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import nl.raltedor.wego.R;

/**
 * Lets the user tick pictures from the device's picture store. Returns RESULT_OK with the file
 * paths of the ticked pictures in the extra "images".
 */
public class CustomGalleryActivity extends Activity {

	/**
	 * Path of each picture, in cursor order; position i here is position i in the grid and in
	 * selected.
	 */
	private final List<String> paths = new ArrayList<String>();
	/**
	 * Created only after the query has filled paths, so its length equals paths.size(); any change
	 * to paths would need a new array.
	 */
	private boolean[] selected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galleryview);

		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		// Only the ID and file path columns are read, sorted by _ID, so grid positions follow that
		// order.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media._ID);
		// The query can return null; then paths stays empty, selected gets length 0 and the select
		// button can only show the hint.
		if (cursor != null) {
			// The column index is looked up once before the loop; the cursor is closed after
			// reading so its resources are released.
			int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(dataColumn));
			}
			cursor.close();
		}
		selected = new boolean[paths.size()];

		GridView grid = (GridView) findViewById(R.id.PhoneImageGrid);
		grid.setAdapter(new ImageAdapter());

		findViewById(R.id.selectBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> images = new ArrayList<String>();
				// Walks the flags in position order, so the result keeps grid order: ticks at 0
				// and 3 give paths 0 and 3.
				for (int i = 0; i < selected.length; i++) {
					if (selected[i]) {
						images.add(paths.get(i));
					}
				}
				// With nothing ticked the screen stays open and shows a hint instead of returning
				// an empty list.
				if (images.isEmpty()) {
					Toast.makeText(getApplicationContext(), getString(R.string.message_select_image), Toast.LENGTH_LONG).show();
				} else {
					// The string resource is a format that takes the count, for example 2 for two
					// ticked pictures.
					Toast.makeText(getApplicationContext(), String.format(getString(R.string.message_nr_images_selected), images.size()),
							Toast.LENGTH_LONG).show();
					Intent data = new Intent();
					data.putStringArrayListExtra("images", images);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View item = convertView;
			// A recycled cell may come from another position, so the box state and both listeners
			// are set again below for this position.
			if (item == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				item = inflater.inflate(R.layout.galleryitem, parent, false);
			}
			final CheckBox checkBox = (CheckBox) item.findViewById(R.id.itemCheckBox);
			ImageView thumb = (ImageView) item.findViewById(R.id.thumbImage);

			// A small sample of the picture is enough for a thumbnail.
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 8 keeps every eighth pixel in each direction: a 4000x3000 photo
			// decodes to 500x375, about 1/64 of the memory.
			options.inSampleSize = 8;
			thumb.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), options));

			// Tapping the picture or its box toggles the choice.
			checkBox.setChecked(selected[position]);
			// By the time onClick runs the box has toggled itself, so the flag copies its new
			// state.
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selected[position] = checkBox.isChecked();
				}
			});
			thumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The thumbnail flips the flag itself, then pushes it to the box; setChecked
					// does not fire the box's click listener, so nothing toggles twice.
					selected[position] = !selected[position];
					checkBox.setChecked(selected[position]);
				}
			});
			return item;
		}
	}
}
