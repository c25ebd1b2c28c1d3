package com.drasaria.jainacharya;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class AboutusActivity extends Activity {	
	/**
	 * Set in onCreate and read again by tvListener each time a label is clicked.
	 */
	TextView txtWeb1,txtWeb2,txtYoutube,txtFB,txtBlog,txtTwitter,txtOST;
	String link1,link2,linkYou,linkFb,linkTwitter,linkBlog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_about);
		txtWeb1 = (TextView)findViewById(R.id.txt_web_1);
		txtWeb2 = (TextView)findViewById(R.id.txt_web_2);
		txtYoutube = (TextView)findViewById(R.id.txt_web_youtube);
		txtFB = (TextView)findViewById(R.id.txt_fb);
		txtBlog = (TextView)findViewById(R.id.txt_blog);
		txtTwitter = (TextView)findViewById(R.id.txt_twitter);
		txtOST = (TextView)findViewById(R.id.txt_web_ost);
		
		link1 = getString(R.string.about_web_1);
		link2 = getString(R.string.about_web_2);
		linkBlog = getString(R.string.about_blog);
		linkYou = getString(R.string.about_web_youtube);
		linkTwitter = getString(R.string.about_twitter);
		linkFb = getString(R.string.about_fb);
		// The field initializer for linkOst has already run at construction, so this replaces the
		// empty default before any click can read it.
		linkOst = getString(R.string.about_osource);
	
		SpannableString mySpannableString1 = new SpannableString(link1);
		SpannableString  mySpannableString2 = new SpannableString(link2);
		SpannableString  mySpannableString3 = new SpannableString(linkYou);
		SpannableString  mySpannableString4 = new SpannableString(linkFb);
		SpannableString  mySpannableString5 = new SpannableString(linkTwitter);
		SpannableString  mySpannableString6 = new SpannableString(linkBlog);
		SpannableString  mySpannableString7 = new SpannableString(linkOst);
		
		// Each span runs from 0 to the text length, so the whole label is underlined. The span
		// adds no click behaviour, which is why a listener is attached below.
		mySpannableString1.setSpan(new UnderlineSpan(), 0, mySpannableString1.length(), 0);
		mySpannableString2.setSpan(new UnderlineSpan(), 0, mySpannableString2.length(), 0);
		mySpannableString3.setSpan(new UnderlineSpan(), 0, mySpannableString3.length(), 0);
		mySpannableString4.setSpan(new UnderlineSpan(), 0, mySpannableString4.length(), 0);
		mySpannableString5.setSpan(new UnderlineSpan(), 0, mySpannableString5.length(), 0);
		mySpannableString6.setSpan(new UnderlineSpan(), 0, mySpannableString6.length(), 0);
		mySpannableString7.setSpan(new UnderlineSpan(), 0, mySpannableString7.length(), 0);
		
		txtWeb1.setText(mySpannableString1);
		txtWeb2.setText(mySpannableString2);
		txtYoutube.setText(mySpannableString3);
		txtFB.setText(mySpannableString4);
		txtTwitter.setText(mySpannableString5);
		txtBlog.setText(mySpannableString6);
		txtOST.setText(mySpannableString7);
		
		// All seven views share one listener, which compares the clicked view against each field.
		txtWeb1.setOnClickListener(tvListener);
		txtWeb2.setOnClickListener(tvListener);
		txtYoutube.setOnClickListener(tvListener);
		txtFB.setOnClickListener(tvListener);
		txtTwitter.setOnClickListener(tvListener);
		txtBlog.setOnClickListener(tvListener);
		txtOST.setOnClickListener(tvListener);
	}

	String linkOst = "";
	/**
	 * Built with the activity instance before onCreate runs, so it reads the link fields as they
	 * are at click time. Only these seven views register it, so exactly one branch matches.
	 */
	View.OnClickListener tvListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			String Url = "http://";
			if(v == txtWeb1){
				Url = Url + link1;
			}else if(v == txtWeb2){
				Url = Url + link2;
			}else if(v == txtYoutube){
				Url = Url + linkYou;
			}else if(v == txtFB){
				Url = Url + linkFb;
			}else if(v == txtTwitter){
				Url = Url + linkTwitter;
			}else if(v == txtBlog){
				Url = Url + linkBlog;
			}else if(v == txtOST){
				Url = Url + linkOst;
			}
			// ACTION_VIEW with an http URI is resolved by the system to a browser or a matching
			// app; startActivity throws ActivityNotFoundException if none can handle it.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(Url));
			startActivity(intent);
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate arrives as android.R.id.home; navigateUpFromSameTask
		// returns to the parent activity declared for this one.
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
}
