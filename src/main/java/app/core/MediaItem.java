/*
 * Serializable record of one media entry: title, type, url, code, tags and an optional bitmap.
 */
package app.core;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaItem implements Serializable {
    public String title;
    public String type;
    public String url;

    public MediaItem(String title, String type, String url, Bitmap image, String code, ArrayList<String> tags){
        this.title = title;
        this.type = type;
        this.url = url;
        this.image = image;
        this.code = code;
        this.tags = tags;
    }

    /**
     * Because it is transient, the bitmap is dropped when the item is serialized and comes back
     * null.
     */
    public transient Bitmap image;
    public String code;
    public ArrayList<String> tags;
}
