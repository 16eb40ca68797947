/*
 * Lists the people stored in the local database with type code U, showing each name and picture in
 * a ListView that can be filtered by name. onActivityCreated loads the font, opens the database
 * and copies every cursor row into friend_itms. It then builds UnFriendsAdapter, whose constructor
 * copies those rows into friend_itmssearch. filter rebuilds friend_itms, the list the adapter
 * shows, from that full copy, so the adapter must be built only after loading finishes.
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

import com.androidquery.AQuery;
import com.caldanor.circleimageview.CircleImageView;
import com.caldanor.dbhelper.DatabaseAdapter;
import com.caldanor.whoblockedme.R;

import java.util.ArrayList;
import java.util.Locale;

public class UnfriendFragment extends Fragment {

	ListView lv;
	ArrayList<String> friend_id;
	ArrayList<String> friend_pic;
	ArrayList<String> friend_name;
	/**
	 * Rows the list currently shows; filter clears and refills this list.
	 */
	ArrayList<Webfriendssetter> friend_itms;
	/**
	 * Full set of loaded rows, kept so that every filter starts from all rows.
	 */
	ArrayList<Webfriendssetter> friend_itmssearch;
	ProgressBar bar;
	TextView nodata;
	UnFriendsAdapter adapter;
	DatabaseAdapter mAdapter;
	Cursor mCursor;
	AQuery aq;
	Typeface custom_font;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.friendlistview, null);
		setUpAdd(v);
		initializeViews(v);
		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		custom_font = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/AvenirNext-Regular.ttf");
		openDatabase();
		getValuesFromDb();

	}

	private void initializeViews(View v) {

		lv = (ListView) v.findViewById(R.id.mytaglist);
		bar = (ProgressBar) v.findViewById(R.id.progressBar1);
		bar.setVisibility(View.INVISIBLE);
		nodata= (TextView) v.findViewById(R.id.no_data);
		aq = new AQuery(getActivity());
		friend_itms = new ArrayList<Webfriendssetter>();
		friend_itmssearch = new ArrayList<Webfriendssetter>();
		friend_id = new ArrayList<String>();
		friend_pic = new ArrayList<String>();
		friend_name = new ArrayList<String>();

	}

	private void setUpAdd(View v) {

	}

	private void openDatabase() {
		mAdapter = new DatabaseAdapter(getActivity());
		mAdapter.open();

			mCursor = mAdapter.getFriendsTypenew("U");

	}
	private void getValuesFromDb() {
		// With no rows, the empty-state text is shown, the database is closed and no adapter is
		// attached.
		if( mCursor==null || mCursor.getCount() == 0 ){

			nodata.setVisibility(View.VISIBLE);
			nodata.setTypeface(custom_font);
			nodata.setText(getResources().getString(R.string.No_friend));

			bar.setVisibility(View.INVISIBLE);
			mAdapter.close();

		}else{
			// Reads the current row before advancing, so the cursor must already be on its first
			// row.
			do {

				String friends_name = mCursor.getString(mCursor
						.getColumnIndex("friends_type_name"));

				String friendds_url = mCursor.getString(mCursor
						.getColumnIndex("friends_type_pic_url"));

				String friends_id = mCursor.getString(mCursor
						.getColumnIndex("friends_type_uid"));
				friend_itms.add(new Webfriendssetter(friends_name, friends_id,
						friendds_url));

			} while (mCursor.moveToNext());
			mCursor.close();

			adapter = new UnFriendsAdapter();
			lv.setAdapter(adapter);

			mAdapter.close();
		}

	}

	public class UnFriendsAdapter extends BaseAdapter {

		/**
		 * Takes a snapshot of friend_itms, so rows added after construction are not in the search
		 * copy.
		 */
		public UnFriendsAdapter() {
			friend_itmssearch.addAll(friend_itms);
		}

		@Override
		public int getCount() {
			return friend_itms.size();
		}

		@Override
		public Object getItem(int position) {
			return friend_itms.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the position itself as the id.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			// A holder is created only when a new row is inflated. Recycled rows reuse the holder
			// stored in their tag, which is read below in both cases.
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.myfriendslistrow, null);
				ViewHolder holder = new ViewHolder();
				holder.fPic = (CircleImageView) view
						.findViewById(R.id.myfriendslistrowimage);
				holder.fName = (TextView) view
						.findViewById(R.id.friendsname);

				view.setTag(holder);

			}
			ViewHolder holder = (ViewHolder) view.getTag();
			
			
			holder.fName.setTypeface(custom_font);
			String name = friend_itms.get(position).getName();
			aq.id(holder.fName).text(name);
			// The cached picture, if any, serves as the placeholder while the URL loads with a
			// fade-in.
			Bitmap preset = aq.getCachedImage(friend_itms.get(position)
					.getPicurl());

			aq.id(holder.fPic).image(friend_itms.get(position).getPicurl(),
					false, false, 0, 0, preset, AQuery.FADE_IN);

			return view;
		}

		// Filters the list by name, case-insensitively
		public void filter(String charText) {
			// Both the query and the names are lowercased with the default locale. For example,
			// the query "An" becomes "an" and keeps "Dana" and "Anna". An empty query restores
			// every row.
			charText = charText.toLowerCase(Locale.getDefault());
			friend_itms.clear();
			if (charText.length() == 0) {
				friend_itms.addAll(friend_itmssearch);
			} else {
				for (Webfriendssetter wp : friend_itmssearch) {
					if (wp.getName().toLowerCase(Locale.getDefault())
							.contains(charText)) {
						friend_itms.add(wp);
					}
				}
			}
			// Tells the list to redraw from the refilled friend_itms.
			notifyDataSetChanged();
		}

	}

	private class ViewHolder {

		CircleImageView fPic;
		TextView fName;

	}
}
