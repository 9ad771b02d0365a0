/*
 * Shows the company wall: posts with their comments, and an empty-state layout when there are
 * none. onCreateView draws the cached wall or starts the fetches. When the staff list is missing,
 * it loads that first under a progress dialog. onWallFetched parses the reply into the static
 * dataWall list. New posts and comments, whether sent by this user or received from others, go
 * through addNewsfeedComment, which moves the touched post to the top. Every change ends in
 * refreshWall, which rebuilds the adapter on the main thread. Other screens read posts by position
 * through getWallData and getWallpostId.
 */
package com.teltarex.mobiroster;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;

import com.teltarex.adapters.WallAdapter;
import com.teltarex.data.DataWall;
import com.teltarex.data.Employee;
import com.teltarex.dialogs.DialogNewWallPost;
import com.teltarex.generic.AnimatedLinearLayout;
import com.teltarex.generic.AsyncTasks;
import com.teltarex.generic.Commons;
import com.teltarex.interfaces.WallCallbacks;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentWall extends Fragment implements WallCallbacks {

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	protected static final String TAG = "FragmentStaff";
	protected static FragmentWall fragment = null;
	/**
	 * These static fields are shared with the static accessors and outlive a single view of the
	 * fragment.
	 */
	private static ListView listWallData = null;
	private static WallAdapter wallAdapter = null;
	private static List<DataWall> dataWall = null;
	private AnimatedLinearLayout layoutNull;
	private Animation animFadeIn, animFadeOut;
	SharedPreferences pref = null;
	Context context = null;
	View rootView = null;

	/**
	 * Returns the shared instance of this fragment, creating it for the given
	 * section number if needed.
	 */
	public static FragmentWall newInstance(int sectionNumber) {

		// Only the first call creates the fragment; later calls return it with the section number
		// it was first given.
		if(fragment == null){
			
			fragment = new FragmentWall();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
		}
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_newsfeed, container,
				false);
		pref = Commons.getSharedPreferences(rootView.getContext());
		context = rootView.getContext();
		animFadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		animFadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
		
		listWallData = (ListView) rootView.findViewById(R.id.listWall);
		layoutNull = (AnimatedLinearLayout) rootView.findViewById(R.id.layoutNull);
		layoutNull.setInAnimation(animFadeIn);
		layoutNull.setOutAnimation(animFadeOut);
		
		Button btnShowLayoutMain = (Button) layoutNull.findViewById(R.id.btnShowLayoutMain);
		btnShowLayoutMain.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				new DialogNewWallPost(context, Commons.gotoFragment).show(getFragmentManager(), "");
			}
			
		});
		
		// The empty-state layout shows until refreshWall finds posts.
		listWallData.setVisibility(View.GONE);
		layoutNull.setVisibility(View.VISIBLE);
		
		setHasOptionsMenu(true);
		
		// Without staff data, it fetches staff, and the wall if none is cached, under a progress
		// dialog. With staff data, it fetches the wall only when no adapter exists, and otherwise
		// redraws the kept posts.
		if(!FragmentStaff.staffDataFetched())
		{
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					dialog = ProgressDialog.show(context, "", "Loading...", true);
					// Started on the UI thread under this dialog. The serial executor runs them
					// before this task's doInBackground, so onPostExecute follows their replies.
					AsyncTasks.asyncFetchStaffList(context,false);
					if(wallAdapter == null)					
						AsyncTasks.asyncFetchWallposts(context,false);
				}

				ProgressDialog dialog;

				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// A wall kept from before shows again once the staff list, its names, is in.
					if(wallAdapter != null)
					{
						refreshWall(context);
					}
					dialog.dismiss();
				}
			}.execute(null, null, null);
		}
		else{
			if(wallAdapter == null)
			{
				AsyncTasks.asyncFetchWallposts(context,true);
			}
			else
			{
				refreshWall(context);
			}

		}
		
		return rootView;
	}

	/**
	 * Position is an index into dataWall in its current order, which changes as posts move to the
	 * top.
	 */
	public static String getWallpostId(int position){
		
		return dataWall.get(position).getId();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.newsfeed, menu);
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean returnFlag = true;
		
		if (item.getItemId() == R.id.action_refresh_newsfeed){
			AsyncTasks.asyncFetchWallposts(context,true);
		}
		else if (item.getItemId() == R.id.action_new_message){
			new DialogNewWallPost(context, Commons.gotoFragment).show(getFragmentManager(), "");
		}
		else returnFlag = super.onOptionsItemSelected(item);
		
		return returnFlag;
	}

	@Override
	public void onWallPostDialogDismiss(String comment) {
		// A parent id of "-1" marks a new top-level post rather than a reply; addNewsfeedComment
		// tests for that value.
		AsyncTasks.asyncSendWallComment(context, comment, "-1");
	}

	/**
	 * Replaces dataWall with the "newsfeed" array. Each post carries a "comments" array, and both
	 * posts and comments use the id, message, time and empid fields.
	 */
	@Override
	public void onWallFetched(JSONObject response) {
		
		JSONObject parent_node,child_node;
		JSONArray newsfeed;
		List<DataWall> comments;
		try {
			newsfeed = response.getJSONArray("newsfeed");
			dataWall = new ArrayList<DataWall>();
			
			for (int i = 0; i < newsfeed.length(); i++) {
				parent_node = newsfeed.getJSONObject(i);
				comments = new ArrayList<DataWall>();
				
				for (int j = 0; j < parent_node.getJSONArray("comments").length(); j++) {
					child_node = parent_node.getJSONArray("comments").getJSONObject(j);
					comments.add(new DataWall(
						      child_node.getString("id"),
							  child_node.getString("message"),
							  child_node.getString("time"),
							  child_node.getString("empid")));
				}
				
				dataWall.add(new DataWall(
					      parent_node.getString("id"),
						  parent_node.getString("message"),
						  parent_node.getString("time"),
						  parent_node.getString("empid"),
						  comments));
			}
			refreshWall(context);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Moves the post with this id to index 0. For example, ids [a, b, c] with c moved become [c,
	 * a, b]. A post already first is left alone.
	 */
	private void moveNodeToTop(String parentNodeId){
		
		for(int i=0;i<dataWall.size();i++){

			if(parentNodeId.equals(dataWall.get(i).getId())){
				if(i==0){
					return;
				}
				else{
					DataWall tempNode = dataWall.get(i);
					dataWall.remove(i);
					dataWall.add(0, tempNode);
				}
			}
		}
	}
	
	private void refreshWall(final Context context){

		// Posting to the main looper keeps the view changes on the UI thread, whatever thread the
		// caller is on.
		Handler refresh = new Handler(Looper.getMainLooper());
		refresh.post(new Runnable() {

			public void run()
			{
				wallAdapter = new WallAdapter(context,
						dataWall);
				// An empty list shows the empty-state layout and never attaches the new adapter.
				if(dataWall.isEmpty()){
					
					layoutNull.setVisibility(View.VISIBLE);
					listWallData.setVisibility(View.GONE);
				}
				else{
					
					layoutNull.setVisibility(View.GONE);
					listWallData.setVisibility(View.VISIBLE);
					wallAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					wallAdapter.setNotifyOnChange(true);
					wallAdapter.notifyDataSetChanged();
					if (listWallData != null) {
						listWallData.setAdapter(wallAdapter);
					}
				}
				
			}});
		
	}
	
	private void addNewsfeedComment(String parentId, DataWall comment)
	{
		if(dataWall!=null)
		{
			// "-1" appends a new post and moves it to the top. Any other value adds the comment to
			// the post with that id and moves that post up. If no post has the id, the list is
			// unchanged apart from the redraw.
			if(parentId.equals("-1"))
			{
				dataWall.add(comment);
				moveNodeToTop(comment.getId());
			}
			else
			{
				for(int i=0;i<dataWall.size();i++){
					
					if(dataWall.get(i).getId().equals(parentId))
					{
						dataWall.get(i).addComment(comment);
						moveNodeToTop(dataWall.get(i).getId());
					}
				}
			}
			
			refreshWall(context);
		}
	}
	
	@Override
	public void onWallCommentSent(JSONObject response, String comment, String parentId) {
		
		try {
			
			if(response.getString("status").equals("success"))
			{
				// The local entry takes its id and time from the server reply and its author from
				// the signed-in user, then WallPostActivity is told if it is showing.
				addNewsfeedComment(parentId, new DataWall(response.getString("id") , comment, response.getString("time"), Employee.self.getEmpid()));
				if((WallPostActivity.isActive))
				{
					((WallPostActivity)WallPostActivity.context).onWallCommentSent(true);
				}				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public static DataWall getWallData(int position){
		
		return dataWall.get(position);
	}
	
	@Override
	public void onWallCommentReceived(JSONObject commentBlock) {

		try {

			if (commentBlock.getString("status").equals("success")) {
				// A comment from another employee follows the same path, with the author in
				// "byEmpid" and the target post in "parentId".
				addNewsfeedComment(commentBlock.getString("parentId"),
						new DataWall(commentBlock.getString("id"),
								commentBlock.getString("message"),
								commentBlock.getString("time"),
								commentBlock.getString("byEmpid")));

				if (WallPostActivity.isActive) {
					((WallPostActivity) WallPostActivity.context)
							.onWallCommentSent(true);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
