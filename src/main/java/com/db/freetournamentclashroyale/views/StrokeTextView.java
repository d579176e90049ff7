package com.db.freetournamentclashroyale.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text is drawn with a black outline under its own colour.
 */
public class StrokeTextView extends TextView {

    private boolean stroking;

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ColorStateList fill = getTextColors();
        // The colour swaps below would otherwise ask for another draw each time.
        stroking = true;
        getPaint().setStyle(Paint.Style.STROKE);
        getPaint().setStrokeWidth(getTextSize() / 8);
        setTextColor(Color.BLACK);
        super.onDraw(canvas);
        getPaint().setStyle(Paint.Style.FILL);
        setTextColor(fill);
        super.onDraw(canvas);
        stroking = false;
    }

    @Override
    public void invalidate() {
        if (!stroking)
            super.invalidate();
    }
}
