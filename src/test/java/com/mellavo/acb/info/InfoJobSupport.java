package com.mellavo.acb.info;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellavo.acb.AppTestSupport;
import com.mellavo.acb.R;
import com.mellavo.acb.home.MainActivity;
import com.mellavo.acb.util.NavigationUtils.INFO_NAV;
import com.mellavo.stubserver.LocalServer;

import java.util.ArrayList;
import java.util.List;


/** Steps shared by the Info jobs' tests: the home screen's Info tab and its entries. */
public abstract class InfoJobSupport extends AppTestSupport {

    /** From the launcher: signed in, joined the sample event, on the Info tab of the home screen. */
    protected static MainActivity openInfoTab() throws Exception {
        MainActivity main = (MainActivity) startAtHome();
        click(main, R.id.main_info);
        return main;
    }

    /** Taps the Info entry with this title and returns the screen that it starts. */
    protected static Activity tapInfoEntry(MainActivity main, String title) {
        clickInfoEntry(main, title);
        return followStarted(main);
    }

    /** Taps the Info entry with this title. */
    protected static void clickInfoEntry(MainActivity main, String title) {
        ListView list = (ListView) main.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((INFO_NAV) list.getAdapter().getItem(i)).getTitleSrc())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no Info entry " + title + " in:\n" + screenText(main));
    }

    /** The title that the screen's action bar shows. */
    protected static String title(Activity activity) {
        return String.valueOf(((AppCompatActivity) activity).getSupportActionBar().getTitle());
    }

    /** The texts of the view with this id in each row of the screen's list. */
    protected static List<String> rowTexts(Activity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(id);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    protected static View row(Activity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerview)).getChildAt(position);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list's rows as shown: section headers and company names, top to bottom. */
    protected static List<String> rows(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View label = list.getChildAt(i).findViewById(R.id.tv_label);
            View name = list.getChildAt(i).findViewById(R.id.tv_name);
            texts.add(((TextView) (label != null ? label : name)).getText().toString());
        }
        return texts;
    }

    protected static WebView webView(Activity web) {
        return (WebView) ((ViewGroup) web.findViewById(R.id.main_container)).getChildAt(0);
    }

    /** The page visits of this category and id posted to postCount. */
    protected static int visits(String category, String id) {
        int count = 0;
        for (LocalServer.Post post : server.getPosts()) {
            if (post.path.endsWith("/analytics/postCount") && category.equals(post.query.get("category"))
                    && id.equals(post.query.get("id"))) count++;
        }
        return count;
    }

    protected static LocalServer.Post lastVisit() {
        List<LocalServer.Post> posts = server.getPosts();
        return posts.get(posts.size() - 1);
    }
}
