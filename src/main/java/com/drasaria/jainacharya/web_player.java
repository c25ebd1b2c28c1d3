/*
 * Opens the URL given in the AUDIO extra in a full-screen WebView with JavaScript, zoom and DOM
 * storage enabled. The FROM extra ("1", "2" or "3") chooses the action bar title and icon, and
 * NAME sets the subtitle. Page progress drives the window progress bar, links open inside the same
 * WebView, and loading stops on stop and destroy.
 */
package com.drasaria.jainacharya;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class web_player extends Activity {
	String fromActivity;
	String name,urlchange;
	Button btnPlay;
	String audio_link = "",title = "";
	String is_downloaded = "0";
	int id = 0;
	WebView homeWeb;
	/**
	 * Captured so the anonymous WebView clients can set this activity's title and progress.
	 */
	final Activity activity = this;
	public boolean orientationChange = true;
	
	@Override
	protected void onPause() {
		super.onPause();
		orientationChange = false;
	}
	static Context mContext;
	
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which setContent calls below.
		this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		mContext = this;
		Bundle b = getIntent().getExtras();
		getActionBar().setDisplayHomeAsUpEnabled(true);
	
		// Replaces the activity reference stored a few lines above with the application context.
		mContext = getApplicationContext();
		if (b != null) {
			fromActivity = b.getString("FROM");
			name = b.getString("NAME");
			audio_link = b.getString("AUDIO");
			
			// FROM must be present when extras exist; any other value leaves title empty, so the
			// finished load shows no title.
			if (fromActivity.equals("1")) {
				title=getString(R.string.activity_bhakti);
				getActionBar().setTitle(title);
				getActionBar().setIcon(R.drawable.bhakti);
				
				getActionBar().setSubtitle(name);
				
			} else if(fromActivity.equals("2")){
				title=getString(R.string.activity_meditation);
				getActionBar().setTitle(title);
				getActionBar().setIcon(R.drawable.meditation);
				getActionBar().setSubtitle(name);
				
			}else if(fromActivity.equals("3")){
				title=getString(R.string.activity_pachkan);
				getActionBar().setIcon(R.drawable.pachkan);
				getActionBar().setTitle(title);
				getActionBar().setSubtitle(name);
				
				
			}
			setContent();
			
			homeWeb.setWebChromeClient(new WebChromeClient() {
			   public void onProgressChanged(WebView view, int progress) {
			      activity.setTitle("Loading...");
			      // WebView reports 0 to 100 while the window bar takes 0 to 10000, so 50 becomes
			      // 5000.
			      activity.setProgress(progress * 100);
			      if(progress == 100) {
			         activity.setTitle(title);
			      }
			   }
			});
			homeWeb.setWebViewClient(new WebViewClient() {
			   public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			   	System.out.println(" failingUrl "+failingUrl);
			   	System.out.println(" description "+description);
			   	System.out.println(" errorCode "+errorCode);
			   }
			   @Override
			   public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    view.loadUrl(url);
			    return true; 
			    }
			});
			// Nothing is loaded when the activity starts without extras.
			homeWeb.loadUrl(audio_link);
		}
	}

	private void setContent() {
		setContentView(R.layout.i_webview);
		homeWeb = (WebView) findViewById(R.id.website_webview);
		homeWeb.getSettings().setJavaScriptEnabled(true);
		homeWeb.getSettings().setSupportZoom(true);
		homeWeb.clearHistory();
		homeWeb.clearFormData();
		// Together with LOAD_NO_CACHE below, this makes every load fetch the page from the
		// network.
		homeWeb.clearCache(true);
		
		WebSettings webSettings = homeWeb.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(homeWeb!=null){
			homeWeb.stopLoading(); 
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(homeWeb!=null){
			homeWeb.stopLoading(); 
			// Replaces the current page with a local asset URL before the view is destroyed.
			homeWeb.loadUrl("file:///android_asset/nonexistent.html");
			homeWeb.destroy();
		}
	}
	

}
