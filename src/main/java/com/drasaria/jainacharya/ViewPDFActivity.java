/*
 * Shows a PDF by loading the Google Docs viewer, with the file's address, in a WebView that fills
 * the screen. The link, title and type come from intent extras; without extras, the field defaults
 * are used as they stand. Type "1" or "2" picks the action bar icon. With no network, an error
 * dialog appears instead of the viewer.
 */
package com.drasaria.jainacharya;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ViewPDFActivity extends Activity {

	String url
	="http://files.example/files/hellotunes.pdf";
	String title="Hello Tunes",mType="1";
	
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  getActionBar().setDisplayHomeAsUpEnabled(true);
	  Bundle b = getIntent().getExtras();
      if(b != null){
    	  // The extra is a path relative to the PDF base URL.
    	  url=Global.PDF_Files_Url+b.getString("PDF_LINK");
    	  title=b.getString("PDF_TITLE");
    	  mType=b.getString("PDF_TYPE");
      }
      if(mType.equals("1"))
	      getActionBar().setIcon(R.drawable.chaturmas);
	  else if(mType.equals("2"))
	      getActionBar().setIcon(R.drawable.magazin);
	  
  
	  getActionBar().setTitle(title);
	  WebView mWebView = new WebView(this);
	  mWebView.getSettings().setJavaScriptEnabled(true);
	  // Loading the URL here and returning false keeps link clicks inside this WebView instead of
	  // handing them to another app.
	  mWebView.setWebViewClient(new WebViewClient() {
	      public boolean shouldOverrideUrlLoading(WebView view, String url) { 
	          view.loadUrl(url); 
	              return false;
	         }
	 });
	  if(Global.isNetworkConnected(getApplicationContext())){
		  // Uri.encode percent-encodes the whole address so it passes as a single query value.
		  mWebView.loadUrl("https://docs.google.com/viewer?url="+Uri.encode(url));
		  setContentView(mWebView);
	  }else{
		  showDialogs("Warning","Internet Connection Unavailable", R.drawable.warning);
	  }
	}
	protected void showDialogs(String mTitle,String mMsg,int resId) {
		ErrorDialog.show(this, mTitle, mMsg, resId, new ErrorDialog.OnCloseListener() {
							// Closing the dialog does nothing, so the activity stays open with no
							// content view.
							public void OnClose() {
							}
						});
	}
     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // app icon in action bar clicked; go home
            NavUtils.navigateUpFromSameTask(this);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
     }

}
