/*
 * Shows the user's friends in a searchable list, loaded from the local database or, when it holds
 * none of the selected rows, fetched over HTTP and parsed with Jsoup. onActivityCreated opens the
 * database, then parseInitialData picks one of three paths: the stored rows, a network fetch, or
 * handing login to the WebSession; getSuccess starts the fetch once login succeeds. executeUrl
 * follows "see more" links page by page, storing each friend as a row of type "A" and adding it to
 * friend_itms. When the last page is in, it sorts the list by name and attaches FriendsAdapter,
 * which shares friend_itms and friend_itmssearch with the search box.
 */
package com.caldanor.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.caldanor.circleimageview.CircleImageView;
import com.caldanor.dbhelper.DatabaseAdapter;
import com.caldanor.loggin.Constant;
import com.caldanor.loggin.WebSession;
import com.caldanor.whoblockedme.R;
import com.syvidex.whoblockedme.MainActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.apache.http.Header;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AllFriendsFragment extends Fragment {
    int counter = 0;
    AsyncHttpClient client;
    WebSession session;
    AQuery aq;
    /**
     * friend_itms holds the rows the list currently shows, and friend_itmssearch holds every
     * loaded row; filter() rebuilds the first from the second, so narrowing a search never loses
     * data.
     */
    ArrayList<Webfriendssetter> friend_itms, friend_itmssearch;
    /**
     * Filled in step with each parsed friend during a network load only; rows read from the
     * database go to friend_itms alone.
     */
    ArrayList<String> friend_id;
    ArrayList<String> friend_pic;
    ArrayList<String> friend_name;
    /**
     * Only the first page uses this address; later pages are BASE_URL plus the relative "see more"
     * href.
     */
    String FRIENDS_URL = Constant.SITE + "/friends/center/friends";
    String BASE_URL = Constant.SITE;
    ListView lv;
    ProgressBar bar;
    String cookies;
    String classname = "webfriends";
    AlertDialog.Builder dialogBuilder;
    AlertDialog alertDialog;
    DatabaseAdapter mAdapter;
    Cursor mCursor;
    FriendsAdapter adapter;
    static int friendsCount = 0;
    TextView nameshow;
    int i = 0;

    private EditText editsearch;
    private SearchView search;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        /* Inflate the layout for this fragment */
        View v = inflater.inflate(R.layout.friendlistview, null);
        setUpAdd(v);
        initializeViews(v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the search view is added.
        setHasOptionsMenu(true);
        // Must run before parseInitialData, which decides what to do by looking at mCursor.
        openDatabase();
        parseInitialData();
    }

    private void setUpAdd(View v) {
    }

    private void initializeViews(View v) {
        lv = (ListView) v.findViewById(R.id.mytaglist);
        bar = (ProgressBar) v.findViewById(R.id.progressBar1);
        dialogBuilder = new AlertDialog.Builder(getActivity());
        aq = new AQuery(getActivity());
        friend_itms = new ArrayList<>();
        friend_itmssearch = new ArrayList<>();
        friend_id = new ArrayList<>();
        friend_pic = new ArrayList<>();
        friend_name = new ArrayList<>();
        client = new AsyncHttpClient();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            }
        });
        session = (WebSession) getActivity().getApplication();
        session.initialize(MainActivity.clickedFragment, Constant.FRIENDS, bar);
    }

    private void openDatabase() {
        mAdapter = new DatabaseAdapter(getActivity());
        mAdapter.open();
        // A null or empty result makes parseInitialData fetch the list from the network instead.
        mCursor = mAdapter.getFriendsTypeMultipleAll("A", "AF", "N");
    }

    private void parseInitialData() {
        // When logged out, setUpWebProperties starts the web login, and loading resumes only when
        // getSuccess is called with true.
        if (session.checkLoginStatus()) {
            if (mCursor == null || mCursor.getCount() == 0) {
                friendsCountDialog();
                executeUrl(FRIENDS_URL);
            } else {
                getValuesFromDb();
            }
        } else {
            session.setUpWebProperties();
        }
    }

    private void getValuesFromDb() {
        // The loop reads the current row before advancing, so it relies on the cursor already
        // being on a row; it is reached only when getCount() is above zero.
        do {
            String friends_name = mCursor.getString(mCursor.getColumnIndex("friends_name"));
            String friendds_url = mCursor.getString(mCursor.getColumnIndex("friends_pic_url"));
            String friends_id = mCursor.getString(mCursor.getColumnIndex("friends_uid"));
            friend_itms.add(new Webfriendssetter(friends_name, friends_id, friendds_url));
        } while (mCursor.moveToNext());
        mCursor.close();
        // Built after friend_itms is filled, because the constructor copies friend_itms into
        // friend_itmssearch.
        adapter = new FriendsAdapter();
        lv.setAdapter(adapter);
        mAdapter.close();
        bar.setVisibility(View.INVISIBLE);
    }

    /**
     * Fetches one page and calls itself on the "see more" link, so each page is a separate
     * request. The database opened here stays open across pages and is closed only after the last
     * page, or after a page that fails or lacks the friends list, which is reported as a connection
     * problem.
     */
    private void executeUrl(String url) {
        mAdapter.open();
        // Uses the cookies the WebView holds for this URL, so each request carries the login made
        // in the WebView.
        cookies = CookieManager.getInstance().getCookie(url);
        // Runs again for every page, since executeUrl is called once per page.
        client.addHeader("Cookie", cookies);
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Document doc = Jsoup.parse(new String(response));
                Element felement = doc.select("div[id=friends_center_main]").first();
                // A page without the friends container goes to onFailure with a null error, which
                // closes the database, hides the progress, and shows the connection-problem
                // dialog.
                if (felement == null) {
                    onFailure(statusCode, headers, response, null);
                    return;
                }
                // The container's third child holds one element per friend; in each, the img tag
                // gives the picture URL (src) and the name (alt).
                int childCount = felement.child(2).children().size();
                Elements child = felement.child(2).children();
                for (int i = 0; i < childCount; i++) {
                    String friendsPicUrl = child.get(i).getElementsByTag("img").attr("src");
                    String friendsName = child.get(i).getElementsByTag("img").attr("alt");
                    String friendsId = child.get(i).select("a[href*=/friends/hovercard/mbasic/?uid]").attr("href");
                    // Keeps the text between "uid=" and the first "&", or the end. For
                    // "/friends/hovercard/mbasic/?uid=12345&ref=x", indexOf("uid=")+4 skips the
                    // four characters of "uid=", and the result is "12345". A row without "uid="
                    // is no friend and is skipped.
                    if (!friendsId.contains("uid=")) {
                        continue;
                    }
                    friendsId = friendsId.substring(friendsId.indexOf("uid=") + 4, friendsId.contains("&") ? friendsId.indexOf("&") : friendsId.length());
                    System.out.println("Friends UserId xxxxxxxxxx : " + friendsId);
                    // Each friend is written to the database as type "A" as soon as it is parsed,
                    // so a failure on a later page leaves the earlier pages stored.
                    mAdapter.insertRow(friendsName, friendsId, friendsPicUrl, "A");
                    friend_name.add(friendsName);
                    friend_id.add(friendsId);
                    friend_pic.add(friendsPicUrl);
                    friend_itms.add(new Webfriendssetter(friendsName, friendsId, friendsPicUrl));
                }

                // Follow the "see more" link until the last page has been loaded
                Elements see_more = doc.select("div#u_0_0");
                if (see_more != null) {
                    String see_more_link = see_more.select("a").attr("href");
                    if (!see_more_link.isEmpty()) {
                        // Each page arrives in its own callback and appends to the same lists; the
                        // list view is updated only after the last page.
                        executeUrl(BASE_URL + see_more_link);
                    } else {
                        // Case-insensitive order; for example "bob" sorts before "Carl", while a
                        // plain compareTo would put "Carl" first.
                        Collections.sort(friend_itms, new Comparator<Webfriendssetter>() {
                            @Override
                            public int compare(Webfriendssetter e1, Webfriendssetter e2) {
                                return e1.getName().compareToIgnoreCase(e2.getName());
                            }
                        });
                        // Created only after sorting, so the full copy in friend_itmssearch is in
                        // name order too.
                        adapter = new FriendsAdapter();
                        lv.setAdapter(adapter);
                        mAdapter.close();
                        bar.setVisibility(View.INVISIBLE);
                        // Closes the progress dialog opened by friendsCountDialog before the fetch
                        // began.
                        alertDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The response can arrive after the fragment has left its activity, when
                // getActivity() and getResources() can no longer be used.
                if (!isAdded()) {
                    return;
                }
                mAdapter.close();
                bar.setVisibility(View.INVISIBLE);
                alertDialog.dismiss();
                new AlertDialog.Builder(getActivity())
                        .setTitle(getResources().getString(org.codechimp.apprater.R.string.app_name))
                        .setMessage(getResources().getString(R.string.internet_proble))
                        .setPositiveButton(getResources().getString(R.string.ok), null).show();
            }
        });
    }

    /**
     * Keeps the dialog in alertDialog so executeUrl's callbacks can dismiss it; the back key can
     * cancel it, but a touch outside cannot.
     */
    private void friendsCountDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialogcount, null);
        dialogBuilder.setTitle(getResources().getString(R.string.friends_dialog_title));
        dialogBuilder.setView(dialogView);
        nameshow = (TextView) dialogView.findViewById(R.id.textView1);
        nameshow.setText(getResources().getString(R.string.friends_dialog_message));
        alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Called with the login result; when success is false nothing happens and the list stays
     * empty.
     */
    public void getSuccess(boolean success, WebView myweb) {
        if (success) {
            bar.setVisibility(View.INVISIBLE);
            friendsCountDialog();
            executeUrl(FRIENDS_URL);
        }
    }

    public class FriendsAdapter extends BaseAdapter {
        public FriendsAdapter() {
            // Snapshots the full list, which filter() searches and restores.
            friend_itmssearch.addAll(friend_itms);
        }

        @Override
        public int getCount() {
            return friend_itms.size();
        }

        @Override
        public Object getItem(int i) {
            return friend_itms.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder vh;
            // Only a new row is inflated and has its views looked up; a recycled row reuses the
            // ViewHolder stored in its tag.
            if (view == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                view = inflater.inflate(R.layout.myfriendslistrow, null);
                vh = new FriendsAdapter.ViewHolder();
                vh.fPic = (CircleImageView) view.findViewById(R.id.myfriendslistrowimage);
                vh.fName = (TextView) view.findViewById(R.id.friendsname);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            String name = friend_itms.get(position).getName();
            aq.id(vh.fName).text(name);
            // A cached bitmap, if any, is passed as the preset so a recycled row shows its picture
            // at once instead of the previous row's.
            Bitmap preset = aq.getCachedImage(friend_itms.get(position).getPicurl());
            aq.id(vh.fPic).image(friend_itms.get(position).getPicurl(), false, false, 0, 0, preset, AQuery.FADE_IN);
            return view;
        }

        /**
         * Matches a substring anywhere in the name, ignoring case; for example "an" keeps "Dana"
         * and "Anton", and an empty string restores every row from friend_itmssearch.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            friend_itms.clear();
            if (charText.length() == 0) {
                friend_itms.addAll(friend_itmssearch);
            } else {
                for (Webfriendssetter wp : friend_itmssearch) {
                    if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        friend_itms.add(wp);
                    }
                }
            }
            // Makes the ListView ask getCount and getView again for the new contents of
            // friend_itms.
            notifyDataSetChanged();
        }

        private class ViewHolder {
            CircleImageView fPic;
            TextView fName;

        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
            adapter.filter(text);
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.searchf, menu);
        search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                newText = newText.toLowerCase(Locale.getDefault());
                // The adapter is null until a load finishes, so typing before then filters
                // nothing.
                if (newText != null && adapter != null) {
                    adapter.filter(newText);
                }
                // Returning false lets the SearchView carry out its default handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

        });
        // Opens the search field expanded but without focus, so the keyboard does not pop up when
        // the menu is created.
        search.setIconified(false);
        search.clearFocus();
    }

    private void showInputMethod(View view) {
        FragmentActivity activity = getActivity();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }
}
