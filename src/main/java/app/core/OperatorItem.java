/*
 * Plain holder for one operator entry, with a lookup that checks a list for an entry by id and
 * name.
 */
package app.core;

import java.util.ArrayList;

public class OperatorItem {
    public String operatorId;
    public String name;
    public String code;
    public String imageUrl;
    public String value;

    /**
     * Scans every item with no early exit. Only the stored name is trimmed, so the operatorName
     * argument must already be trimmed to match. An empty list returns false.
     */
    public static Boolean hasMatch(String operatorId, String operatorName, ArrayList<OperatorItem> items) {
        Boolean match = false;
        for(int i = 0;i < items.size();i++) {
            OperatorItem item = items.get(i);
            if(item.name.trim().equals(operatorName) && item.operatorId.equals(operatorId)) {
                match = true;
            }
        }

        return match;
    }

    public OperatorItem(String operatorId, String name, String code, String imageUrl, String value) {
        this.operatorId = operatorId;
        this.name = name;
        this.code = code;
        this.imageUrl = imageUrl;
        this.value = value;
    }

    /**
     * Shows the operator name wherever the item is rendered through toString.
     */
    @Override
    public String toString() {
        return name;
    }
}
