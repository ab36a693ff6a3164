package com.lanleria.android.imagecommon.graphics.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour dialog that reports the picked colour with its own key.
 * Top: a field of hues (left to right) from white through the pure hue down to black (top to bottom);
 * bottom: the picked colour (tap to apply) and the default colour (tap to go back to it).
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(String key, int color);
	}

	private OnColorChangedListener listener;
	private String key;
	private int initialColor;
	private int defaultColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, String key, int initialColor, int defaultColor) {
		super(context);
		this.listener = listener;
		this.key = key;
		this.initialColor = initialColor;
		this.defaultColor = defaultColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ColorPickerView(getContext()));
		setTitle("Pick a color");
	}

	private class ColorPickerView extends View {

		private final int fieldWidth;
		private final int fieldHeight;
		private final int swatchHeight;
		private final Paint huePaint = new Paint();
		private final Paint shadePaint = new Paint();
		private final Paint swatchPaint = new Paint();
		private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private int currentColor = initialColor;
		private float markerX = -1;
		private float markerY = -1;
		// the touch began on the colour field
		private boolean picking;

		ColorPickerView(Context context) {
			super(context);
			float density = context.getResources().getDisplayMetrics().density;
			fieldWidth = (int) (280 * density);
			fieldHeight = (int) (200 * density);
			swatchHeight = (int) (48 * density);

			int[] hues = new int[7];
			for (int i = 0; i < hues.length; i++) {
				hues[i] = Color.HSVToColor(new float[] { i * 60f % 360f, 1f, 1f });
			}
			huePaint.setShader(new LinearGradient(0, 0, fieldWidth, 0, hues, null, Shader.TileMode.CLAMP));
			// white over the top half, black over the bottom half
			shadePaint.setShader(new LinearGradient(0, 0, 0, fieldHeight,
					new int[] { Color.WHITE, 0x00FFFFFF, 0x00000000, Color.BLACK },
					new float[] { 0f, 0.5f, 0.5f, 1f }, Shader.TileMode.CLAMP));
			markerPaint.setStyle(Paint.Style.STROKE);
			markerPaint.setStrokeWidth(2 * density);
			markerPaint.setColor(Color.GRAY);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(fieldWidth, fieldHeight + swatchHeight);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawRect(0, 0, fieldWidth, fieldHeight, huePaint);
			canvas.drawRect(0, 0, fieldWidth, fieldHeight, shadePaint);
			if (markerX >= 0) {
				canvas.drawCircle(markerX, markerY, swatchHeight / 6f, markerPaint);
			}
			swatchPaint.setColor(currentColor);
			canvas.drawRect(0, fieldHeight, fieldWidth / 2, fieldHeight + swatchHeight, swatchPaint);
			swatchPaint.setColor(defaultColor);
			canvas.drawRect(fieldWidth / 2, fieldHeight, fieldWidth, fieldHeight + swatchHeight, swatchPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = Math.max(0, Math.min(event.getX(), fieldWidth - 1));
			float y = event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				picking = y < fieldHeight;
			}
			if (picking) {
				// drag over the field picks the colour under the finger
				markerX = x;
				markerY = Math.max(0, Math.min(y, fieldHeight - 1));
				currentColor = colorAt(markerX, markerY);
				invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_UP && y >= fieldHeight) {
				if (x < fieldWidth / 2) {
					listener.colorChanged(key, currentColor);
					dismiss();
				} else {
					currentColor = defaultColor;
					markerX = -1;
					invalidate();
				}
			}
			return true;
		}

		// the same colour the field shows at (x, y)
		private int colorAt(float x, float y) {
			float hue = x / fieldWidth * 360f;
			float half = fieldHeight / 2f;
			if (y < half) {
				return Color.HSVToColor(new float[] { hue, y / half, 1f });
			}
			return Color.HSVToColor(new float[] { hue, 1f, 1f - (y - half) / half });
		}
	}
}
