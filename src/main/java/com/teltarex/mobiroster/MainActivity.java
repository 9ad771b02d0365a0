/*
 * Hosts the navigation drawer and swaps the screen fragment in the container when a drawer item is
 * picked. The drawer position becomes a screen id through the list for the signed-in employee's
 * role. getFragment() builds that screen and sets mTitle. The fragment is kept in
 * Commons.gotoFragment so onBackPressed() can close its overlay. With no overlay and an empty back
 * stack, Back needs two presses to exit.
 */
package com.teltarex.mobiroster;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.teltarex.data.Employee;
import com.teltarex.generic.Commons;

public class MainActivity extends ActionBarActivity
		implements FragmentNavigationDrawer.NavigationDrawerCallbacks {

	/**
	 * Screens offered per role, indexed by drawer position: position 3 opens PAYSLIPS for an
	 * admin, REPORTS for a manager and WALL for staff.
	 */
	int[] adminScreens = { PROFILE, STAFF_LIST, ROSTERS, PAYSLIPS, REPORTS, WALL, ABOUT };
	int[] managerScreens = { PROFILE, STAFF_LIST, ROSTERS, REPORTS, WALL, ABOUT };
	int[] staffScreens = { PROFILE, STAFF_LIST, ROSTERS, WALL, ABOUT };
	
	private static final String TAG = "Main Activity";
	
	/**
	 * Static, so it outlives a single instance. The first back press sets it, and a posted
	 * Runnable clears it 2500 ms later.
	 */
	private static boolean doubleBackToExitPressedOnce = false;
	// Fragment managing the behaviors, interactions and presentation of the navigation drawer.
	private FragmentNavigationDrawer mNavigationDrawerFragment;

	// Title of the current screen, set in getFragment() and applied in onSectionAttached().
	private CharSequence mTitle = "";
	
	/**
	 * Screen ids used as values in the role arrays and as switch cases in getFragment(); each is
	 * also passed to the chosen fragment's newInstance().
	 */
	private static final int PROFILE = 1;
	private static final int STAFF_LIST = 2;
	private static final int ROSTERS = 3;
	private static final int PAYSLIPS = 4;
	private static final int REPORTS = 5;
	private static final int WALL = 6;
	private static final int ABOUT = 7;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mNavigationDrawerFragment = (FragmentNavigationDrawer) getFragmentManager().findFragmentById(R.id.navigation_drawer);

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// The drawer position is mapped to a screen id through the role's screen list
		Log.d(TAG, "Navigation item selected: " + position);
		FragmentManager fragmentManager = getFragmentManager();

		// Roles are checked admin, then manager, then staff, so the first role that matches picks
		// the screen list.
		if(Employee.self.isAdmin()) {
			Commons.gotoFragment = getFragment(adminScreens[position]);}
		
		else if(Employee.self.isManager()) { 
			Commons.gotoFragment = getFragment(managerScreens[position]);}
		
		else if(Employee.self.isStaff()) {
			Commons.gotoFragment = getFragment(staffScreens[position]);}
		
		// getFragment() returns null for an id outside PROFILE to ABOUT, and then nothing is
		// replaced. The title is set before the fragment is swapped in.
		if(Commons.gotoFragment != null) {
			onSectionAttached(position);
			fragmentManager.beginTransaction().replace(R.id.container, Commons.gotoFragment).commit();
			restoreActionBar();
		}
	}

	/**
	 * Builds the fragment for a screen id and sets mTitle as a side effect; PROFILE sets it to
	 * null.
	 */
	private Fragment getFragment(int screenId){ 

		Fragment fragment = null;
		switch (screenId){
		case PROFILE: mTitle = null;
			fragment = FragmentMyProfile.newInstance(screenId);
			break;

		case STAFF_LIST: mTitle = "People";
			fragment = FragmentStaff.newInstance(screenId);
			break;

		case ROSTERS:	mTitle = "Rosters";
			fragment = FragmentRosters.newInstance(screenId);
			break;

		case PAYSLIPS:	mTitle = "Payslips";
			fragment = FragmentPayslips.newInstance(screenId);
			break;

		case REPORTS: mTitle = "Reports";
			fragment = FragmentReports.newInstance(screenId);
			break;

		case WALL: mTitle = "Wall";
			fragment = FragmentWall.newInstance(screenId);
			break;
			
		case ABOUT: mTitle = "About";
			fragment = FragmentAbout.newInstance(screenId);
			break;
		}
		return fragment;
	}

	/**
	 * Applies mTitle as the activity title; the number is only logged.
	 */
	public void onSectionAttached(int number) {
		Log.d(TAG, "Section attached: " + number);		
		setTitle(mTitle);
	}

	/**
	 * Puts the action bar in standard navigation mode with the title shown, after each screen
	 * change.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
	}

	@Override
	public void onBackPressed()
	{
		// Each cast is tried in turn. The one matching gotoFragment's type hides its overlay, and
		// the others throw ClassCastException, which is ignored.
		if(Commons.isOverlayOn){ // when back button pressed and dialog is present
			try{
				((FragmentRosters)Commons.gotoFragment).hideOverlayDialog();				
			}
			catch(ClassCastException e){}
			try{
				((FragmentPayslips)Commons.gotoFragment).hideOverlayDialog();				
			}
			catch(ClassCastException e){}
			try{
				((FragmentReports)Commons.gotoFragment).hideOverlayDialog();				
			}
			catch(ClassCastException e){}
		}
		else{              // when back button pressed without dialog
			// With back-stack entries this branch does nothing. With none, the first press shows a
			// toast, and a second press within 2500 ms exits through the default handling.
			if(getFragmentManager().getBackStackEntryCount () == 0)
			{
				if (doubleBackToExitPressedOnce) {
					super.onBackPressed();
				}
				else {
					this.doubleBackToExitPressedOnce = true;
					Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							doubleBackToExitPressedOnce=false;                       
						}
					}, 2500);
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Resets shared static state when the activity is destroyed: the drawer selection goes
		// back to position 0 and the cached staff list is cleared.
		FragmentNavigationDrawer.mCurrentSelectedPosition = 0;
		FragmentStaff.employees = null;
		super.onDestroy();
	}
}
