package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.media.RingtoneManager;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennotro.LoginActivity;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.core.util.NewsItem;

/**
 * Session values and helpers shared by the screens.
 */
public class AppUtils {
    /** The signed-in customer's id and session token, as the login reply gives them. */
    public static String customerId = "";
    public static String token = "";
    public static CustomerDetails customerDetails = new CustomerDetails();
    public static ArrayList<NewsItem> news = new ArrayList<>();

    /**
     * Base64 (no line breaks) of the UTF-8 text, the encoding every request key and value uses.
     */
    public static String encode(String value) {
        if (value == null) {
            value = "";
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The text a server reply or stored value encodes, or null when it is not Base64.
     */
    public static String decode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return new String(Base64.decode(value.trim(), Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The form fields of a request: the app token, saved password, session token and customer id,
     * then the caller's own fields (which win, as the password typed at login does), every key
     * encoded and the caller's values as given (already encoded).
     */
    public static Map<String, String> requestParams(Context context, HashMap<String, String> params) {
        HashMap<String, String> encodedParams = new HashMap<>();
        encodedParams.put(encode("securityToken"), encode(AppConstants.SECURITY_TOKEN));
        SharedPreferences loginPref = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        encodedParams.put(encode("password"), encode(decode(loginPref.getString("password", ""))));
        encodedParams.put(encode("comman_token"), encode(token));
        encodedParams.put(encode("customer_id"), encode(customerId));
        for (Map.Entry<String, String> entry : params.entrySet()) {
            encodedParams.put(encode(entry.getKey()), entry.getValue());
        }
        return encodedParams;
    }

    public static void showMessage(Context context, Integer messageType, String message) {
        Toast.makeText(context, message, MessageType.ERROR.equals(messageType) || MessageType.FAILURE.equals(messageType)
                ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * The language the app's resources are shown in, such as "en", "hi" or "mr".
     */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /**
     * Makes each given part of the view's text a link that runs its listener.
     */
    public static void setClickableLinks(TextView textView, Pair<String, View.OnClickListener>[] links) {
        SpannableString text = new SpannableString(textView.getText());
        for (final Pair<String, View.OnClickListener> link : links) {
            int start = text.toString().indexOf(link.first);
            if (start < 0) {
                continue;
            }
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    link.second.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    super.updateDrawState(paint);
                    paint.setUnderlineText(true);
                }
            }, start, start + link.first.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(text, TextView.BufferType.SPANNABLE);
    }

    /**
     * Ten digits starting with 6 to 9.
     */
    public static boolean isValidMobileNumber(String number) {
        return number != null && number.matches("[6-9][0-9]{9}");
    }

    /**
     * A GSTIN: state code, PAN, entity number, "Z" and a check character (15 characters).
     */
    public static boolean isValidGstNumber(String gstNumber) {
        return gstNumber != null && gstNumber.matches("[0-9]{2}[A-Z]{5}[0-9]{4}[A-Z][1-9A-Z]Z[0-9A-Z]");
    }

    public static void saveLoginCredentials(Context context, String username, String password) {
        context.getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                .putString("username", encode(username))
                .putString("password", encode(password))
                .apply();
    }

    /**
     * Forgets the saved login and the session, and opens the login screen on its own.
     */
    public static void logout(Activity activity) {
        activity.getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit().clear().apply();
        customerId = "";
        token = "";
        customerDetails = new CustomerDetails();
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void loadImage(Context context, ImageView imageView, String url) {
        if (url != null && !url.trim().equals("")) {
            Picasso.get().load(url).into(imageView);
        }
    }

    public static Uri getNotificationSoundUri(Context context, String title) {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    /**
     * Lets the field take only letters, digits, spaces and . , - / (as a remark the server
     * stores).
     */
    public static void applyInputFilter(EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (Character.isLetterOrDigit(c) || c == ' ' || c == '.' || c == ',' || c == '-' || c == '/') {
                        kept.append(c);
                    }
                }
                return kept.length() == end - start ? null : kept.toString();
            }
        }});
    }

    /**
     * Shows the operator icon the server names (an image under IMAGE_BASE_URL).
     */
    public static void setOperatorImage(Context context, ImageView imageView, String icon) {
        if (icon != null && !icon.trim().equals("")) {
            loadImage(context, imageView, ApiEndpoints.IMAGE_BASE_URL + icon);
        }
    }

    /**
     * The icon bitmap of the operator with this id in a list of OperatorInfo or MediaItem (whose
     * title is the id), or null when it is absent or its icon has not loaded.
     */
    public static Bitmap getOperatorImage(ArrayList<?> operators, String operatorId) {
        for (Object operator : operators) {
            if (operator instanceof OperatorInfo && ((OperatorInfo) operator).operatorId.equals(operatorId)) {
                return ((OperatorInfo) operator).image;
            } else if (operator instanceof MediaItem && ((MediaItem) operator).title.equals(operatorId)) {
                return ((MediaItem) operator).image;
            }
        }
        return null;
    }

    /**
     * The position of the operator with this id, or -1.
     */
    public static int getOperatorIndex(ArrayList<OperatorInfo> operators, String operatorId) {
        for (int i = 0; i < operators.size(); i++) {
            if (operators.get(i).operatorId.equals(operatorId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * PNG bytes of the bitmap, to pass it in an Intent; null for no bitmap.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * The bitmap bitmapToBytes encoded; null for no bytes.
     */
    public static Bitmap bytesToBitmap(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Opens the app's page in the store app, or in the browser when no store app is there.
     */
    public static void openRateApp(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (android.content.ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }
}
