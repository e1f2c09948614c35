/*
 * Reacts to a tap in MemberRegistration's package chooser: the selected PackageItem's id goes to
 * packageIdView and its name to selectPackageField, and then the chooser dialog is dismissed.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennotro.other_services.MemberRegistration;

public class MemberRegistrationItemClickListener implements AdapterView.OnItemClickListener {

    public final MemberRegistration owner;
    public final ListView listView;
    /**
     * The framework android.app.AlertDialog, whereas the edit-member counterpart holds the
     * androidx one.
     */
    public final AlertDialog dialog;

    public MemberRegistrationItemClickListener(MemberRegistration memberRegistration, ListView listView, AlertDialog alertDialog) {
        this.owner = memberRegistration;
        this.listView = listView;
        this.dialog = alertDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is looked up in the stored listView; an entry that is not a PackageItem
        // fails the cast.
        MemberRegistration.PackageItem selectedPackage = (MemberRegistration.PackageItem) listView.getItemAtPosition(position);
        owner.packageIdView.setText(selectedPackage.packageId);
        owner.selectPackageField.setText(selectedPackage.packageName);
        dialog.dismiss();
    }
}
