package app.core.util;

import java.io.Serializable;

/**
 * One news entry; its text may hold HTML.
 */
public class NewsItem implements Serializable {
    public String text;

    public NewsItem(String text) {
        this.text = text;
    }
}
