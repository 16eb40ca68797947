/*
 * Runs a web login screen and keeps a friend list in the local database in step with the account.
 * The login button goes through loggin(): when the shared WebSession reports a login, it resets
 * LOGIN_STATE to guest and empties the friend tables; otherwise it starts the web login. After a
 * successful login, getSuccess opens a waiting dialog and fetches the profile page. The name and
 * picture parsed from that page are saved to LOGIN_STATE before updateUserDetails redraws the
 * screen. When the stored friend cursor is empty, executeUrl pages through the friends list with
 * the WebView's cookies and inserts one row per friend.
 */
package com.caldanor.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.caldanor.circleimageview.CircleImageView;
import com.caldanor.dbhelper.DatabaseAdapter;
import com.caldanor.dbhelper.DbValueGetter;
import com.caldanor.loggin.Constant;
import com.caldanor.loggin.WebSession;
import com.caldanor.shownotification.ShowNumberNOtification;
import com.caldanor.whoblockedme.R;
import com.syvidex.whoblockedme.MainActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LoginFragment extends Fragment {

	Button loggin_button ,check_button ;
	CircleImageView user_image;
	WebSession session ;
	ProgressBar bar;
	SharedPreferences loginState;
	SharedPreferences.Editor loginStateEditor;
	AlertDialog.Builder dialogBuilder,dialogBuilder1,dialogBuilder2;
	AlertDialog alertDialog,alertDialog1,alertDialog2;
	AsyncHttpClient client ;
	String cookies;
	AQuery aq;
	DatabaseAdapter mAdapter ;
	Activity activity ;
	/**
	 * Profile page fetched after login; the refsrc query value is left empty.
	 */
	String user_url = Constant.SITE + "/me?refsrc=";
	
	String userProfile_url = null ;
	String user_name = null ;
	/**
	 * First page of the friends list. Later pages come from the page's own link, which is appended
	 * to BASE_URL.
	 */
	String FRIENDS_URL = Constant.SITE + "/friends/center/friends";
	String BASE_URL = Constant.SITE;
	/**
	 * Running count of inserted friends across every page of one fetch. Rows skipped for lacking
	 * "uid=" do not advance it, so with ten friends on page one, the first friend on page two is
	 * sent as 11.
	 */
	int counter = 1;
	TextView nameshow,total;
	DbValueGetter dbValueGetter;
	ProgressDialog progress;
	private final String NOTIFICATION_ENABLE = "enable_notification";
	/**
	 * Preference file where showNotification stores the enable flag and the interval.
	 */
	private final String SPNAME = "checkout";
	SharedPreferences notificationPrefs;
	SharedPreferences.Editor editor;
	Cursor mCursor;
	ProgressBar progressBar;
	Integer totalfriends= 0;
	ShowNumberNOtification nbs;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		// Inflating with a null parent means the layout's root is not given layout params from the
		// container.
		View v = inflater.inflate(R.layout.webloggin, null);
		
		// Runs before onActivityCreated, so the updateUserDetails call inside it finds mCursor
		// still unset on a new fragment and starts no friend fetch.
		initlizeView(v);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Enables the login menu; any item chosen there opens the logout confirmation.
		setHasOptionsMenu(true);
		
		nbs = new ShowNumberNOtification(getActivity());
		
		notificationPrefs = getActivity().getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		editor = notificationPrefs.edit();
		
		dbValueGetter = new DbValueGetter(getActivity());
		
		// openDatabase sets mCursor from its own adapter. The next lines then replace mAdapter
		// with a second opened adapter, while mCursor stays with the first one.
		openDatabase();
		
		showNotification();
		
		mAdapter = new DatabaseAdapter(getActivity());
		mAdapter.open();
		
		loggin_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// isOnline shows its own dialog when there is no network, so no else branch is
				// needed here.
				if( isOnline()){
				
				loggin();
				
				}
			}
		});
		
		check_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if( isOnline()){
				
					checkFriends();
				
				}
			}
		});
		
	}

	private void openDatabase() {
		
		mAdapter = new DatabaseAdapter(getActivity());
		mAdapter.open();
		// Only the row count of this cursor is used, in updateUserDetails, where zero rows starts
		// a fresh fetch.
		mCursor = mAdapter.getFriendsTypeMultipleAll("A","AF","N");
		
	}

	private void initlizeView(View v) {
		loggin_button = (Button) v.findViewById(R.id.loggin_button);
		check_button = (Button) v.findViewById(R.id.check_button);
		user_image = (CircleImageView) v.findViewById(R.id.user_image);
		bar = (ProgressBar) v.findViewById(R.id.progressBar1);
		
		// Holds the keys loginstate, username and userpic. The value "guestuser" marks the absence
		// of a signed-in user.
		loginState =  getActivity().getSharedPreferences("LOGIN_STATE", Context.MODE_PRIVATE);
		loginStateEditor = loginState.edit();
		
		dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder1 = new AlertDialog.Builder(getActivity());
		dialogBuilder2 = new AlertDialog.Builder(getActivity());
		
		alertDialog = dialogBuilder.create();
		alertDialog1 = dialogBuilder1.create();
		alertDialog2 = dialogBuilder2.create();
		
		activity=getActivity();
		
		if (isAdded() && activity != null) {
		
			// WebSession is the Application object, so its login state outlives this fragment.
			session = ((WebSession)getActivity().getApplication());
			session.initialize(MainActivity.clickedFragment,Constant.WEB_LOGGIN, bar);
		}
		aq = new AQuery(getActivity());
		
		// One client serves both requests. Each request sets the Cookie header again from
		// CookieManager for its own URL, so the HTTP calls carry the WebView's login cookies.
		client = new AsyncHttpClient();
		
		if( isOnline()){
			if (isAdded() && activity != null) {
		updateUserDetails();
			}
		}
		
	}
	

	/**
	 * Works as a toggle: a logged-in session takes the reset path, and any other state starts the
	 * web login.
	 */
	private void loggin() {
System.out.println("loggin called ");
		if( session.checkLoginStatus()){

			System.out.println("login called if ");
			
			// Reopened first because deleteDb uses the adapter and then closes it.
			mAdapter.open();
			
			loginStateEditor.putBoolean("loginstate", false);
			loginStateEditor.commit();
			loginStateEditor.putString("username", "guestuser");
			loginStateEditor.putString("userpic", "guestuser");
			loginStateEditor.commit();
			// deleteDb empties the friend tables and continues into logOut, which clears cookies,
			// reopens the database and redraws the screen.
			deleteDb();
			

		}else{
			System.out.println("loggin called else");
			
			// The bar stays visible until getSuccess is called with true.
			bar.setVisibility(View.VISIBLE);
			session.setUpWebProperties();
			
		}
	}

	private void logOut() {
		
		mAdapter.close();
		
		// Removes every cookie in the WebView store, so later requests carry no login cookies.
		CookieManager.getInstance().removeAllCookie();
		loginStateEditor.putBoolean("loginstate", false);
		loginStateEditor.commit();
		loginStateEditor.putString("username", "guestuser");
		loginStateEditor.putString("userpic", "guestuser");
		loginStateEditor.commit();
		// Gives a new adapter and cursor over the now-emptied tables.
		openDatabase();
		updateUserDetails();
	}
	
	/* this will fetch profile pic of user  */
	private void getUserDetails(String userlink) {
		
		cookies = CookieManager.getInstance().getCookie(userlink);
		client.addHeader("Cookie", cookies);	
		client.get(userlink, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				
				if (isAdded() && activity != null) {
				
				Document doc = Jsoup.parse(new String(responseBody));
				System.out.println("this is user Doc : " + doc.toString());
				
				Element element = doc.body();
				// A page without this section is handled like a failed request: onFailure is
				// called directly with a null error.
				Element userelement = element.getAllElements().select("div[id=m-timeline-cover-section]").first();
				if (userelement == null) {
					onFailure(statusCode, headers, responseBody, null);
					return;
				}
				// No photo link leaves the picture empty.
				userProfile_url = userelement.select("a[href*=/photo.php?] img").attr("src");
				// Jsoup joins the text of all strong elements in the section with spaces.
				user_name = userelement.getElementsByTag("strong").text();
				System.out.println("this is User profile picture : " + userProfile_url);
				System.out.println("this is User profile name : " + user_name);
				
				// Saved before the redraw because updateUserDetails reads the name and picture
				// from LOGIN_STATE, not from these fields.
				loginStateEditor.putString("username", user_name);
				loginStateEditor.putString("userpic", userProfile_url);
				loginStateEditor.commit();
				
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						// Closes the waiting dialog that getSuccess opened through
						// userDetailsDialog.
						if (alertDialog.isShowing()) {
							
							alertDialog.cancel();
						}
						if (isAdded() && activity != null) {
						
						updateUserDetails();
						
						}
					}
				});
				
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
				// A failed request or a page without the profile closes the waiting dialog and
				// reports a connection problem; nothing is stored.
				if (isAdded() && activity != null) {
				
				if (alertDialog.isShowing()) {
					alertDialog.cancel();
				}
				new AlertDialog.Builder(getActivity())
				.setTitle(getResources().getString(org.codechimp.apprater.R.string.app_name))
				.setMessage(getResources().getString(R.string.internet_proble))
				.setPositiveButton(getResources().getString(R.string.ok), null)
				.show();
				}
			}
		});
		
	}
	
	/**
	 * Runs after a web login attempt. On success it shows the waiting dialog before requesting the
	 * profile page, and getUserDetails cancels that dialog once the name and picture are stored,
	 * or the request fails.
	 */
	public void getSuccess(boolean success ,WebView myweb) {
		
		if (success) {
			
			bar.setVisibility(View.INVISIBLE);
			
			if (isAdded() && activity != null) {
			
			// The dialog is shown before the request starts, so both callbacks always have a
			// dialog to cancel.
			userDetailsDialog();
			getUserDetails(user_url);
			}
		}
	}
	
	private void updateUserDetails() {
		
		if (isAdded() && activity != null) {		
		
	     // The screen has three outcomes: logged in with a stored user, logged in without one,
	     // which changes nothing, and not logged in, which resets the stored state to guest.
	     if (session.checkLoginStatus()) {
			
			String username = loginState.getString("username", "guestuser");
			String userpic = loginState.getString("userpic", "guestuser");
			
			
			// Uses contains, not equals, so any stored name that includes "guestuser" is treated
			// as no user.
			if (!username.contains("guestuser")) {
				
				// A cached bitmap, if there is one, is passed as the preset image shown while the
				// picture loads.
				Bitmap preset = aq.getCachedImage(userpic);
				
				aq.id(user_image).image(userpic, false, false, 0, 0, preset, AQuery.FADE_IN);
				aq.id(loggin_button).text(" "+getResources().getString(R.string.logout_button_text));
				
				// The button label is set to logout and then the button is hidden; logging out
				// goes through the options menu instead.
				loggin_button.setVisibility(View.INVISIBLE);
				
			    check_button.setVisibility(View.VISIBLE);
				
				if (mCursor != null) {
					// Fetches only when the cursor exists and has no rows, for example right after
					// deleteDb has emptied the tables.
					if (mCursor.getCount() == 0) {
						showProgressDialog();
						executeUrl(FRIENDS_URL);
					}
				}
			}
		} else {
			
			loginStateEditor.putBoolean("loginstate", false);
			loginStateEditor.commit();
			loginStateEditor.putString("username", "guestuser");
			loginStateEditor.putString("userpic", "guestuser");
			loginStateEditor.commit();
			// Not logged in: shows the bundled placeholder picture and the login button, and hides
			// the check button.
			aq.id(user_image).image(R.drawable.userdemo);
			aq.id(loggin_button).text(" "+getResources().getString(R.string.login_button_text));
			loggin_button.setVisibility(View.VISIBLE);
			check_button.setVisibility(View.INVISIBLE);
		}
		
		}	
	}
	
	private void userDetailsDialog() {
		
		if (isAdded() && activity != null) {
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialogcount, null);
		dialogBuilder.setTitle(getResources().getString(R.string.main_dialog_title));
		dialogBuilder.setView(dialogView);
		nameshow = (TextView) dialogView.findViewById(R.id.textView1);
		nameshow.setText(getResources().getString(R.string.main_dialog_message));
		
		// Each call builds a new dialog on the same builder and replaces alertDialog. The
		// getUserDetails callbacks cancel whichever dialog is current.
		alertDialog = dialogBuilder.create();
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		}
	}
	
	private void deleteDb() {
		
		if (isAdded() && activity != null) {
			
		mAdapter.deleteAllfriends();
		mAdapter.deleteAlltypenew();
		mAdapter.close();
		logOut();
		}
	
	}

	private void afterFriendsgetttingDialog() {
		
		// Read from dbValueGetter after the last page, so the title shows the stored total rather
		// than the running counter.
		totalfriends = dbValueGetter.totalFriendCount();
		
		dialogBuilder1.setTitle(getResources().getString(R.string.hurray) + " , " + totalfriends + " " + getResources().getString(R.string.friends_found));
		dialogBuilder1.setMessage(getResources().getString(R.string.finish_parsigndialog_message));
		alertDialog1 = dialogBuilder1.create();
		alertDialog1.setCancelable(true);
		alertDialog1.setCanceledOnTouchOutside(false);
		alertDialog1.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.great),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				
			}
		});
		alertDialog1.show();
		
	}
	
	
	/**
	 * Fetches one page of the friends list, stores its rows, then calls itself with the next
	 * page's link. The adapter stays open across pages and is closed only on the last page or on
	 * failure.
	 */
	private void executeUrl(String url) {
		
		mAdapter.open();
		cookies = CookieManager.getInstance().getCookie(url);
		client.addHeader("Cookie", cookies);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				
				Document doc = Jsoup.parse(new String(responseBody));

				
				Element felement = doc.select("div[id=friends_center_main]")
						.first();
				if (felement == null) {
					onFailure(statusCode, headers, responseBody, null);
					return;
				}
				System.out.println("this is new element  : " + felement);
				
				// The third child of the friends block holds one element per friend row.
				int childCount = felement.child(2).children().size();
				System.out.println("this is new childcount  : " + childCount);
				
				Elements child = felement.child(2).children();
				System.out.println("this is new elements  : " + child);
				for (int i = 0; i < childCount; i++) {
					// The picture URL and the name come from the row's img src and alt attributes.
					// Both are empty strings when the row has no img.
					String friendsPicUrl = child.get(i).getElementsByTag("img")
							.attr("src");
					String friendsName = child.get(i).getElementsByTag("img")
							.attr("alt");

					String friendsId = child.get(i)
							.select("a[href*=/friends/hovercard/mbasic/?uid]")
							.attr("href");
					System.out.println("this is friend id without substring :"
							+ friendsId);
					// Takes the text between "uid=" and the first "&", or the end. For example,
					// "/friends/hovercard/mbasic/?uid=123&ref=x" gives "123", because the start
					// index is that of "uid=" plus its 4 characters. A row without "uid=" is no
					// friend and is skipped.
					if (!friendsId.contains("uid=")) {
						continue;
					}
					// Takes the text between "uid=" and the first "&", or the end of the string.
					// For "/friends/hovercard/mbasic/?uid=123&ref=x", the start is the index of
					// "uid=" plus 4, which gives "123".
					friendsId = friendsId.substring(friendsId.indexOf("uid=")+4, friendsId.contains("&") ? friendsId.indexOf("&") : friendsId.length());
					
					System.out.println("Friends Url xxxxxxxx : " + friendsPicUrl);
					System.out.println("Friends Name xxxxxxxxx : "
							+ friendsName);
					System.out.println("Friends UserId xxxxxxxxxx : "
							+ friendsId);
					mAdapter.insertRow(friendsName, friendsId, friendsPicUrl,"A");
					
					// One message per inserted friend: total is the number of rows on this page,
					// and count is the running counter.
					Message msgObj = mhandler.obtainMessage() ;             
			         Bundle b = new Bundle();

			         b.putInt("total", childCount);
			         b.putInt("count", counter);
			         b.putString("friendsname",friendsName);
			         msgObj.setData(b);
			         mhandler.sendMessage(msgObj);
			         
			         counter++;
				}

	

				// The next-page link is the href inside div#u_0_0. An empty href, including when
				// the block is missing, ends the paging.
				Elements see_more = doc.select("div#u_0_0");
				
				if (see_more != null) {
					String see_more_link = see_more.select("a").attr("href");
								System.out.println("see_more_link>>"+see_more_link);
								
				if (!see_more_link.isEmpty()) {

					executeUrl(BASE_URL+see_more_link);

				} else {
					mAdapter.close();
					bar.setVisibility(View.INVISIBLE);
					
					// progress was created by showProgressDialog before the first page was
					// requested.
					if (progress.isShowing()) {
						progress.cancel();
					}
					if (isAdded() && activity != null) {
										
					afterFriendsgetttingDialog();
					
					}

				}
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				if (mhandler != null) {

					// An empty message carries no data, so the handler reads a count of 0.
					mhandler.sendEmptyMessage(0);
				}
				
				// Like the last page, a failed page or one without the friends list closes the
				// adapter and the progress; a connection problem is reported instead of the count.
				mAdapter.close();
				bar.setVisibility(View.INVISIBLE);
				if (progress.isShowing()) {
					progress.cancel();
				}
				if (isAdded() && activity != null) {
				new AlertDialog.Builder(getActivity())
				.setTitle(getResources().getString(org.codechimp.apprater.R.string.app_name))
				.setMessage(getResources().getString(R.string.internet_proble))
				.setPositiveButton(getResources().getString(R.string.ok), null)
				.show();
				}
			}
		});

	}
	
