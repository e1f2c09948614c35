/*
 * Sends the device's Firebase instance-id token to the server and then opens HomeActivity.
 * registerFirebaseToken starts the token fetch. On success it posts the encoded token through
 * ApiRequest2 with this object as the listener, so the server reply arrives in onResponse. If the
 * fetch fails, HomeActivity opens directly and no request is made.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.fennotro.HomeActivity;

import java.util.HashMap;

public class NotificationRouter implements ResponseListener {

    /**
     * Both are fixed at construction, and only isNotification changes the intent built in
     * onResponse.
     */
    public Boolean isSingle, isNotification;
    public Context context;

    /**
     * The context is stored first because onResponse needs it later to start HomeActivity.
     */
    public void registerFirebaseToken(final Context context, final Activity activity) {
        this.context = context;
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    // On failure the app still moves on to HomeActivity, without the
                    // IsNotification extra and without contacting the server.
                    if (!task.isSuccessful()) {
                        Intent intent = new Intent(context, HomeActivity.class);
                        context.startActivity(intent);
                    } else {
                        String firebaseToken = task.getResult().getToken();
                        HashMap<String, String> data = new HashMap<>();
                        data.put("firebase_token", AppUtils.encode(firebaseToken));
                        // NotificationRouter.this is required because a plain this here would be
                        // the anonymous OnCompleteListener, not the ResponseListener.
                        new ApiRequest2(context, activity, ApiEndpoints.FIREBASE_TOKEN_URL, data, NotificationRouter.this, false).execute();
                    }
                }
            });
        } catch (Exception e) {
            // If obtaining the Firebase instance throws, the error is printed and no activity is
            // started.
            e.printStackTrace();
        }
    }

    /**
     * Both flags must be non-null, because onResponse unboxes them.
     */
    public NotificationRouter(Boolean isSingle, Boolean isNotification) {
        this.isSingle = isSingle;
        this.isNotification = isNotification;
    }

    /**
     * When error is true nothing happens. isNotification is tested before isSingle, and only that
     * branch adds the IsNotification extra.
     */
    @Override
    public void onResponse(String response, boolean error) {
        if(!error) {
            Intent intent;
            if(isNotification) {
                intent = new Intent(context, HomeActivity.class);
                intent.putExtra("IsNotification", isNotification);
            } else if(isSingle) {
                // The isSingle branch and the fallback build the same intent as each other.
                intent = new Intent(context, HomeActivity.class);
            } else {
                intent = new Intent(context, HomeActivity.class);
            }
            context.startActivity(intent);
        }
    }
}
