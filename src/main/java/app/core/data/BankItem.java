package app.core.data;

import java.util.ArrayList;

/**
 * A bank as the fund request lists it: its id and the name the drop-down shows.
 */
public class BankItem {
    public String id;
    public String name;

    public BankItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** Whether one of the banks has this id and is shown under this text. */
    public static boolean isValid(String id, String text, ArrayList<BankItem> banks) {
        for (BankItem bank : banks) {
            if (bank.id.equals(id) && bank.name.equals(text)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return name;
    }
}
