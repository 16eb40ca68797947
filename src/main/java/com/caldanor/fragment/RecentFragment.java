/*
 * Shows a sectioned list of recent friend events read from the local database, with one
 * pinned-header section for each run of rows that share a date. onCreateView inflates the layout
 * and resets the grouping state. onActivityCreated then loads the label strings and fonts and
 * opens the database. If the cursor has rows, getValuesFromDb groups them into mainhasMap and
 * attaches RecentActivityAdapter. The adapter reads only mainhasMap, whose integer keys run from 0
 * with no gaps, so a section number maps straight to a key.
 */
package com.caldanor.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.caldanor.circleimageview.CircleImageView;
import com.caldanor.dbhelper.DatabaseAdapter;
import com.caldanor.sectionlistview.PinnedHeaderListView;
import com.caldanor.sectionlistview.SectionedBaseAdapter;
import com.caldanor.whoblockedme.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RecentFragment extends Fragment {

	PinnedHeaderListView lv;
	/**
	 * Maps each section index to that section's rows. getValuesFromDb fills it with keys 0, 1, 2
	 * and so on, in cursor order.
	 */
	HashMap<Integer, ArrayList<ActivityDataProvider>> mainhasMap;
	AQuery aq;
	ProgressBar bar;
	RecentActivityAdapter adapter;
	DatabaseAdapter mAdapter;
	Cursor mCursor;
	String you,blockedyou,unfrienyou,became_friend;
	Typeface custom_font,custom_font1;
	/**
	 * The list of the section being built. It is already stored in mainhasMap, so adding a row to
	 * it grows that section in place.
	 */
	ArrayList<ActivityDataProvider> temp;
	/**
	 * Date of the previous row, compared with each new row to decide whether a new section starts.
	 * counter is the key the next section will get.
	 */
	String previoustime="";
	int counter=0;
	TextView nodata;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.recentlistview, null);
		setUpAdd(v);
		initializeViews(v);
		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These labels are spliced into the HTML row text by getItemView, so they are read before
		// the adapter is attached.
		you=getResources().getString(R.string.you);
		blockedyou=getResources().getString(R.string.blocked_you);
		unfrienyou=getResources().getString(R.string.unfriend_you);
		became_friend=getResources().getString(R.string.became_friend);
		custom_font = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/AvenirNext-Regular.ttf");
		custom_font1 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/AvenirNext-Regular.ttf");
		openDatabase();
		// Only a cursor with rows goes on to getValuesFromDb. With no rows the database is closed
		// here and the list gets no adapter.
		if( mCursor==null || mCursor.getCount()==0){
			Toast.makeText(getActivity(), "No Blocked me friends found ", 5).show();
			mAdapter.close();
		}
		else{
			getValuesFromDb();	
		}
	}

	private void initializeViews(View v) {

		lv = (PinnedHeaderListView) v.findViewById(R.id.pinnedListView);
		bar = (ProgressBar) v.findViewById(R.id.progressBar1);
		nodata= (TextView) v.findViewById(R.id.no_data);
		bar.setVisibility(View.INVISIBLE);
		aq = new AQuery(getActivity());
		mainhasMap=new HashMap<Integer,ArrayList<ActivityDataProvider>>();		
		// A recreated view starts its sections afresh, from key 0.
		counter=0;
		previoustime="";

	}

	private void setUpAdd(View v) {

	}

	/**
	 * Opens the database and leaves it open while mCursor is read; getValuesFromDb closes it after
	 * the last row.
	 */
	private void openDatabase() {
		mAdapter = new DatabaseAdapter(getActivity());
		mAdapter.open();			

		mCursor = mAdapter.getAllRowsTypenew();

	}

	// Groups consecutive rows with the same date into one section
	private void getValuesFromDb() {

		if( mCursor==null || mCursor.getCount() == 0 ){

			nodata.setVisibility(View.VISIBLE);
			nodata.setText("No Friends found");
			bar.setVisibility(View.INVISIBLE);

		}else{
			// Reads the current row before advancing, so the cursor must already sit on its first
			// row when this loop starts.
			do {

				String friends_name = mCursor.getString(mCursor
						.getColumnIndex("friends_type_name"));

				String friendds_url = mCursor.getString(mCursor
						.getColumnIndex("friends_type_pic_url"));

				String friends_id = mCursor.getString(mCursor
						.getColumnIndex("friends_type_uid"));

				String friends_date = mCursor.getString(mCursor
						.getColumnIndex("friends_type_date"));
				String friends_Type = mCursor.getString(mCursor
						.getColumnIndex("friends_type_type"));
				
					// Dates match case-insensitively, and only consecutive equal dates merge. For
					// example, dates D1, D1, D2, D1 give section 0 with two rows, section 1 with
					// one row and section 2 with one row.
					if(friends_date.equalsIgnoreCase(previoustime)){

						temp.add(new ActivityDataProvider(friends_name, friends_id, friendds_url,friends_date,friends_Type));
					}
					else{
						temp=new ArrayList<ActivityDataProvider>();
						temp.add(new ActivityDataProvider(friends_name, friends_id, friendds_url,friends_date,friends_Type));
						mainhasMap.put(counter, temp);
						previoustime=friends_date;
						counter++;
						
					}

			} while (mCursor.moveToNext());
			mCursor.close();

			// The adapter is created only after all rows are grouped, because it reads mainhasMap
			// directly on every call.
			adapter = new RecentActivityAdapter();
			lv.setAdapter(adapter);
			bar.setVisibility(View.INVISIBLE);
			mAdapter.close();
		}

	}
	public static Spanned getColoredSpanned(String text, int color) {
        // The int color is written in decimal inside a font tag, and Html.fromHtml turns the
        // markup into styled text.
        String input = "<font color='"+color+"'>" + text + "</font>";
        return Html.fromHtml(input);
	}
	/**
	 * Adapter for the pinned-header list. Section numbers are mainhasMap keys, and positions index
	 * into that section's list.
	 */
	public class RecentActivityAdapter extends SectionedBaseAdapter {

		/**
		 * Decoded once, when the adapter is created, from the app's drawable resources.
		 */
		Bitmap presetu = BitmapFactory.decodeResource(getResources(),
				R.drawable.userdemo);

		@Override
		public Object getItem(int section, int position) {
			return null;
		}

		@Override
		public long getItemId(int section, int position) {
			return 0;
		}

		@Override
		public int getSectionCount() {
			return mainhasMap.size();
		}

		@Override
		public int getCountForSection(int section) {
			// Relies on every key from 0 to getSectionCount() - 1 being present, which the
			// grouping loop provides.
			return mainhasMap.get(section).size();
		}

		@Override
		public View getItemView(int section, int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			// Inflates the row and finds its child views only when no recycled row is given. A
			// recycled row carries its holder as its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.recentrow, null);
				holder.fName = (TextView) convertView
						.findViewById(R.id.friendsname);

				holder.fPic = (CircleImageView) convertView
						.findViewById(R.id.myfriendslistrowimage);
				
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String name=mainhasMap.get(section).get(position).getName();
			String url=mainhasMap.get(section).get(position).getPicurl();
			String type=mainhasMap.get(section).get(position).getType();
			holder.fName.setTypeface(custom_font);
			
			// Type N means the user became friends with the person, and B means the person blocked
			// the user. Any other code is shown as an unfriend.
			if(type.equalsIgnoreCase("N"))
			{
				String text="<font color='#2f91ec'>"+you+"</font> <font color='gray'>"+became_friend+"</font> <font color='#2f91ec'>"+name+"</font>";
				holder.fName.setText(Html.fromHtml(text),TextView.BufferType.SPANNABLE);
				
			}
			else if(type.equalsIgnoreCase("B"))
			{
				String text="<font color='#2f91ec'>"+name+"</font> <font color='gray'>"+blockedyou+"</font>";
				holder.fName.setText(Html.fromHtml(text),TextView.BufferType.SPANNABLE);

			}
			else
			{
				String text="<font color='#2f91ec'>"+name+"</font> <font color='gray'>"+unfrienyou+"</font>";
				holder.fName.setText(Html.fromHtml(text),TextView.BufferType.SPANNABLE);

			}

			
			// Any picture already cached for the URL is passed as the placeholder while AQuery
			// loads the URL with a fade-in.
			Bitmap preset = aq.getCachedImage(url);
			aq.id(holder.fPic).image(url, false, false, 0,0, preset, AQuery.FADE_IN);

			return convertView;
		}

		@Override
		public View getSectionHeaderView(int section, View convertView,
				ViewGroup parent) {

			RelativeLayout layout = null;

			if (convertView == null) {
				LayoutInflater inflator = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layout = (RelativeLayout) inflator.inflate(
						R.layout.newheaderrow, null);
			} else {
				layout = (RelativeLayout) convertView;
			}
			TextView header = (TextView) layout.findViewById(R.id.textItem);
			header.setTypeface(custom_font1);
			// Every row in a section shares one date, so the first row's date labels the header.
			header.setText(mainhasMap.get(section).get(0).getDate());

			return layout;
		}

	}

	private class ViewHolder {

		CircleImageView fPic;
		TextView fName;

	}
}
