/*
 * Shows the friends stored in the local database as type "B" in a list drawn with a custom font,
 * with no network access. onActivityCreated loads the font and opens the database, then either
 * shows the "no friend" message and closes the database, or calls getValuesFromDb. getValuesFromDb
 * copies the cursor rows into friend_itms and attaches BlockedFriendsAdapter. The adapter draws
 * friend_itms, while friend_itmssearch holds the full copy that filter() searches.
 */
package com.caldanor.fragment;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.caldanor.circleimageview.CircleImageView;
import com.caldanor.dbhelper.DatabaseAdapter;
import com.caldanor.whoblockedme.R;

import java.util.ArrayList;
import java.util.Locale;

public class BlockedFriends extends Fragment {
    Typeface custom_font;
    AQuery aq;
    ArrayList<Webfriendssetter> friend_itms, friend_itmssearch;
    ArrayList<String> friend_id;
    ArrayList<String> friend_pic;
    ArrayList<String> friend_name;
    ListView lv;
    ProgressBar bar;

    DatabaseAdapter mAdapter;
    Cursor mCursor;

    TextView nodata;
    BlockedFriendsAdapter adapter;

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
        // Loaded before the rows are read, since getValuesFromDb and getView apply this font.
        custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/AvenirNext-Regular.ttf");
        openDatabase();
        // In this branch getValuesFromDb is not called, so the database is closed here instead.
        if (mCursor == null || mCursor.getCount() == 0) {
            nodata.setVisibility(View.VISIBLE);
            nodata.setText(getResources().getString(R.string.No_friend));
            bar.setVisibility(View.INVISIBLE);
            Toast.makeText(getActivity(), "No Blocked me friends found ", 5).show();
            mAdapter.close();
        } else {
            getValuesFromDb();
        }
    }

    private void initializeViews(View v) {
        lv = (ListView) v.findViewById(R.id.mytaglist);
        bar = (ProgressBar) v.findViewById(R.id.progressBar1);
        bar.setVisibility(View.INVISIBLE);
        nodata = (TextView) v.findViewById(R.id.no_data);
        aq = new AQuery(getActivity());
        friend_itms = new ArrayList<>();
        friend_itmssearch = new ArrayList<>();
        friend_id = new ArrayList<>();
        friend_pic = new ArrayList<>();
        friend_name = new ArrayList<>();
    }

    private void setUpAdd(View v) {
    }

    private void openDatabase() {
        mAdapter = new DatabaseAdapter(getActivity());
        mAdapter.open();
        // This query returns the friends_type_* columns that getValuesFromDb reads.
        mCursor = mAdapter.getFriendsTypenew("B");
    }

    private void getValuesFromDb() {
        if (mCursor == null || mCursor.getCount() == 0) {
            nodata.setVisibility(View.VISIBLE);
            nodata.setTypeface(custom_font);
            nodata.setText(getResources().getString(R.string.No_friend));
            bar.setVisibility(View.INVISIBLE);
        } else {
            // Reads the current row before advancing, relying on the cursor already being on a
            // row; the getCount check above keeps an empty cursor out of the loop.
            do {
                String friends_name = mCursor.getString(mCursor.getColumnIndex("friends_type_name"));
                String friendds_url = mCursor.getString(mCursor.getColumnIndex("friends_type_pic_url"));
                String friends_id = mCursor.getString(mCursor.getColumnIndex("friends_type_uid"));
                friend_itms.add(new Webfriendssetter(friends_name, friends_id, friendds_url));
            } while (mCursor.moveToNext());
            mCursor.close();
            // Created after the list is filled, because its constructor copies friend_itms into
            // friend_itmssearch.
            adapter = new BlockedFriendsAdapter();
            lv.setAdapter(adapter);
            mAdapter.close();
        }
    }

    /**
     * Holds a row's two views so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        CircleImageView fPic;
        TextView fName;
    }

    public class BlockedFriendsAdapter extends BaseAdapter {
        public BlockedFriendsAdapter() {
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
            if (view == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                view = inflater.inflate(R.layout.myfriendslistrow, null);
                vh = new ViewHolder();
                vh.fPic = (CircleImageView) view.findViewById(R.id.myfriendslistrowimage);
                vh.fName = (TextView) view.findViewById(R.id.friendsname);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            // Set on every bind, so rows inflated or recycled all use the custom font.
            vh.fName.setTypeface(custom_font);
            String name = friend_itms.get(position).getName();
            aq.id(vh.fName).text(name);
            // A cached bitmap, if present, is shown at once while the picture loads, so a recycled
            // row does not keep the old image.
            Bitmap preset = aq.getCachedImage(friend_itms.get(position).getPicurl());
            aq.id(vh.fPic).image(friend_itms.get(position).getPicurl(), false, false, 0, 0, preset, AQuery.FADE_IN);
            return view;
        }

        /**
         * Keeps rows whose lowercased name contains the lowercased text; for example "jo" keeps
         * "John" and "Majo", while an empty string restores all rows from friend_itmssearch.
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
            notifyDataSetChanged();
        }
    }
}
