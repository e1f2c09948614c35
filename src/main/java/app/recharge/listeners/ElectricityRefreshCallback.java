package app.recharge.listeners;

import com.fennotro.recharge.Electricity;

public class ElectricityRefreshCallback implements e.r.a.c_2.a_2 {
    /**
     * Keeps no state: the activity argument is accepted but never stored.
     */
    public ElectricityRefreshCallback(Electricity activity) {}

    // Closes the dialog when its button is pressed
    @Override
    public void a(e.r.a.f.a_2 handle, int buttonId) {
        ((e.r.a.c_2) handle).a();
    }
}
