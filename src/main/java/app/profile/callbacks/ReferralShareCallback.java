/*
 * Receives the referral image from Picasso and shares it, with the referral link, through the
 * system share sheet. ReferralLinkListener creates it with the short link and keeps it on the
 * activity while Picasso loads into it. onBitmapLoaded writes the bitmap to a PNG file and shares
 * it through FileProvider, together with the activity's share message. onBitmapFailed only shows
 * an error.
 */
package app.profile.callbacks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.fennotro.profile.ReferAndEarn;
import com.fennotro.m2recharge.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.core.AppUtils;
import app.core.MessageType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ReferralShareCallback implements Target {
    public final ReferAndEarn activity;
    public final String link;

    public ReferralShareCallback(ReferAndEarn activity, String link) {
        super();
        this.activity = activity;
        this.link = link;
    }

    @Override
    public void onPrepareLoad(Drawable errorDrawable) {
        // Do nothing
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        AppUtils.showMessage(activity, MessageType.ERROR, activity.getResources().getString(R.string.failed_to_fetch_image));
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));
        // trim strips the leading newline, so the text reads: message, blank line, link. With an
        // empty shareMessage, only the link remains.
        String sharableText = "\n" + activity.shareMessage + "\n\n" + link;
        sharableText = sharableText.trim();
        intent.setType("image/*");

        intent.putExtra(Intent.EXTRA_TEXT, sharableText);
        // Write the bitmap to a temporary file and expose it through the FileProvider
        Uri imageUri;
        try {
            File externalFilesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // createTempFile adds its own characters between the millisecond prefix and .png, so
            // each share writes a new file in the app's external Pictures directory.
            File file = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".png", externalFilesDir);
            FileOutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            imageUri = FileProvider.getUriForFile(activity, "com.fennotro.m2recharge.fileprovider", file);
        } catch (IOException e) {
            e.printStackTrace();
            // If writing fails, the share still opens, carrying the text with a null image stream.
            imageUri = null;
        }
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share using"));
    }
}
