/*
 * Runs a friends check against the site and shows the result in three pinned sections. Once both
 * the view and the activity exist, it loads every stored friend uid and then, if logged in,
 * fetches the friends list page by page using the WebView's cookies. Known uids are marked "AF"
 * and unknown ones are inserted as "N". When no page is left, stored rows are compared with the
 * uids just seen, and each missing friend is queued. Their profile pages are then fetched one at a
 * time to sort them into unfriended or blocked, and the new, unfriended and blocked lists feed the
 * sectioned adapter.
 */
package com.caldanor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.caldanor.circleimageview.CircleImageView;
import com.caldanor.dbhelper.CheckNowDataProvider;
import com.caldanor.dbhelper.DatabaseAdapter;
import com.caldanor.loggin.Constant;
import com.caldanor.loggin.WebSession;
import com.caldanor.sectionlistview.PinnedHeaderListView;
import com.caldanor.sectionlistview.SectionedBaseAdapter;
import com.caldanor.whoblockedme.R;
import com.syvidex.whoblockedme.MainActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CheckNowFragment extends Fragment {
	AsyncHttpClient client;
	AlertDialog.Builder dialogBuilder;
	ArrayList<Webfriendssetter> friend_itms;
	ArrayList<Webfriendssetter> friend_itmssearch;
	ArrayList<String> friend_id;
	ArrayList<String> friend_pic;
	ArrayList<String> friend_name;
	ArrayList<String> friends_idnew;
	ArrayList<String> friends_namenew;
	ArrayList<String> friends_picnew;
	ArrayList<String> friends_idnewold;
	ArrayList<String> friends_namenewold;
	ArrayList<String> friends_picnewold;
	private EditText editsearch;
	private SearchView search;

	AQuery aq;
	PinnedHeaderListView lv;
	TextView nameshow;
	TextView nodata;
	AlertDialog alertDialog;
	Typeface custom_font;
	ProgressBar bar;
	String cookies;
	List<String> getAllDbId;
	List<CheckNowDataProvider> data;
	CheckNowDataProvider dataProvider;
	/**
	 * count is the index of the queued profile now being checked, shared by both response paths of
	 * executeAsyncClient; it is not reset in this class.
	 */
	int count=0,counter=0;
	List<String> aTagId;
	List<Integer> aTagPostion;
	Activity activity;
	String url;
	WebSession session;
	CheckNowHolder holder;
	/**
	 * The first page of the friends list; further pages come from the see-more link that each page
	 * carries.
	 */
	String FRIENDS_URL=Constant.SITE + "/friends/center/friends";
	String BASE_URL=Constant.SITE;
	static int friendsCount=0;
	List<String> serverData;
	String todaydate;
	CheckNowFriendsAdapternew adapternew;
	String classname="webfriends";
	int i=0;
	DatabaseAdapter mAdapter;
	Cursor mCursor,mCursornew;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pinnedlistview, null);
	}
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity=getActivity();
		// Both setup steps run only while the fragment is attached, since they need the activity
		// for the database, resources and application session.
		if(isAdded() && activity!=null){
			getDate();
			setUpAdd(view);
			initializeViews(view);
		}
	}
	boolean status=false;
	private void setUpAdd(View v) {
	}
	/**
	 * The order here must match the cases in getCountForSection and getItemView: 0 new, 1
	 * unfriended, 2 blocked.
	 */
	String[] sectionheader={"New Friends","Who Deleted Me","Who Blocked Me"};
	private void initializeViews(View v) {
		// The database is opened here, before openDatabase and every later query; executeUrl opens
		// it again on each page.
		mAdapter = new DatabaseAdapter(getActivity());
		mAdapter.open(); 
		lv=(PinnedHeaderListView) v.findViewById(R.id.pinnedListView);
		nodata=(TextView) v.findViewById(R.id.no_data);
		bar=(ProgressBar) v.findViewById(R.id.progressBar1);
		dialogBuilder = new AlertDialog.Builder(getActivity());
		// These three lists collect one run's results and are read directly by
		// CheckNowFriendsAdapternew.
		friend_itmsblock=new ArrayList<ActivityDataProvider>();
		friend_itmsunfriend=new ArrayList<ActivityDataProvider>();
		friend_itmsnewfriend=new ArrayList<ActivityDataProvider>();
		mainhasMap=new HashMap<String, ArrayList<ActivityDataProvider>>();
		aq=new AQuery(getActivity());
		friend_itms=new ArrayList<Webfriendssetter>();
		friend_itmssearch=new ArrayList<Webfriendssetter>();
		friend_id=new ArrayList<String>();
		friend_pic=new ArrayList<String>();
		friend_name=new ArrayList<String>();
		friends_idnew=new ArrayList<String>();
		friends_namenew=new ArrayList<String>();
		friends_picnew=new ArrayList<String>();
		friends_idnewold=new ArrayList<String>();
		friends_namenewold=new ArrayList<String>();
		friends_picnewold=new ArrayList<String>();
		getAllDbId=new ArrayList<String>();
		dataProvider=new CheckNowDataProvider();
		data=new ArrayList<CheckNowDataProvider>();
		aTagId=new ArrayList<String>();
		aTagPostion=new ArrayList<Integer>();
		serverData=new ArrayList<String>();
		// The arguments are the library's flag for no-HTTP-response handling followed by the HTTP
		// and HTTPS ports.
		client = new AsyncHttpClient(false, 80, 443);
		session=(WebSession) getActivity().getApplication();
		// The session receives the progress bar so that it can drive it while it sets up login.
		session.initialize(MainActivity.clickedFragment, Constant.CHECKFRIENDS,bar);
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(isAdded() && activity!=null){
			custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/AvenirNext-Regular.ttf");
			// Stored uids must be loaded before any page is parsed, because executeUrl decides
			// between update and insert by looking a uid up in getAllDbId.
			openDatabase();
			parseInitialData();
		}
	}
	private void openDatabase() {
		mCursor = mAdapter.getAllRows();
		if (mCursor == null  || mCursor.getCount() ==0) {

		}else{
			// The do-while reads before it moves, so it relies on the cursor already sitting on
			// its first row. An empty or null cursor leaves getAllDbId empty, which makes every
			// fetched friend count as new.
			do {
				String friends_id = mCursor.getString(mCursor.getColumnIndex("friends_uid"));
				getAllDbId.add(friends_id);
			} while (mCursor.moveToNext());
			mCursor.close();
		}
	}
	private void parseInitialData() {
		// When not logged in, nothing is fetched here; the check starts later through getSuccess.
		if (session.checkLoginStatus()) {
			// The dialog has to exist before executeUrl runs, because executeUrl's failure handler
			// and showDataNew both cancel alertDialog.
			friendsCountDialog();
			executeUrl(FRIENDS_URL);
		} else {
			session.setUpWebProperties();
		}
	}
	private void executeUrl(String friendsUrl) {
		mAdapter.open();
		// The cookies come from the WebView's CookieManager, so the HTTP client sends the same
		// login the web session made.
		cookies=CookieManager.getInstance().getCookie(friendsUrl);
		client.addHeader("Cookie", cookies);
		client.get(friendsUrl, new AsyncHttpResponseHandler() {

			// A page that fails or lacks the friends list stops the check before any friend is
			// classified, and the connection problem is reported.
			@Override
			public void onFailure(int statusCode, Header[] header, byte[] response, Throwable e) {
				if (!isAdded()) { return; }
				alertDialog.cancel();
				bar.setVisibility(View.INVISIBLE);
				new AlertDialog.Builder(getActivity())
				.setTitle(getResources().getString(org.codechimp.apprater.R.string.app_name))
				.setMessage(getResources().getString(R.string.internet_proble))
				.setPositiveButton("OK", null).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] response) {
				if (!isAdded()) { return; }
				Document doc =Jsoup.parse(new String(response));
				// A page without this container, such as a login page, is sent to onFailure, which
				// ends the run before any friend is classified.
				Element felement=doc.select("div[id=friends_center_main]").first();
				if (felement == null) { onFailure(statusCode, header, response, null); return; }
				// Friend rows are the children of the container's third child element; each row
				// supplies a picture URL, a name from the image's alt text, and a hovercard link
				// holding the uid.
				int childCount=felement.child(2).children().size();
				Elements child=felement.child(2).children();
				for (int i = 0; i < childCount; i++) {

					String friendsPicUrl=child.get(i).getElementsByTag("img").attr("src");
					final String friendsName=child.get(i).getElementsByTag("img").attr("alt");
					String friendsId = child.get(i).select("a[href*=/friends/hovercard/mbasic/?uid]").attr("href");
					// The id is the text between "uid=" and the first "&" in the href, or its end.
					// For "/friends/hovercard/mbasic/?uid=42&refid=5" this gives "42". A row without
					// "uid=" is no friend and is skipped.
					if (!friendsId.contains("uid=")) { continue; }
					friendsId = friendsId.substring(friendsId.indexOf("uid=") + 4, friendsId.contains("&") ? friendsId.indexOf("&") : friendsId.length());
					// A known uid is set to "AF" only when the type lookup returns rows. An
					// unknown one is stored as "N", and prepareListAndCheck moves it into the
					// new-friends section later.
					if(getAllDbId.contains(friendsId)){
						Cursor type = mAdapter.getFriendsTypeByUid(friendsId);
						if (type != null && type.getCount() != 0) {
							mAdapter.updateRowtype("AF", friendsId);
							type.close();
						}
					}else{
						mAdapter.insertRow(friendsName, friendsId, friendsPicUrl, "N");
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getActivity(),"Found new friend "+friendsName,5).show();
							}
						});
					}
					// serverData gathers the uids from every page of this run. Any stored friend
					// absent from it is treated as dropped.
					serverData.add(friendsId);
				}

				Elements see_more =doc.select("div#u_0_0");
				if(see_more!=null){
					String see_more_link=see_more.select("a").attr("href");
					if(!see_more_link.isEmpty()){
						// Each further page re-enters executeUrl, adding to serverData. The link
						// is relative and so is joined to BASE_URL. Only when a page has no link
						// does the stored-rows comparison start.
						executeUrl(BASE_URL+see_more_link);
					}else{
						prepareListAndCheck();
					}
				}

			}

		});

	}
	/**
	 * Builds data from the stored rows and sets up the new-friends section. For stored rows A=x,
	 * N=y, AF=z with serverData holding y: z becomes "A" and is added; y is logged, becomes "AF",
	 * is added and goes to the new list; x is added as is. An "AF" row that is still in serverData
	 * is left out.
	 */
	protected void prepareListAndCheck() {
		Cursor data=mAdapter.getFriendsTypeMultipleAll("A","N","AF");
		// With no stored rows, the no-data text is shown in place of the list.
		if (data == null  || data.getCount() ==0) {
			nodata.setVisibility(View.VISIBLE);
			nodata.setText(getResources().getString(R.string.No_friend));
			bar.setVisibility(View.INVISIBLE);
		}else{

			do{
				dataProvider=new CheckNowDataProvider();

				String fid=data.getString(data.getColumnIndex("friends_uid"));
				String fname=data.getString(data.getColumnIndex("friends_name"));
				String furl=data.getString(data.getColumnIndex("friends_pic_url"));
				String ftype=data.getString(data.getColumnIndex("friends_type"));
				if(ftype.equals("AF")){
					if(!serverData.contains(fid)){
						mAdapter.updateRowtype("A", fid);
						ftype="A";
						dataProvider.setFid(fid);
						dataProvider.setFname(fname);
						dataProvider.setFtype(ftype);
						dataProvider.setFurl(furl);
						this.data.add(dataProvider);
					}
				}else if(ftype.equals("N")){
					// getDate also refreshes todaydate, which is the date insertActivityTable
					// actually writes.
					String date=getDate();
					insertActivityTable(fname,fid,furl,ftype,date);
					mAdapter.updateRowtype("AF", fid);
					ftype="AF";
					dataProvider.setFid(fid);
					dataProvider.setFname(fname);
					dataProvider.setFtype(ftype);
					dataProvider.setFurl(furl);
					this.data.add(dataProvider);
					friend_itmsnewfriend.add(new ActivityDataProvider(fname,fid,furl,null,"N"));
				}else{
					dataProvider.setFid(fid);
					dataProvider.setFname(fname);
					dataProvider.setFtype(ftype);
					dataProvider.setFurl(furl);
					this.data.add(dataProvider);
				}

			}while(data.moveToNext());
			// checkidfromloop runs only when there were rows, so the empty case never reaches
			// showDataNew.
			data.close();
			checkidfromloop();
		}

	}
	/**
	 * Queues a profile URL, BASE_URL + "/" + uid, for each "A" entry and for each "AF" entry
	 * missing from serverData. aTagPostion keeps the matching index into data. With data holding
	 * entries of types [A, AF, A], and the AF uid in serverData, the queue becomes positions [0,
	 * 2].
	 */
	public void checkidfromloop() {
		for (int i = 0; i < this.data.size(); i++) {
			if(this.data.get(i).getFtype().equals("A")){
				url=BASE_URL+"/"+this.data.get(i).getFid();
				aTagPostion.add(i);
				aTagId.add(url);
			} else if(this.data.get(i).getFtype().equals("AF")){
				if(!serverData.contains(this.data.get(i).getFid())){
					url=BASE_URL+"/"+this.data.get(i).getFid();
					aTagPostion.add(i);
					aTagId.add(url);
				}
			} else if(getAllDbId.equals(this.data.get(i).getFid())){
				mAdapter.updateRowtype("AF", this.data.get(i).getFid());
			}
		}
		// With nothing queued, the sections are drawn straight away; the adapter reads the lists
		// directly, so it does not need mainhasMap.
		if (aTagId.size() == 0)	{
			showDataNew();
		} else {
			// Profiles are checked one after another: each response starts the next request, so
			// only one request is in flight at a time.
			executeAsyncClient(aTagId.get(0), this.data.get(aTagPostion.get(0)));
		}
	}
	/**
	 * Classifies one dropped friend from its profile page. A "Page Not Found" title is recorded as
	 * "B", blocked; any other page as "U", unfriended. Either way the row leaves the friends table
	 * and count moves to the next queued profile. After the last one, the three result lists go
	 * into mainhasMap and the sections are drawn. Any other error page, or no answer, stops the
	 * check with a connection message and draws what was found; the rest stay queued as "A".
	 */
	private void executeAsyncClient(final String checkUrl, final CheckNowDataProvider checkNowDataProvider) {
		cookies = CookieManager.getInstance().getCookie(checkUrl);
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		client.addHeader("Cookie", cookies);
		client.get(checkUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] response, Throwable e) {
				// A not-found page that comes with an error status is handled here. Any other body,
				// or none at all, is reported as a connection problem.
				if (!isAdded()) { return; }
				// Parses the error body, if there is one, to see whether the site's not-found page
				// came with an error status.
				if(response!=null){
					Document mDoc = Jsoup.parse(new String(response));
					if(mDoc.title().contains("Page Not Found")){
						final String fid = checkNowDataProvider.getFid();
						final String fname = checkNowDataProvider.getFname();
						final String furl = checkNowDataProvider.getFurl();
						final String ftype = "B";
						String date=getDate();
						// A blocked friend is logged as "B" in the activity table and added to the
						// blocked section.
						friend_itmsblock.add(new 	ActivityDataProvider(fname,fid,furl,null,"B"));
							insertActivityTable(fname,fid,furl,ftype,date);
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getActivity(),fname+" Blocked ",5).show();
							}
						});
						// Deleting the row keeps this friend out of later runs.
						mAdapter.deleteRow(fid);
						count++;
						// With three queued profiles, count goes 1, 2, 3 across the responses. At
						// 3 the test fails, and the lists go into mainhasMap before the sections
						// are drawn.
						if (count < aTagId.size()) {
							executeAsyncClient(aTagId.get(count),data.get(aTagPostion.get(count)));
						}  else {
							mainhasMap.put("U", friend_itmsunfriend);
							mainhasMap.put("N", friend_itmsnewfriend);
							mainhasMap.put("B", friend_itmsblock);
							showDataNew();
						}
					} else {
						// A null response is passed on purpose, so the call takes the
						// connection-problem branch below.
						onFailure(statusCode, headers, null, e);
					}

				}else{
					// The dialog is built on the UI thread; the three lists keep whatever was
					// classified before this point.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							new AlertDialog.Builder(getActivity())
							.setTitle(getResources().getString(org.codechimp.apprater.R.string.app_name))
							.setMessage(getResources().getString(R.string.internet_proble))
							.setPositiveButton("OK", null).show();
						}
					});
					showDataNew();
				}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				if (!isAdded()) { return; }
				if(response!=null){
					Document mDoc = Jsoup.parse(new String(response));
					// Any page other than not-found means the profile is still reachable, so the
					// friend is logged as "U" and moved to the unfriended section.
					if(!mDoc.title().contains("Page Not Found")){
						final String fid = checkNowDataProvider.getFid();
						final String fname = checkNowDataProvider.getFname();
						final String furl = checkNowDataProvider.getFurl();
						final String ftype = "U";
						String date=getDate();
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getActivity(),fname+" Unfriend ",5).show();
							}
						});
						friend_itmsunfriend.add(new 	ActivityDataProvider(fname,fid,furl,null,"U"));
						insertActivityTable(fname,fid,furl,ftype,date);
						mAdapter.deleteRow(fid);
						count++;
						if (count < aTagId.size())	{
							executeAsyncClient(aTagId.get(count),data.get(aTagPostion.get(count)));
						} else {
							mainhasMap.put("U", friend_itmsunfriend);
							mainhasMap.put("N", friend_itmsnewfriend);
							mainhasMap.put("B", friend_itmsblock);
							showDataNew();
						}
					} else {
						// A not-found page that arrives with a success status is passed on
						// together with its body, so onFailure classifies it as blocked. Blocked
						// is therefore decided by the title alone, whatever the status.
						onFailure(statusCode, headers, response, null);
					}
				}else{
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							new AlertDialog.Builder(getActivity())
							.setTitle(getResources().getString(org.codechimp.apprater.R.string.app_name))
							.setMessage(getResources().getString(R.string.internet_proble))
							.setPositiveButton("OK", null).show();
						}
					});
					showDataNew();
				}

			}
		});
	}
	/**
	 * Given true, starts the same fetch that parseInitialData starts for an already logged-in
	 * session; given false, it does nothing.
	 */
	public void getSuccess(boolean isSuccess, WebView wv) {
		if (isSuccess) {
			bar.setVisibility(View.INVISIBLE);
			friendsCountDialog();
			executeUrl(FRIENDS_URL);
		}
	}
	/**
	 * Builds the waiting dialog from the dialogcount layout and keeps it in alertDialog. It cannot
	 * be dismissed by touching outside it, so showDataNew or a failure handler normally closes it.
	 */
	private void friendsCountDialog() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialogcount, null);
		dialogBuilder.setTitle(getResources().getString(R.string.friends_dialog_message));
		dialogBuilder.setView(dialogView);
		nameshow = (TextView) dialogView.findViewById(R.id.textView1);
		nameshow.setText(getResources().getString(R.string.friends_dialog_message));
		alertDialog = dialogBuilder.create();
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
	public class CheckNowHolder {
		TextView fName;
		CircleImageView fPic;
	}
	/**
	 * The pattern gives a day without a leading zero, a short month, the year, and a 12-hour time
	 * with an AM/PM marker. The result is also kept in todaydate.
	 */
	public String getDate() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("d MMM yyyy hh:mm aaa");
		todaydate = df.format(c.getTime());
		return todaydate;
	}
	private void insertActivityTable(String frineds_name,
			String friends_uid, String friends_picurl, String type, String date) {
		// The date argument is not used; todaydate, set by the latest getDate call, is written
		// instead.
		mAdapter.insertRowtypenew(frineds_name, friends_uid, friends_picurl, type, todaydate);
	}
	HashMap<String, ArrayList<ActivityDataProvider>> mainhasMap;
	ArrayList<ActivityDataProvider> friend_itmsnewfriend;
	ArrayList<ActivityDataProvider> friend_itmsunfriend;
	ArrayList<ActivityDataProvider> friend_itmsblock;
	/**
	 * Each call closes the dialog if it is open and attaches a new sectioned adapter, so the list
	 * shows the current contents of the three result lists.
	 */
	private void showDataNew() {
		if (alertDialog.isShowing()) {
			alertDialog.cancel();
		}
		adapternew=new CheckNowFriendsAdapternew();
		lv.setAdapter(adapternew);

		bar.setVisibility(View.INVISIBLE);
	}	
	/**
	 * A flat adapter over data, one row per entry, using the same row layout and holder as the
	 * sectioned adapter.
	 */
	public class CheckNowFriendsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses the standard holder pattern: a new row is inflated and tagged with its views,
			// and a recycled row reuses them.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.myfriendslistrow, null);
				holder = new CheckNowHolder();
				holder.fPic = (CircleImageView) convertView
						.findViewById(R.id.myfriendslistrowimage);
				holder.fName = (TextView) convertView
						.findViewById(R.id.friendsname);
				convertView.setTag(holder);
			} else {
				holder = (CheckNowHolder) convertView.getTag();
			}
			String name = data.get(position).getFname();
			aq.id(holder.fName).text(name);
			// The cached bitmap, if any, is shown at once as the preset while AQuery loads the
			// picture URL with a fade-in.
			Bitmap preset = aq.getCachedImage(data.get(position).getFurl());

			aq.id(holder.fPic).image(data.get(position).getFurl(), false, false,
					0, 0, preset, AQuery.FADE_IN);

			return convertView;
		}

	}
	/**
	 * Shows the three result lists under the headers in sectionheader. Positions come from
	 * getCountForSection, so getItem and getItemId return placeholders.
	 */
	public class CheckNowFriendsAdapternew extends SectionedBaseAdapter {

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
			return sectionheader.length;
		}

		@Override
		public int getCountForSection(int section) {
			// A section outside 0 to 2 reports no items.
			int items=0;
			switch (section) {
			case 0:
				items=friend_itmsnewfriend.size();
				break;
			case 1:
				items=friend_itmsunfriend.size();
				break;
			case 2:
				items=friend_itmsblock.size();
				break;
			}
			return items;
		}
		@Override
		public View getItemView(int section, int position, View convertView, ViewGroup parent) {
			CheckNowHolder holder;
			if (convertView == null) {
				holder = new CheckNowHolder();
				LayoutInflater inflator = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflator.inflate(R.layout.myfriendslistrow, null);
				holder.fName = (TextView) convertView.findViewById(R.id.friendsname);
				holder.fPic = (CircleImageView) convertView.findViewById(R.id.myfriendslistrowimage);
				convertView.setTag(holder);
			} else {
				holder = (CheckNowHolder) convertView.getTag();
			}
			// The typeface is set on every bind, since a recycled row may come from any section.
			holder.fName.setTypeface(custom_font);
			// Each case reads the list that matches its header in sectionheader; position is
			// relative to its own section.
			switch (section) {
			case 0:
				String nameu=friend_itmsnewfriend.get(position).getName();
				aq.id(holder.fName).text(nameu);
				Bitmap preset = aq.getCachedImage(friend_itmsnewfriend.get(position).getPicurl());
				aq.id(holder.fPic).image(friend_itmsnewfriend.get(position).getPicurl(), false, false,
						0, 0, preset, AQuery.FADE_IN);
				break;
			case 1:
				String namen=friend_itmsunfriend.get(position).getName();

				aq.id(holder.fName).text(namen);
				Bitmap presets = aq.getCachedImage(friend_itmsunfriend.get(position).getPicurl());

				aq.id(holder.fPic).image(friend_itmsunfriend.get(position).getPicurl(), false, false,
						0, 0, presets, AQuery.FADE_IN);
				break;
			case 2:
				String nameb=friend_itmsblock.get(position).getName();
				aq.id(holder.fName).text(nameb);
				Bitmap presetb = aq.getCachedImage(friend_itmsblock.get(position).getPicurl());

				aq.id(holder.fPic).image(friend_itmsblock.get(position).getPicurl(), false, false,
						0, 0, presetb, AQuery.FADE_IN);

				break;
			}

			return convertView;
		}

		@Override
		public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
			RelativeLayout layout = null;
			// A recycled header is reused as the RelativeLayout that the header_item layout
			// inflates to, and only its text and font are reset.
			if (convertView == null) {
				LayoutInflater inflator = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layout = (RelativeLayout) inflator.inflate(R.layout.header_item, null);
			} else {
				layout = (RelativeLayout) convertView;
			}
			TextView header=((TextView) layout.findViewById(R.id.textItem));
			header.setTypeface(custom_font);
			header.setText(sectionheader[section]);
			return layout;
		}
	}
}
