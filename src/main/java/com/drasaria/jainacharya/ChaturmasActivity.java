/*
 * Presents three buttons that each open another screen, told apart by one listener that compares
 * the clicked view with the stored buttons. The map button opens MapViewActivity, and the other
 * two open PDFListActivity with a PDF_TYPE extra of "4" or "1" to choose which list it shows; the
 * up arrow returns to the parent activity.
 */
package com.drasaria.jainacharya;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class ChaturmasActivity extends Activity {
    Button btnSamvasaran, btnAIChturmas,btnAIChat;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_new_chaturmas);
        btnSamvasaran = (Button) findViewById(R.id.txt_samvasaran);
        btnAIChturmas = (Button) findViewById(R.id.txt_a_i_chaturmas);
        btnAIChat = (Button) findViewById(R.id.txt_a_i_chat);

        btnSamvasaran.setOnClickListener(btnClickListener);
        btnAIChturmas.setOnClickListener(btnClickListener);
        btnAIChat.setOnClickListener(btnClickListener);
    }

    /**
     * Shared by all three buttons; comparing view references works because onCreate assigns these
     * fields before attaching the listener, and a view matching none of them does nothing.
     */
    View.OnClickListener btnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            Intent intent;

            if (v == btnAIChat) {
                startActivity(new Intent(ChaturmasActivity.this, MapViewActivity.class));
            }

            else if (v == btnAIChturmas) {
                intent = new Intent(ChaturmasActivity.this, PDFListActivity.class);
                intent.putExtra("PDF_TYPE","4");
                startActivity(intent);
            }
            else if (v == btnSamvasaran) {
                intent = new Intent(ChaturmasActivity.this, PDFListActivity.class);
                intent.putExtra("PDF_TYPE","1");
                startActivity(intent);
            }
        }
    };
    /**
     * The home item navigates up to the parent in the same task; any other item falls back to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }
}
