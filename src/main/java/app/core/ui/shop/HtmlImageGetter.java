/*
 * Html.fromHtml calls getDrawable for each image while it builds the text and uses the drawable
 * returned right away. Each ImageTask then downloads its bitmap in the background. On the main
 * thread it adds the bitmap as level 1 of that same drawable, sizes its bounds and sets the text
 * again so the span is measured anew.
 */
package app.core.ui.shop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import app.core.ApiEndpoints;

/**
 * Gives Html.fromHtml an empty drawable for each <img>, downloads the image (its src taken
 * relative to the server's address) and then redraws the text view with it, scaled to the view's
 * width.
 */
public class HtmlImageGetter implements Html.ImageGetter {
    public Context context;
    public TextView textView;

    public HtmlImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public LevelListDrawable getDrawable(String source) {
        LevelListDrawable drawable = new LevelListDrawable();
        // Zero bounds mean the placeholder takes no room until the image arrives. When the
        // download fails it stays that way.
        drawable.setBounds(0, 0, 0, 0);
        new ImageTask(drawable).execute(source);
        return drawable;
    }

    public class ImageTask extends AsyncTask<String, Void, Bitmap> {
        public LevelListDrawable drawable;

        public ImageTask(LevelListDrawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public Bitmap doInBackground(String... sources) {
            // The two-argument URL constructor resolves src against BASE_URL. A relative path is
            // joined to that address, and an absolute http URL is kept as it is. Any failure
            // returns null, and so does an undecodable stream through decodeStream.
            try (InputStream in = new URL(new URL(ApiEndpoints.BASE_URL), sources[0]).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                drawable.addLevel(1, 1, new BitmapDrawable(context.getResources(), bitmap));
                int width = bitmap.getWidth(), height = bitmap.getHeight();
                // The image only ever shrinks, keeping its aspect ratio. For example, a 1200x800
                // bitmap in a view with 600 px of content width becomes 600x400 (800*600/1200). A
                // view not yet laid out gives a maxWidth of 0 or less, and the bitmap then keeps
                // its own size.
                int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                if (maxWidth > 0 && width > maxWidth) {
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                drawable.setBounds(0, 0, width, height);
                drawable.setLevel(1);
                // Setting the same text again lays it out with the image's new size.
                textView.setText(textView.getText());
            }
        }
    }
}
