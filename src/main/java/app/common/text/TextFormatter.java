package app.common.text;

/**
 * Shows a word as a label: first letter upper case, e.g. "kg" gives "Kg".
 */
public class TextFormatter {
    public static String format(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }
}
