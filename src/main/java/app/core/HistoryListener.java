/*
 * Callback receiving recharge history rows, each one a string-keyed map.
 */
package app.core;

import java.util.ArrayList;
import java.util.HashMap;

public interface HistoryListener {
    void onHistoryLoaded(ArrayList<HashMap<String, String>> listItems);
}
