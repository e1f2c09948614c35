package app.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennotro.other_services.EditMember;

import b.b.c.h_2;

/**
 * Fills the package fields of the edit form from the picked row, then closes the picker dialog.
 */
public class EditMemberItemClickListener implements AdapterView.OnItemClickListener {
    public final EditMember member;
    public final ListView listView;
    public final h_2 dialog;

    public EditMemberItemClickListener(EditMember member, ListView listView, h_2 dialog) {
        this.member = member;
        this.listView = listView;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EditMember.PackageItem selectedPackage = (EditMember.PackageItem) listView.getItemAtPosition(position);
        // packageIdField is what MemberUpdateRequest sends as package_id, so id and visible name
        // must always come from the same row.
        member.packageIdField.setText(selectedPackage.packageId);
        member.selectPackageField.setText(selectedPackage.packageName);
        dialog.dismiss();
    }
}
