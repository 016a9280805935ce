/*
 * Shows a 0–100 percentage on an ImageView by turning it into an image level in the 0–10000 range
 * that Android drawable levels use.
 */
package com.elvorix.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.math.BigDecimal;

public class GameProgressBar extends ImageView {
    private static final BigDecimal percentBase = new BigDecimal(100);
    private static final BigDecimal levelScale = BigDecimal.valueOf(10000L);
    public GameProgressBar(Context context) {
        this(context, null);
    }

    public GameProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Input is clamped to 0–100 first. Dividing by 100 always ends in a finite decimal, so
     * BigDecimal.divide cannot throw here; for example 37 becomes 0.37, then 3700, and 150 is
     * clamped to 100 and gives 10000.
     */
    public void setProgress(int scale) {
        int value;
        if (scale > 100) {
            value = 100;
        } else if (scale < 0) {
            value = 0;
        } else {
            value = scale;
        }
        int result = (new BigDecimal(value))
                .divide(percentBase).multiply(levelScale).intValue();
        this.setImageLevel(result);
    }
}
