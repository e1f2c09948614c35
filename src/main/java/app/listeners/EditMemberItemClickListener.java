/*
 * Handles a tap in the package picker list of the member edit screen: the chosen package's id and
 * name are copied into two EditMember fields, and then the picker dialog is closed.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennotro.other_services.EditMember;

import androidx.appcompat.app.AlertDialog;

public class EditMemberItemClickListener implements AdapterView.OnItemClickListener {
    public final EditMember member;
    public final ListView listView;
    public final AlertDialog dialog;

    public EditMemberItemClickListener(EditMember member, ListView listView, AlertDialog dialog) {
        this.member = member;
        this.listView = listView;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read from the stored listView, not from parent, and must be an
        // EditMember.PackageItem or the cast throws ClassCastException.
        EditMember.PackageItem selectedPackage = (EditMember.PackageItem) listView.getItemAtPosition(position);
        member.packageIdField.setText(selectedPackage.packageId);
        member.selectPackageField.setText(selectedPackage.packageName);
        dialog.dismiss();
    }
}
