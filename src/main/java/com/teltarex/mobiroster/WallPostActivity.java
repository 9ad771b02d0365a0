/*
 * Shows one wall post, picked by its index in FragmentWall's data. The poster's badge, name and
 * time sit in a custom action bar, followed by the message and its comments grouped by consecutive
 * author. onCreate wires the views and then calls onWallCommentSent(false), which posts to the
 * main looper to clear the input and rebuild the comment list through loadComments. The send
 * button passes the text and the static parentId to AsyncTasks.asyncSendWallComment. The static
 * context, isActive and parentId fields expose this screen's state to other code: context is
 * cleared in onDestroy, and isActive follows onStart/onStop.
 */
package com.teltarex.mobiroster;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltarex.data.DataWall;
import com.teltarex.data.Employee;
import com.teltarex.generic.AsyncTasks;
import com.teltarex.generic.Commons;
import com.teltarex.helper.DateTimeHelper;
import com.teltarex.helper.ImageHelper;
import com.teltarex.interfaces.onNewWallComment;

public class WallPostActivity extends ActionBarActivity implements onNewWallComment{
	
	protected static final String TAG = "WallPost";
	Intent intent;
	/**
	 * Index of the shown post in FragmentWall's data, taken from the "position" extra with -1 when
	 * the extra is absent; loadComments replaces it with 0 for new comments.
	 */
	int position;
	ImageView imgContactBadge;
	TextView txtNameMain, txtTimeMain, txtMessageMain;
	EditText txtComment;
	LinearLayout listWallComments;
	ScrollView listCommentsParent;
	
	
	/**
	 * Id of the signed-in employee; each comment's author is compared with it to choose the self
	 * or other layouts.
	 */
	private static String empid;	
	/**
	 * Set in onCreate and nulled in onDestroy; the inflaters, typefaces and the send call all read
	 * it.
	 */
	public static Context context = null;
	/**
	 * True only between onStart and onStop.
	 */
	public static boolean isActive = false;
	/**
	 * Id of the displayed post, set in onCreate before the send button is wired, and sent as the
	 * parent of each new comment.
	 */
	public static String parentId = null;
	/**
	 * Kept in a field so the Dismiss button's listener can close the same dialog instance it
	 * belongs to.
	 */
	AlertDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsfeed_template);
		context = this;
		empid = Employee.self.getEmpid();
		
		ActionBar ab = getActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowCustomEnabled(true);

		
		//Importing control links
		intent = getIntent();
		position = intent.getIntExtra("position", -1);
		
		txtMessageMain = (TextView) findViewById(R.id.lblMessage);
		txtComment = (EditText) findViewById(R.id.txtComment);
		Button btnSend = (Button) findViewById(R.id.btnSend);
		listWallComments = (LinearLayout) findViewById(R.id.layoutComments);
		listCommentsParent = (ScrollView) findViewById(R.id.scrollParent);
		
		//////////////Custom Action Bar////////////////////
				//Importing action bar layout inflater to display as header
				LayoutInflater tempInflater = LayoutInflater.from(WallPostActivity.context);
				View actionBarView = tempInflater.inflate(R.layout.custom_actionbar_wall, null);
				
				//importing objects within the layout
				imgContactBadge = (ImageView) actionBarView.findViewById(R.id.imgContactBadge);
				txtNameMain = (TextView) actionBarView.findViewById(R.id.lblName);
				txtTimeMain = (TextView) actionBarView.findViewById(R.id.lblTime);
				
				//Global assignment
				final DataWall wall = FragmentWall.getWallData(position);
				// Stored statically so the send listener and other classes can address the post
				// currently on screen.
				parentId = wall.getId();
				//Setting user image
				Employee emp = null;
				Bitmap b = null;
				emp = FragmentStaff.employees.getStaffById(wall.getEmpid());
				if(emp != null) b = emp.getContact_image();
				
				if(b != null) imgContactBadge.setImageBitmap(b);
				else imgContactBadge.setImageBitmap(ImageHelper.getRoundedCornerBitmap(BitmapFactory.decodeResource(WallPostActivity.context.getResources(), R.drawable.default_image), 500));
				
				//Setting Employee Name
				String empName = "MobiRoster User";
				if(emp != null) empName = emp.getName();
				txtNameMain.setText(empName);
				
				//Setting the time
				txtTimeMain.setText(DateTimeHelper.get12HourTime(wall.getTime(), true));
				
				//Set actionbar onClick
				actionBarView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();								
					}
				});
				
				//Setting the layout to the actionbar
				ab.setCustomView(actionBarView);
				
		////////////////////////Main Message/////////////////////////////
				txtMessageMain.setTypeface(Commons.getTypefaceRegular(context));
				// Messages longer than 100 characters are cut: a 150-character message shows its
				// first 100 characters plus " ...", and tapping it opens a dialog with the full
				// text.
				if(wall.getMessage().length() > 100) {
					txtMessageMain.setText(wall.getMessage().substring(0, 100) + " ...");
					txtMessageMain.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							AlertDialog.Builder alert = new AlertDialog.Builder(WallPostActivity.context);
							
							LayoutInflater factory = LayoutInflater.from(WallPostActivity.context);
						    final View textEntryView = factory.inflate(R.layout.dialog_simple_text, null);
						    TextView txtMsg = (TextView) textEntryView.findViewById(R.id.textItem);
						    txtMsg.setText(wall.getMessage());
						    txtMsg.setTypeface(Commons.getTypefaceLight(context));
						    alert.setView(textEntryView);
				    		
							alert.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									WallPostActivity.this.dialog.dismiss();
								}
							});
							
							WallPostActivity.this.dialog = alert.create();
							//Showing the dialog
							WallPostActivity.this.dialog.show();
						}
					});
				}
				else {
					txtMessageMain.setText(wall.getMessage());
				}
				System.out.println(wall.getMessage());
				
		
		//////////////////////List of comments////////////////////////////
		onWallCommentSent(false);
		
		//////////////////////SEND message////////////////////////////////
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String msg = txtComment.getText().toString().trim();
				// Blank or whitespace-only input is ignored; the field is not cleared here,
				// because clearing happens in onWallCommentSent.
				if(!msg.equals("")) {
					AsyncTasks.asyncSendWallComment(context, msg, parentId);
					Log.d(TAG,"Comment posted");
				}
			}
		});
		
		
		// Fires on both gaining and losing focus, so either one scrolls the comments to the
		// bottom.
		txtComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG,"Scrolled");
				scrollToBottom();	
			}
		});
	}
	
	/**
	 * Rebuilds the comment list from scratch. Consecutive comments by the same author share one
	 * header view (name and badge), and each comment becomes its own message stub. For authors A,
	 * A, B this yields two headers: A's holds two messages, B's holds one. With isNewComment true,
	 * it reads the post at index 0 instead of the original position.
	 */
	private void loadComments(boolean isNewComment) {
		if(isNewComment)
			position = 0;
		final DataWall wall = FragmentWall.getWallData(position);
		LayoutInflater inflater = LayoutInflater.from(WallPostActivity.context);
		View view;
		
		if(wall.getComments() != null) {
			Employee tempEmp = null;
			// Sentinel value only; the i == 0 check already forces a header for the first comment.
			String prevEmpid = "-1";
			Bitmap b = null;
			LinearLayout listMessages = null;
			
			//FIRST REMOVE ALL ITEMS
			listWallComments.removeAllViews();
			
			
			for(int i=0; i < wall.getComments().size(); i++) {
				int layout;
				view = null;
				tempEmp = FragmentStaff.employees.getStaffById(wall.getComments().get(i).getEmpid());
				b = null;
				
				//Employee is different
				if(i == 0 || !(prevEmpid.equals(wall.getComments().get(i).getEmpid())) ) {
					
					//Itentify self or other
					if(wall.getComments().get(i).getEmpid().equals(empid))
						layout = R.layout.newsfeed_comments_template_self;
					else layout = R.layout.newsfeed_comments_template;
					
					view = inflater.inflate(layout, null, false);
					
					//importing objects within the layout
					TextView txtName = (TextView) view.findViewById(R.id.lblName);
					// Reassigns the shared field to this header's badge.
					imgContactBadge = (ImageView) view.findViewById(R.id.imgContactBadge);
					listMessages = (LinearLayout) view.findViewById(R.id.list_Messages);
					
					//Setting user image
					if(tempEmp != null) b = tempEmp.getContact_image();
					
					// Comment badges are rounded with radius 160, whether they come from the
					// contact image or the default drawable.
					if(b != null) imgContactBadge.setImageBitmap(ImageHelper.getRoundedCornerBitmap(b, 160));
					else imgContactBadge.setImageBitmap(ImageHelper.getRoundedCornerBitmap(BitmapFactory.decodeResource(WallPostActivity.context.getResources(), R.drawable.default_image), 160));
					
					//Setting Employee Name
					String tempName = "MobiRoster User";
					if(tempEmp != null) tempName = tempEmp.getName();
					txtName.setText(tempName);
				}
				
				//Self or other
				if(wall.getComments().get(i).getEmpid().equals(empid))
					layout = R.layout.message_self;
				else layout = R.layout.message_others;
				
				View tempStub = inflater.inflate(layout, null, false);
				TextView txtTime = (TextView) tempStub.findViewById(R.id.lblTime);
				TextView txtMessage = (TextView) tempStub.findViewById(R.id.lblMessage);
				txtMessage.setTypeface(Commons.getTypefaceLight(context));
				
				txtTime.setText(DateTimeHelper.get12HourTime(wall.getComments().get(i).getTime(), true));
				txtMessage.setText(wall.getComments().get(i).getMessage());
				
				// listMessages belongs to the latest header, so a same-author comment is appended
				// to a group created in an earlier iteration.
				listMessages.addView(tempStub);
				prevEmpid = wall.getComments().get(i).getEmpid();
				
				// view is non-null only when a header was inflated in this iteration, so each
				// group is added to the list exactly once.
				if(view != null)
					listWallComments.addView(view);
			}			
		}
		
		// Runs even when the post has no comments, so the view still lands at the bottom.
		scrollToBottom();
	}
	
	/**
	 * Posting the scroll defers it until the ScrollView has laid out newly added children;
	 * scrolling immediately could stop short of them.
	 */
	private void scrollToBottom() {
		listCommentsParent.post(new Runnable() {
		    @Override
		    public void run() {
		    	listCommentsParent.fullScroll(ScrollView.FOCUS_DOWN);
		    }
		});
	}	



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so the destroyed activity is no longer reachable through it.
		context = null;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch(id) {
		// The home/up button closes the screen, as tapping the custom action bar view does.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onWallCommentSent(final boolean isNewComment) {
		// Bound to the main looper so this callback may be invoked from any thread, while the view
		// updates in run still execute on the UI thread.
		Handler refresh = new Handler(Looper.getMainLooper());
		refresh.post(new Runnable() {
			
			@Override
			public void run() {
				// Clears the sent text and refocuses the input; the focus listener then scrolls to
				// the bottom.
				txtComment.setText("");
				txtComment.requestFocus();
				loadComments(isNewComment);
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Lets other code check whether this screen is visible before calling into it.
		isActive = true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		isActive = false;
	}
}
