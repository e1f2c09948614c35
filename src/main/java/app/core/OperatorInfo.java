package app.core;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One operator of a recharge or bill service. Serializable so that a list of them can travel in
 * an Intent; the icon bitmap is transient, so a copy read back from an Intent has none.
 */
public class OperatorInfo implements Serializable {
    public String operatorId;
    public String operatorName;
    /** The icon's path under ApiEndpoints.IMAGE_BASE_URL. */
    public String icon;
    public transient Bitmap image;

    public OperatorInfo(String operatorId, String operatorName, String icon, Bitmap image) {
        this.operatorId = operatorId;
        this.operatorName = operatorName;
        this.icon = icon;
        this.image = image;
    }
}
