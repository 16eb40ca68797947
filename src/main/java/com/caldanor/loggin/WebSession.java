package com.caldanor.loggin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.caldanor.fragment.AllFriendsFragment;
import com.caldanor.fragment.CheckNowFragment;
import com.caldanor.fragment.LoginFragment;
import com.caldanor.whoblockedme.R;

/**
 * Runs a hidden web login inside a dialog and reports the outcome to the fragment that started it.
 * initialize must run before any other method, because every field is null until then.
 */
public class WebSession extends Application {

	WebView myweb;
	Dialog dialog;
	SharedPreferences userNamePref;
	SharedPreferences.Editor userNameEditor;
	SharedPreferences loginState;
	SharedPreferences.Editor loginStateEditor;
	Activity activity;
	int activityType;
	RelativeLayout view;
	Fragment context;
	ProgressBar bar;

	/**
	 * The fragment must be the type matching activityType, or notifyActivity throws
	 * ClassCastException. The fragment must be attached, or getActivity returns null.
	 */
	public void initialize(Fragment context, int activityType,
			ProgressBar bar) {
		this.context = context;
		this.activityType = activityType;
		activity = context.getActivity();
		view = (RelativeLayout) activity.getLayoutInflater().inflate(
				R.layout.webdialog, null);
		myweb = (WebView) view.findViewById(R.id.loginweb);
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFormat(PixelFormat.RGBA_8888);
		dialog.setContentView(view);
		userNamePref = activity.getSharedPreferences("username",
				Context.MODE_PRIVATE);
		userNameEditor = userNamePref.edit();
		loginState = activity.getSharedPreferences("LOGIN_STATE",
				Context.MODE_PRIVATE);
		loginStateEditor = loginState.edit();
		this.bar = bar;
	}

	public WebView getWebView() {
		return myweb;
	}

	@SuppressLint("NewApi")
	public void setUpWebProperties() {
		String loginUrl = Constant.SITE + "/me";
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	bar.setVisibility(View.VISIBLE);
            }
        });
		myweb.setWebChromeClient(new WebChromeClient());
		myweb.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				System.out.println("Web Session -  onPageStartedUrl : " + url);
				if (url.contains(Constant.SITE + "/me?refsrc=")) {
					activity.runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			            	bar.setVisibility(View.VISIBLE);
			            }
			        });
					hideDialog();
				}
				
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				System.out.println("Web Session -  onPageFinished Url : " + url);

				// Any finished page that is not the login page counts as logged in, including the
				// profile page and any page reached after it.
				if (!url.contains(Constant.SITE + "/login.php?"))
				{
					loginStateEditor.putBoolean("loginstate", true);
					// The state is committed before notifyActivity, so checkLoginStatus already
					// returns true inside the fragment callback.
					loginStateEditor.commit();
					
					// Profile redirect: user name is the last path segment before the query
					if (url.contains("?_rdr#_=_")) {
						// For example, ".../abc?_rdr#_=_" yields "abc": the text after the last
						// '/' and before the last '?'.
						String user_name = url.substring(
								url.lastIndexOf("/") + 1, url.lastIndexOf("?"));
						System.out.println("Loged in UserName : " + user_name);

						userNameEditor.putString("user_name", user_name);
						userNameEditor.commit();
					}

					hideDialog();
					activity.runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			            	bar.setVisibility(View.VISIBLE);
			            }
			        });
					notifyActivity();

				} else {
					loginStateEditor.putBoolean("loginstate", false);
					loginStateEditor.commit();
					activity.runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			            	bar.setVisibility(View.INVISIBLE);
			            }
			        });
					showLoginDailog();
				}
			}
		});
		
		WebSettings ws = myweb.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setBuiltInZoomControls(true);
		ws.setSupportZoom(true);
		Configuration config = context.getResources().getConfiguration();
		// Text zoom follows the system font scale on API levels above 14. For example, fontScale
		// 1.3 gives 130.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ws.setTextZoom((int) (100 * config.fontScale));
		}
		
		myweb.loadUrl(loginUrl);
	}

	public void showLoginDailog() {
		dialog.show();
	}

	public void hideDialog() {
		dialog.dismiss();
	}

	public boolean checkLoginStatus() {
		return loginState.getBoolean("loginstate", false);
	}

	public void logOutWeb() {
		// This removes every WebView cookie in the app, not only the login cookies.
		CookieManager.getInstance().removeAllCookie();
	}

	/**
	 * The callback receives the same WebView, so the fragment can keep using the logged-in
	 * session. An unknown activityType notifies no one.
	 */
	public void notifyActivity() {

		switch (activityType) {
		case Constant.WEB_LOGGIN:
			LoginFragment loggin = (LoginFragment) context;
			loggin.getSuccess(true, myweb);
			break;
		case Constant.FRIENDS:
			AllFriendsFragment friends = (AllFriendsFragment) context;
			friends.getSuccess(true, myweb);
			break;
		case Constant.CHECKFRIENDS:
			CheckNowFragment checkfriends = (CheckNowFragment) context;
			checkfriends.getSuccess(true, myweb);
			break;
		default:

		}
	}
}
