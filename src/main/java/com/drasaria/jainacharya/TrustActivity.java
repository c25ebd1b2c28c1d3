/*
 * Offers two text links on one screen, each opening its own registration activity. The action
 * bar's up button returns to the parent activity.
 */
package com.drasaria.jainacharya;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class TrustActivity extends Activity {
	
	TextView txtShraman,txtShravak;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_trust);
		txtShraman=(TextView) findViewById(R.id.txt_shraman_sang);
		txtShravak=(TextView) findViewById(R.id.txt_shravak_samiti);
		// Each link starts its registration screen on top of this one, which stays in the back
		// stack.
		txtShraman.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TrustActivity.this,ShramanRegistratinActivity.class));
				
			}
		});
		txtShravak.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TrustActivity.this,ShravakRegistrationActivity.class));
				
			}
		});

	     
	}
     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
         switch (item.getItemId()) {
         // Up navigation returns to the declared parent instead of only finishing.
         case android.R.id.home:
             // app icon in action bar clicked; go home
             NavUtils.navigateUpFromSameTask(this);
             return true;
         default:
             return super.onOptionsItemSelected(item);
         }
     }

}