/**
 * Created with the fragment, so it is bound to the thread that constructs the fragment. It prints
 * the count it receives and reads total and friendsname without using them.
 */
private final Handler mhandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {

			
			if (msg != null) {
				
				int count = msg.getData().getInt("count");
				System.out.println("this is count in handler : " + count);
				
				msg.getData().getInt("total");
				msg.getData().getString("friendsname");
				
			}
		}
	};	
	
	
public void checkFriends(){
	
	// Sets "notification" in the default preferences, which are separate from the SPNAME file. It
	// then starts MainActivity and finishes the current activity, which takes this fragment with
	// it.
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	prefs.edit().putBoolean("notification", true).commit();
	Intent intent = new Intent(getActivity(),MainActivity.class);
	startActivity(intent);
	
	getActivity().finish();
	
	
}

	private void showProgressDialog() {
		
		// A new dialog is made on each call and kept in progress, where executeUrl can cancel it.
		progress = new ProgressDialog(getActivity());
		progress.setTitle(getResources().getString(R.string.fetching_friend));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setProgress(0);
		progress.show();
		
	}
	
	

	
	private void showNotification(){
		
		
		if (nbs != null) {
			
		// Any alarm pending from nbs is cancelled before the flag and the interval are written.
		// The same interval is then passed to nbs before it reschedules.
		AlarmManager mAlarmManager = nbs.getAlarmManager();
		if (mAlarmManager != null) {
			
		       	PendingIntent mPendingIntent = nbs.getPendingIntent();
		     	if (mPendingIntent != null) {
		     		
		     		mAlarmManager.cancel(mPendingIntent);
				}
			}
           editor.putBoolean(NOTIFICATION_ENABLE, true);
           editor.putInt("intervals",604800000);
           editor.commit();
           nbs.setInterval(604800000);
           nbs.showNotification();
		}
	}
	
	  public boolean isOnline() {
	        ConnectivityManager cm =
	            (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        // Counts a connecting network as online. When there is no network it shows a dialog
	        // and returns false, so callers simply do nothing.
	        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	            return true;
	        }
	        new AlertDialog.Builder(getActivity())
	        .setTitle(getResources().getString(org.codechimp.apprater.R.string.app_name))
	        .setMessage(getResources().getString(R.string.internet_error))
	        .setPositiveButton(getResources().getString(R.string.ok), null)
	        .show();
	        return false;
	    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.login, menu);
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
		// Every menu item opens the logout confirmation, whichever item was chosen.
		logOutDialog();
        
        return super.onOptionsItemSelected(item);
    }

	private void logOutDialog() {
		
		dialogBuilder2.setTitle(getResources().getString(R.string.logoutn));
		dialogBuilder2.setMessage(getResources().getString(R.string.logoutnmess));
		alertDialog2 = dialogBuilder2.create();
		alertDialog2.setCancelable(true);
		alertDialog2.setCanceledOnTouchOutside(false);
		alertDialog2.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.great),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				
				// Confirming calls loggin, which only logs out when the session reports a login;
				// otherwise it starts the web login.
				loggin();
				
			}
		});
		alertDialog2.show();
		
	}
	
	
}
