/*
 * A horizontal bar view that first paints its whole area in the progress color, then paints a left
 * part in the fill color. The width of that left part is currentScore divided by maxScore. Callers
 * set both colors and maxScore, and each setScore call triggers a redraw.
 */
package com.db.freetournamentclashroyale.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {

    private float maxScore;
    private float currentScore;

    private Handler handler;

    private Paint paint;
    private Paint paintMbushja;

    private String progressColor;
    private String fillColor;


    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setup();

    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();

    }

    public ProgressView(Context context) {
        super(context);

        setup();

    }

    /**
     * Every constructor calls this, so both paints exist before any color setter or onDraw runs;
     * until the setters run, both paints keep Paint's default black.
     */
    private void setup() {

        paint = new Paint();
        paintMbushja = new Paint();

        paint.setAntiAlias(true);
        paintMbushja.setAntiAlias(true);

        handler = new Handler();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: score 30 with max 120 gives 0.25, which on a 400-pixel canvas fills 100 pixels.
        // A score above max gives a fraction over 1, and the extra width falls outside the canvas.
        float npercent = currentScore / maxScore;

        float mbushja = npercent * canvas.getWidth();

        // The background is drawn first so that the fill drawn next stays on top.
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

        canvas.drawRect(0, 0, mbushja, canvas.getHeight(), paintMbushja);

    }


    /**
     * Does not call invalidate, so a new max shows only on the next redraw, such as after
     * setScore.
     */
    public void setMaxScore(float maxScore) {
        this.maxScore = maxScore;
    }

    public void setScore(float currentScore) {
        this.currentScore = currentScore;
        invalidate();
    }

    public String getFillColor() {
        return fillColor;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on
        // other text; no redraw is requested here.
        paintMbushja.setColor(Color.parseColor(fillColor));
    }

    public String getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(String progressColor) {
        this.progressColor = progressColor;
        paint.setColor(Color.parseColor(progressColor));
    }
}
