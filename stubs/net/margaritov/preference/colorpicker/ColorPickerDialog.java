// Stand-in for net.margaritov.preference.colorpicker.ColorPickerDialog (the open-source
// android-ColorPickerPreference library, not served by any registry here). Written from its callers:
// a dialog with a small picker view built in code (hue strip, shade strip, optional alpha strip,
// old/new colour panels); tapping the new colour calls the listener with it.
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private final OnColorChangedListener listener;
	private final PickerView pickerView;

	public ColorPickerDialog(Context context, int initialColor) {
		this(context, initialColor, null);
	}

	public ColorPickerDialog(Context context, int initialColor, OnColorChangedListener listener) {
		super(context);
		this.listener = listener;
		pickerView = new PickerView(context, initialColor);
		setTitle("Pick a colour, then tap the new colour");
		setContentView(pickerView);
	}

	public void setAlphaSliderVisible(boolean visible) {
		pickerView.alphaVisible = visible;
		pickerView.requestLayout();
		pickerView.invalidate();
	}

	private void apply(int color) {
		if (listener != null) {
			listener.onColorChanged(color);
		}
		dismiss();
	}

	// Rows from the top: hue strip, shade strip (black - hue - white), alpha strip (when visible),
	// then the old colour (left half, tap: cancel) and the new colour (right half, tap: apply).
	private class PickerView extends View {
		private static final int HUE = 0, SHADE = 1, ALPHA = 2, PANELS = 3;
		private final float[] hsv = new float[3];
		private final int oldColor;
		private int alpha;
		boolean alphaVisible;
		private final int rowHeight;
		private final int gap;
		private final Paint paint = new Paint();
		private int touchRow = -1;

		PickerView(Context context, int initialColor) {
			super(context);
			oldColor = initialColor;
			alpha = Color.alpha(initialColor);
			Color.colorToHSV(initialColor, hsv);
			float density = context.getResources().getDisplayMetrics().density;
			rowHeight = (int) (48 * density);
			gap = (int) (8 * density);
		}

		// the picked colour; opaque when the alpha strip is hidden
		int getColor() {
			return Color.HSVToColor(alphaVisible ? alpha : 0xff, hsv);
		}

		private int[] rows() {
			return alphaVisible ? new int[] { HUE, SHADE, ALPHA, PANELS } : new int[] { HUE, SHADE, PANELS };
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = resolveSize(rowHeight * 6, widthMeasureSpec);
			int height = resolveSize(rows().length * (rowHeight + gap) + gap, heightMeasureSpec);
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int[] rows = rows();
			float left = gap;
			float right = getWidth() - gap;
			int hue = Color.HSVToColor(new float[] { hsv[0], 1f, 1f });
			int color = getColor();
			for (int i = 0; i < rows.length; i++) {
				float top = gap + i * (rowHeight + gap);
				float bottom = top + rowHeight;
				paint.setShader(null);
				switch (rows[i]) {
				case HUE:
					paint.setShader(new LinearGradient(left, 0, right, 0, new int[] { Color.RED, Color.YELLOW,
							Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED }, null, Shader.TileMode.CLAMP));
					canvas.drawRect(left, top, right, bottom, paint);
					break;
				case SHADE:
					paint.setShader(new LinearGradient(left, 0, right, 0, new int[] { Color.BLACK, hue, Color.WHITE },
							null, Shader.TileMode.CLAMP));
					canvas.drawRect(left, top, right, bottom, paint);
					break;
				case ALPHA:
					paint.setShader(new LinearGradient(left, 0, right, 0, color & 0x00ffffff, color | 0xff000000,
							Shader.TileMode.CLAMP));
					canvas.drawRect(left, top, right, bottom, paint);
					break;
				case PANELS:
					float middle = getWidth() / 2f;
					paint.setColor(oldColor);
					canvas.drawRect(left, top, middle - gap / 2f, bottom, paint);
					paint.setColor(color);
					canvas.drawRect(middle + gap / 2f, top, right, bottom, paint);
					break;
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				int[] rows = rows();
				int i = (int) event.getY() / (rowHeight + gap);
				touchRow = rows[Math.max(0, Math.min(rows.length - 1, i))];
			}
			// place along the strip, 0..1
			float f = Math.max(0f, Math.min(1f, (event.getX() - gap) / (getWidth() - 2 * gap)));
			switch (touchRow) {
			case HUE:
				// a pure hue; the shade strip then darkens or lightens it
				hsv[0] = f * 359f;
				hsv[1] = 1f;
				hsv[2] = 1f;
				break;
			case SHADE:
				if (f < 0.5f) {
					hsv[1] = 1f;
					hsv[2] = f * 2;
				} else {
					hsv[1] = (1f - f) * 2;
					hsv[2] = 1f;
				}
				break;
			case ALPHA:
				alpha = Math.round(f * 255);
				break;
			case PANELS:
				if (action == MotionEvent.ACTION_UP) {
					if (event.getX() < getWidth() / 2f) {
						dismiss();
					} else {
						apply(getColor());
					}
				}
				break;
			}
			invalidate();
			return true;
		}
	}
}
