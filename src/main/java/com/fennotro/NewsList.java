/*
 * Shows the news items passed in the NewsList intent extra, rendering each item's text as HTML
 * beside a randomly colored strip. When the extra is missing no adapter is set, and the inflated
 * empty layout is shown in place of the list.
 */
package com.fennotro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.m2recharge.R;

import app.core.util.NewsItem;

import java.util.ArrayList;
import java.util.Random;

public class NewsList extends AppCompatActivity {
    public ListView newsListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        getSupportActionBar().setTitle(R.string.news);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        newsListView = findViewById(R.id.lvNews);

        Intent intent = getIntent();
        if (intent.hasExtra("NewsList")){
            // The cast is unchecked, so the sender must put an ArrayList of NewsItem under this
            // key.
            ArrayList<NewsItem> newsItems = (ArrayList<NewsItem>) intent.getSerializableExtra("NewsList");

            NewsAdapter newsAdapter = new NewsAdapter(this, R.layout.news_view, newsItems);
            newsListView.setAdapter(newsAdapter);
        }

        // The empty view is added to the content with the list's own layout parameters so it takes
        // the same space. ListView shows it while the adapter is absent or has no items.
        View emptyView = getLayoutInflater().inflate(R.layout.empty_layout, null);
        addContentView(emptyView, newsListView.getLayoutParams());
        newsListView.setEmptyView(emptyView);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public class NewsAdapter extends ArrayAdapter<NewsItem> {
        public Context context;
        public int layoutResId;
        public ArrayList<NewsItem> newsItems;

        public NewsAdapter(Context context, int layoutResId, ArrayList<NewsItem> newsItems) {
            super(context, layoutResId, newsItems);
            this.context = context;
            this.layoutResId = layoutResId;
            this.newsItems = newsItems;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(layoutResId, null);

            TextView newsTextView = view.findViewById(R.id.tvNews);
            View colorView = view.findViewById(R.id.view);

            // Android N and later take the compact HTML mode flag; older versions use the
            // one-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                newsTextView.setText(Html.fromHtml(newsItems.get(position).text, Html.FROM_HTML_MODE_COMPACT));
            else
                newsTextView.setText(Html.fromHtml(newsItems.get(position).text));

            // The color is picked on every getView call, so a row gets a new color each time it is
            // redrawn or scrolled back into view.
            Random random = new Random();
            colorView.setBackgroundColor(Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256)));

            return view;
        }
    }
}
