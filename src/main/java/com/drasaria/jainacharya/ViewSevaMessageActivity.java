/*
 * Shows one stored post, picked by the SEL_INDEX extra, from the local Notification table, and
 * lets the user comment on it, share it or delete it. onCreate binds the views and image options
 * once. Each onResume then reads the row into the m* fields, pushes them into the views, and
 * starts a background fetch of the post's comments. A new comment is posted to the server, and on
 * success the comment list is fetched again. Both network tasks put their parsed replies into the
 * shared jsonObj and products fields and the three comment lists.
 */
package com.drasaria.jainacharya;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewSevaMessageActivity extends BaseActivity{
   
    TextView txtDesc,txtHead,txtDate,txtPostBy,txtTitle;
    ImageView imgPost;
    String mTitle,mDesc,mImagePath,mDate,mPostBy;
   
    LinearLayout linLayButtons;
    Button btnComment, btnShare,btnDelete;
    ListView lstComments;
    DisplayImageOptions options;
    Dialog mDialog;
    ProgressDialog dialog;
    /**
     * names, comments and dates are parallel lists, so index i in each belongs to the same
     * comment; fillUpList clears and refills all three together.
     */
    ArrayList<String> names = new ArrayList<String>();
    ArrayList<String> comments = new ArrayList<String>();
    ArrayList<String> dates = new ArrayList<String>();
    /**
     * Holds the last parsed server reply from either task; both tasks write it in onPostExecute,
     * which runs on the main thread.
     */
    JSONObject jsonObj;
    /**
     * Used both as s_id for the local row and as blog_id for the server calls; it stays 0 when no
     * extras arrive.
     */
    int selIndex = 0;
    String mError = "";
    /**
     * Must be set before setScreenContent copies it into txtHead, which the order of calls in
     * onCreate ensures.
     */
    String SUBTITLE = "";
    
    JSONArray products = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_seva_message);
        getActionBar().setDisplayHomeAsUpEnabled(true);  
        Bundle b = getIntent().getExtras(); 
        // When extras are present, the TITLE extra must be too, or the equals call below throws.
        if(b != null){
            selIndex = b.getInt("SEL_INDEX");          
            SUBTITLE = b.getString("SUBTITLE");
            String TITLE = b.getString("TITLE");
            if(TITLE.equals("NEWS")){
                getActionBar().setIcon(R.drawable.news);
            }
            getActionBar().setTitle(TITLE);
        }
        // Runs after setContentView, since it looks up views in that layout.
        setScreenContent();
    }
    
    @Override
    protected void onResume(){
        super.onResume();
        // DB read comes first because loadControls reads the m* fields it fills; the comment fetch
        // is asynchronous and completes later.
        getContentFromDB();
        loadControls();
        fillUpList();
    }

   
    /**
     * Copies the post fields into the views and starts the image download only when an image path
     * is stored.
     */
    private void loadControls(){
        txtDate.setText(mDate);
        txtTitle.setText(mTitle);
        txtDesc.setText(mDesc);
        // mPostBy and mImagePath must be non-null here; getContentFromDB reads them from the row,
        // or empties them when there is no row.
        if(!mPostBy.equals("")){
            txtPostBy.setText("Posted By: " + mPostBy);
        }
        if(!mImagePath.equals("")){
            Global.debug("TAG", Global.Seva_Server_DIR + mImagePath);
            final ProgressBar progBar = (ProgressBar) findViewById(R.id.loading);
            // Sets up the shared loader with a default configuration before this display call, so
            // it can be used even if nothing else has set it up.
            BaseActivity.imageLoader.init(ImageLoaderConfiguration.createDefault(getBaseContext()));
            BaseActivity.imageLoader.displayImage((Global.Seva_Server_DIR + mImagePath) ,imgPost,options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            String message = null;
                            // Maps the library's failure type to a toast text; the ic_error
                            // placeholder from options still appears in imgPost.
                            switch (failReason.getType()) {
                                case IO_ERROR:
                                    message = "Input/Output error";
                                    break;
                                case DECODING_ERROR:
                                    message = "Image can't be decoded";
                                    break;
                                case NETWORK_DENIED:
                                    message = "Downloads are denied";
                                    break;
                                case OUT_OF_MEMORY:
                                    message = "Out Of Memory error";
                                    break;
                                case UNKNOWN:
                                    message = "Unknown error";
                                    break;
                            }
                            Toast.makeText(ViewSevaMessageActivity.this, message, Toast.LENGTH_SHORT).show();
                            progBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            progBar.setVisibility(View.GONE);
                        }
                    });
        }
        // Checks the shown text, not mTitle, so a stored row with an empty title also hides share,
        // comment and delete.
        if(txtTitle.getText().toString().equals("")){
            linLayButtons.setVisibility(View.GONE);
        }
    }
    private void getContentFromDB() {
         AppDatabase db = new AppDatabase(getApplicationContext());
         db.open();
         // Only the first matching row is used; columns are read by position, 3 to 7.
         Cursor c = db.fetchAlertWhere(AppDatabase.Notification_table,AppDatabase.Notification_Int,"s_id="+selIndex,"");
         if(c != null){
             if(c.getCount() > 0){
                 c.moveToFirst();
                 mTitle = c.getString(3);
                 mDesc = c.getString(4);
                 mImagePath = c.getString(5);
                 // Column 6 is read as a long and turned into display text by Global.getdate.
                 mDate = Global.getdate(c.getLong(6));
                 // String concatenation turns a null column into the text "null" rather than
                 // leaving a null reference.
                 mPostBy = "" + c.getString(7);

             }else{
                 // On a missing row mError is set and the m* fields are emptied, so the title
                 // shows empty and loadControls hides the action buttons.
                 mError = "Unable to Load Post";
                 mTitle = mDesc = mImagePath = mDate = mPostBy = "";
             }
             c.close();
         }
         // The cursor is closed before the database, and both happen whether or not a row was
         // found.
         db.close();
    }
    private void setScreenContent() {
         txtDate = (TextView) findViewById(R.id.txt_post_date);  
         txtDesc = (TextView) findViewById(R.id.txt_post_text); 
         txtHead = (TextView) findViewById(R.id.txt_desc_head); 
         txtTitle = (TextView) findViewById(R.id.txt_post_title); 
         txtPostBy = (TextView) findViewById(R.id.txt_post_by); 
         lstComments = (ListView) findViewById(R.id.lstComments); 
         linLayButtons = (LinearLayout) findViewById(R.id.lin_lay_buttons);
         btnShare = (Button) findViewById(R.id.btn_share); 
         btnComment = (Button) findViewById(R.id.btn_comment);
         
         btnDelete = (Button) findViewById(R.id.btn_delete);
         imgPost = (ImageView) findViewById(R.id.img_post); 
         
         // All three buttons share one listener, which tells them apart by view identity.
         btnShare.setOnClickListener(clickListener);
         btnComment.setOnClickListener(clickListener);
         btnDelete.setOnClickListener(clickListener);
         txtHead.setText(SUBTITLE);
         
         // RGB_565 uses two bytes per pixel instead of four for ARGB_8888, and
         // FadeInBitmapDisplayer fades the image in over 300 ms.
         options = new DisplayImageOptions.Builder()
         .showImageForEmptyUri(R.drawable.ic_empty)
         .showImageOnFail(R.drawable.ic_error)
         .resetViewBeforeLoading(true)
         .cacheOnDisc(true)
         .imageScaleType(ImageScaleType.EXACTLY)
         .bitmapConfig(Bitmap.Config.RGB_565)
         .considerExifParams(true)
         .displayer(new FadeInBitmapDisplayer(300))
         .build();
    }
    
    /**
     * Delete asks for confirmation first; share and comment act at once.
     */
    View.OnClickListener clickListener = new View.OnClickListener(){
        public void onClick(View v) {
            if(v == btnDelete){
                showDeleteAlert();
            }else if(v == btnShare){
                performShare();
            }else if(v == btnComment){
                showCommentDialog();
            }
        }
            // Only the Delete button continues; Cancel has no listener, so it just closes the
            // alert.
            private void showDeleteAlert() {
                AlertDialog.Builder ab =  new AlertDialog.Builder(ViewSevaMessageActivity.this);
                ab.setTitle("Delete Alert");
                ab.setMessage("Are you sure to Delete the post?");
                ab.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        performDelete();
                    }
                    // Removes only the local row with s_id equal to selIndex; the server is not
                    // called. On success the activity finishes, and on any exception the trace is
                    // printed and the screen stays open.
                    private void performDelete() {
                       try {
                            AppDatabase db = new AppDatabase(getApplicationContext());
                            db.open();
                            db.deleteAlert(AppDatabase.Notification_table,AppDatabase.Notification_Int,"s_id="+selIndex);
                            db.close();
                            finish();
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                    }
                });
                ab.setNegativeButton("Cancel", null);
                ab.create();
                ab.show();
            }
   };
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {              
                  NavUtils.navigateUpFromSameTask(this);
                  return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected void showCommentDialog() {
            mDialog =  new Dialog(this);
            // requestFeature has to be called before setContentView on the same window, or Android
            // throws.
            mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            mDialog.setCancelable(true);
            mDialog.setContentView(R.layout.dialog_add_comment);
            // The dialog is made full width and only as tall as its content.
            mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mDialog.show();
           
            Window win = mDialog.getWindow();
            // The views are looked up through the dialog's window, since they belong to the dialog
            // layout and not to the activity's.
            Button btnOk = (Button) win.findViewById(R.id.btn_ok);
            final EditText edtComment = (EditText) win.findViewById(R.id.edt_comment); 
            
            btnOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // The text is trimmed, so whitespace-only input counts as empty; it gets an
                    // inline error and the dialog stays open.
                    String new_comment = edtComment.getText().toString().trim();
                    if(new_comment.equals("")){
                        edtComment.setError("Add your comment");
                    }else{
                        uploadData(new_comment);
                        // The dialog closes at once; the outcome is reported later by the upload
                        // task.
                        mDialog.dismiss();
                    }
                    
                }
            });
        
    }
   /**
    * Posts the comment text, the user's name and blog_id. The reply goes into the task's own
    * response, as fillUpList's does, so neither reads the other's.
    */
   protected void uploadData(final String comm) {
   
        new AsyncTask<Void, Void, Void>() {
            // Starts empty for every post, so a failed post reads as no reply.
            String response = "";

            @Override
            protected void onPreExecute() {
                // The progress dialog is kept in the shared dialog field so every onPostExecute
                // path can dismiss it.
                dialog = ProgressDialog.show(ViewSevaMessageActivity.this, "", "Comment Progress...", true);
                
           
            }

            @Override
            protected Void doInBackground(Void... params) {
                Map<String, String> param = new HashMap<String, String>();
                param.put("comment", comm);
                // The poster name comes from the pref_ag_name preference and falls back to
                // "Jainacharya" when it is unset.
                param.put("name", Global.getPreferenceString(getApplicationContext(),"pref_ag_name","Jainacharya"));
                param.put("blog_id", selIndex+"");
                try {
                    // If an IOException occurs, response stays "".
                    response = Controller.post(Global.AddComment_Url, param);
                } catch (IOException e) {
                    e.printStackTrace();
                }
               
                Global.debug("ViewSevaMessageActivity", "respose " + response);

                return null;
            }

            @Override
            protected void onPostExecute(Void res) {
                
                // There are three outcomes: success 1 clears the lists and refetches; any other
                // success value shows the server's msg text; an empty reply shows a connection
                // message. A JSONException is only printed.
                if(!response.equals("")) {
                    try {
                       
                        jsonObj = new JSONObject(response);
                        
                        if(jsonObj.getInt("success") == 1) {
                           
                                // The reply's data array is stored, but the lists are rebuilt from
                                // the fresh fetch started by fillUpList, not from this array.
                                products = jsonObj.getJSONArray("data");
                                names.removeAll(names);
                                comments.removeAll(comments);
                                dates.removeAll(dates);
                                dialog.dismiss();
                                // reload the comment list from the server
                                fillUpList();
                            
                           
                        }else{
                            showDialogs("Add Comment", "" + jsonObj.getString("msg"), R.drawable.warning);     
                            if(dialog != null){
                                dialog.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    showDialogs("Books Update", "Unknown Error, Please Check Internet Connection!.", R.drawable.warning);
                    if(dialog != null){
                        dialog.dismiss();
                    }
                }
                // Runs on every path, including after a JSONException, so the spinner always
                // closes; a repeated dismiss changes nothing.
                if(dialog != null){
                    dialog.dismiss();
                }
            }
        }.execute();
   }
   /**
    * Fetches the post's comments by blog_id with no progress UI; it is called from onResume and
    * after each successful post.
    */
   protected void fillUpList() {
       
       
       new AsyncTask<Void, Void, Void>() {
           // This fetch's own reply, so a comment post running close by cannot overwrite it.
           String response = "";

           @Override
           protected void onPreExecute() {
               
               
          
           }

           @Override
           protected Void doInBackground(Void... params) {
               Map<String, String> param = new HashMap<String, String>();
              
               param.put("blog_id", selIndex+"");
               try {
                   response = Controller.post(Global.GetComment_Url, param);
               } catch (IOException e) {
                   e.printStackTrace();
               }
              
               Global.debug("ViewSevaMessageActivity", "respose " + response);

               return null;
           }

           @Override
           protected void onPostExecute(Void res) {
               
               // An empty reply, or a success value other than 1, leaves the lists and the list
               // view as they were.
               if(!response.equals("")) {
                   try {
                      
                       jsonObj = new JSONObject(response);
                       
                       if(jsonObj.getInt("success") == 1) {
                          
                               products = jsonObj.getJSONArray("data");
                               names.removeAll(names);
                               comments.removeAll(comments);
                               dates.removeAll(dates);
                               // Each data item must have name, comment and date; a missing key
                               // throws midway, leaving the lists partly filled and the adapter
                               // not replaced.
                               for (int i = 0; i < products.length(); i++) {
                                   JSONObject c = products.getJSONObject(i);
                                   names.add(c.getString("name"));
                                   comments.add(c.getString("comment"));
                                   dates.add(c.getString("date"));
                                   
                                     
                               }
                               // A new adapter is set only when there is at least one comment, so
                               // with zero comments any earlier adapter stays in place.
                               if(names.size() > 0){
                                   CommentAdapter adapter = new CommentAdapter(getApplicationContext(), names, comments, dates);
                                   lstComments.setAdapter(adapter);
                               }
                                 
                           
                          
                       }
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
               }
             
           }
       }.execute();
     }
    
    /**
     * Wraps ErrorDialog with a close listener that only logs; the parameters shadow the fields of
     * the same names.
     */
    protected void showDialogs(String mTitle, String mMsg, int resId) {
        ErrorDialog.show(ViewSevaMessageActivity.this, mTitle, mMsg, resId, new ErrorDialog.OnCloseListener() {
            public void OnClose() {
                Log.i("DialogsDemo", "Error dialog has been closed!");
            }
        });
    }
    protected void performShare() {
          Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
          shareIntent.setType("text/plain");
          // For title "A", description "B" and poster "C", the text is "A", a blank line, "B",
          // then a tab and " Posted By: C".
          shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, mTitle + "\n\n" + mDesc + "\n"+ "\t Posted By: " + mPostBy);
          startActivity(Intent.createChooser(shareIntent, "Share image using"));
    }
    
    
     
}
