package com.norromex.tencube;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text is outlined: the text is drawn once as a stroke of the given colour and width,
 * then filled over it as usual.
 */
public class StrokeTextView extends TextView {
	private int mStrokeColor;
	private int mStrokeWidth = 0;

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStrokeColor(int color, int width) {
		mStrokeColor = color;
		mStrokeWidth = width;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		// With no width set, or before a layout exists, only the normal text is drawn.
		if (mStrokeWidth > 0 && layout != null) {
			TextPaint paint = getPaint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(mStrokeWidth);
			paint.setColor(mStrokeColor);
			canvas.save();
			// Layout draws from the text origin, so shifting by the paddings lines the outline up
			// with the text that super.onDraw draws.
			canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
			layout.draw(canvas);
			canvas.restore();
			// FILL is restored before super.onDraw; otherwise the normal pass would draw a second
			// outline instead of the filled text.
			paint.setStyle(Paint.Style.FILL);
		}
		super.onDraw(canvas);
	}
}
