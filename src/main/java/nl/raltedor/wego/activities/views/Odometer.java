/*
 * Inflates six NumberPicker wheels from its layout into itself and treats them as the decimal
 * digits of one number. getValue reads the wheels from left to right, and setValue writes them
 * from right to left. A change on any wheel calls the listener with the whole new value, so
 * callers see one number, not single digits.
 */
package nl.raltedor.wego.activities.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import nl.raltedor.wego.R;

/**
 * An odometer of six digit wheels (0-9 each), from hundred thousands down to units.
 */
public class Odometer extends LinearLayout {

	/**
	 * The order matters: index 0 is the most significant digit, and both getValue and setValue
	 * rely on it.
	 */
	private static final int[] WHEEL_IDS = { R.id.widget_odometer_spinner_100k, R.id.widget_odometer_spinner_10k,
			R.id.widget_odometer_spinner_1k, R.id.widget_odometer_spinner_100, R.id.widget_odometer_spinner_10,
			R.id.widget_odometer_spinner_1 };

	private final NumberPicker[] wheels = new NumberPicker[WHEEL_IDS.length];
	private OnValueChangeListener onValueChangeListener;

	public interface OnValueChangeListener {
		void onValueChange(Odometer sender, int value);
	}

	public Odometer(Context context) {
		super(context);
		init(context);
	}

	public Odometer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Odometer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.widget_odometer, this, true);

		// All wheels share this one listener. It reads the full value again, so the single wheel's
		// oldVal and newVal play no part.
		NumberPicker.OnValueChangeListener wheelListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (onValueChangeListener != null) {
					onValueChangeListener.onValueChange(Odometer.this, getValue());
				}
			}
		};
		for (int i = 0; i < WHEEL_IDS.length; i++) {
			wheels[i] = (NumberPicker) findViewById(WHEEL_IDS[i]);
			wheels[i].setMinValue(0);
			wheels[i].setMaxValue(9);
			wheels[i].setOnValueChangedListener(wheelListener);
		}
	}

	public int getValue() {
		int value = 0;
		for (NumberPicker wheel : wheels) {
			// Example: wheels 0,1,2,3,4,5 give ((((0*10+1)*10+2)*10+3)*10+4)*10+5 = 12345.
			value = value * 10 + wheel.getValue();
		}
		return value;
	}

	/**
	 * Shows the last six digits of the value.
	 */
	public void setValue(int value) {
		// Example: 1234567 puts 7 on the last wheel and 2 on the first, so the wheels show 234567
		// and the leading 1 is dropped.
		for (int i = wheels.length - 1; i >= 0; i--) {
			wheels[i].setValue(value % 10);
			value /= 10;
		}
	}

	public void setOnValueChangeListener(OnValueChangeListener listener) {
		this.onValueChangeListener = listener;
	}
}
