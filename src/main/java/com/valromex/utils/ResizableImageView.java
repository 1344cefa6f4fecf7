/*
 * The view is measured at the full offered width, with a height scaled by the drawable's intrinsic
 * height over its intrinsic width.
 */
package com.valromex.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that fills the width it is given and keeps its picture's aspect ratio.
 */
public class ResizableImageView extends ImageView {

	public ResizableImageView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		Drawable drawable = getDrawable();
		// With no drawable, or one without an intrinsic width, normal ImageView measuring applies,
		// which also avoids dividing by zero.
		if(drawable == null || drawable.getIntrinsicWidth() <= 0){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// This is integer math with the multiplication done first: a 160x120 picture in 480 pixels
		// of width gives 480*120/160 = 360 pixels of height.
		setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
	}
}
