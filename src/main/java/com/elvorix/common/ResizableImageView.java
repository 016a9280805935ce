/*
 * ImageView whose measured width follows the drawable's aspect ratio at the height given by the
 * height spec. The width spec is ignored. Without a drawable, the normal ImageView measuring
 * applies. Despite their names, the local "width" holds the height and "height" holds the computed
 * width. A height of 1080 with an 800x600 drawable gives width ceil(1080*800/600) = 1440, so the
 * view measures 1440x1080.
 */
package com.elvorix.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ResizableImageView extends ImageView{
	private int measuredSize;

    public ResizableImageView(Context context) {
        super(context);
    }

    private ResizableImageView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    private ResizableImageView(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
    }

    private ResizableImageView(Context context, AttributeSet attributes, int defStyle, int defStyleRes) {
        super(context, attributes, defStyle, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if(d!=null){
            // keep the drawable's aspect ratio at the given height
            int width = View.MeasureSpec.getSize(heightMeasureSpec);
            int height = (int) Math.ceil((float) width * (float) d.getIntrinsicWidth() / (float) d.getIntrinsicHeight());
            setMeasuredDimension(height, width);
        }else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
