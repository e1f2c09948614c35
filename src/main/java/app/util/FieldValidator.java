package app.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.core.ApiEndpoints;
import app.core.AppUtils;

/**
 * Reads form fields and puts their values into requests and intents.
 */
public class FieldValidator {

    /** The view's text without surrounding spaces. */
    public static String getText(TextView view) {
        return view.getText().toString().trim();
    }

    public static int getLength(TextView view) {
        return getText(view).length();
    }

    /** Whether the view's trimmed text is exactly the given value. */
    public static boolean textEquals(TextView view, String value) {
        return getText(view).equals(value);
    }

    /** The entry picked from (or typed into) the drop-down field. */
    public static String getSelectedText(AutoCompleteTextView view) {
        return getText(view);
    }

    /** Puts the view's trimmed text, encoded, under the key. */
    public static void putText(TextView view, HashMap<String, String> params, String key) {
        params.put(key, AppUtils.encode(getText(view)));
    }

    /** As putText, but leaves the key out when the view is empty. */
    public static void putIfNotEmpty(TextView view, HashMap<String, String> params, String key) {
        if (getLength(view) > 0) {
            putText(view, params, key);
        }
    }

    /** Puts the view's text under the current key and returns the next key. */
    public static String putField(TextView view, HashMap<String, String> params, String key, String nextKey) {
        params.put(key, AppUtils.encode(getText(view)));
        return AppUtils.encode(nextKey);
    }

    public static void putTextExtra(TextView view, Intent intent, String key) {
        intent.putExtra(key, getText(view));
    }

    public static void showMessage(Context resourceContext, int messageResId, Context context, Integer messageType) {
        AppUtils.showMessage(context, messageType, resourceContext.getResources().getString(messageResId));
    }

    public static void setTextColor(Context context, int colorResId, TextView view) {
        view.setTextColor(ContextCompat.getColor(context, colorResId));
    }

    public static String formatDate(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Today, for a date text that could not be parsed. */
    public static Date toDate(Exception e) {
        e.printStackTrace();
        return new Date();
    }

    /** Shows the date picker with no date after today. */
    public static void configureDatePicker(DatePicker datePicker, DatePickerDialog dialog) {
        datePicker.setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    /** The address of an image the server keeps under the given path. */
    public static StringBuilder buildUrl(String path) {
        return new StringBuilder(ApiEndpoints.IMAGE_BASE_URL).append(path);
    }
}
