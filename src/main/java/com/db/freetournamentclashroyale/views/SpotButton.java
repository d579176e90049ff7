/*
 * An ImageView that also carries three values set by callers: an image id, a name and a unique id.
 * The four constructors pass straight through to ImageView, and none of the stored fields affects
 * drawing. The four-argument constructor relies on the ImageView constructor that exists only from
 * API 21.
 */
package com.db.freetournamentclashroyale.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SpotButton extends ImageView {

    private int imageId;
    private String name;
    private String uniqueId;

    public SpotButton(Context context) {
        super(context);
    }

    public SpotButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpotButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SpotButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }


    /**
     * Only stores the number; the displayed image is not changed, so the drawable must be set
     * separately.
     */
    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getImageId() {
        return imageId;
    }
}
