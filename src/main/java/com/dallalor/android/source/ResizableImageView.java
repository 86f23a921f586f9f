package com.dallalor.android.source;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width by the drawable's aspect ratio.
 */
public class ResizableImageView extends ImageView {

    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get the source of the image and check for nulls
        Drawable d = getDrawable();
        if(d!=null){
            // keep the drawable's aspect ratio, rounding the height up
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // e.g. width 1000 with a 600x400 drawable gives 666.67, rounded up to 667.
            int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        }else{
             // Without a drawable, the standard ImageView measurement applies.
             super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
