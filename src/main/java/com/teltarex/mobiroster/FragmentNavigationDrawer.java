/*
 * Builds the drawer's rows from the signed-in user's role and reports each tapped row to the host
 * activity through NavigationDrawerCallbacks. The host must implement that interface, and it must
 * call setUp with its drawer layout before the home button can toggle the drawer; without setUp, a
 * selection still reaches the host but no drawer is closed. A static position keeps the last
 * chosen row across instances, and a static reference to the live fragment lets
 * refreshNavigationDrawer redraw the list.
 */
package com.teltarex.mobiroster;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltarex.adapters.NavigationDrawerAdapter;
import com.teltarex.data.Employee;
import com.teltarex.data.ImageTextOption;

import java.util.ArrayList;

/**
 * The navigation drawer: row 0 is the signed-in user's profile, the later rows the screens of
 * the user's role in the order of MainActivity's screen arrays. Its options menu holds Settings.
 */
public class FragmentNavigationDrawer extends Fragment {

	/**
	 * Receives the tapped row index, with the profile row as 0 and the later rows shifted by the
	 * role-dependent entries.
	 */
	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	// The row selected when the drawer starts; SplashActivity sets it to open the Wall.
	public static int mCurrentSelectedPosition = 0;

	// The live drawer, redrawn by refreshNavigationDrawer().
	private static FragmentNavigationDrawer instance;

	private static final int MENU_SETTINGS = 1;

	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;
	private ListView mDrawerListView;
	private NavigationDrawerAdapter mAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails with ClassCastException at attach time if the host does not implement the
		// callbacks.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the Settings item would not be added and the home button would not reach
		// onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = new ListView(getActivity());
		mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mDrawerListView.setBackgroundColor(Color.WHITE);
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		mAdapter = new NavigationDrawerAdapter(getActivity(), getOptions());
		mDrawerListView.setAdapter(mAdapter);
		// Set only after the adapter exists, so refreshNavigationDrawer always finds a usable
		// adapter here.
		instance = this;
		return mDrawerListView;
	}

	/**
	 * Index 0 stands for the profile row, which the adapter draws itself.
	 */
	private ArrayList<ImageTextOption> getOptions() {
		ArrayList<ImageTextOption> options = new ArrayList<ImageTextOption>();
		options.add(new ImageTextOption(null, "Profile"));
		options.add(option(android.R.drawable.ic_menu_myplaces, "People"));
		options.add(option(android.R.drawable.ic_menu_my_calendar, "Rosters"));
		// Row numbers depend on role: an admin gets Profile, People, Rosters, Payslips, Reports,
		// Wall, About, with Reports at 4; a manager has no Payslips, so Reports is 3; anyone else
		// has neither, so Wall is 3.
		if (Employee.self.isAdmin())
			options.add(option(android.R.drawable.ic_menu_agenda, "Payslips"));
		if (Employee.self.isAdmin() || Employee.self.isManager())
			options.add(option(android.R.drawable.ic_menu_sort_by_size, "Reports"));
		options.add(option(android.R.drawable.ic_menu_edit, "Wall"));
		options.add(option(android.R.drawable.ic_menu_info_details, "About"));
		return options;
	}

	private ImageTextOption option(int icon, String title) {
		Drawable drawable = getResources().getDrawable(icon);
		return new ImageTextOption(drawable, title);
	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Replays the remembered row so the host shows its screen without a tap.
		selectItem(mCurrentSelectedPosition);
	}

	private void selectItem(int position) {
		// Stored before the host is told, so a later drawer instance starts on this row.
		mCurrentSelectedPosition = position;
		if (mDrawerListView != null) {
			mDrawerListView.setItemChecked(position, true);
			mAdapter.notifyDataSetChanged();
		}
		// Both are null until setUp runs; the selection then skips only the closing.
		if (mDrawerLayout != null && mFragmentContainerView != null)
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		if (mCallbacks != null)
			mCallbacks.onNavigationDrawerItemSelected(position);
	}

	public static void refreshNavigationDrawer() {
		if (instance != null && instance.mAdapter != null)
			instance.mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.CATEGORY_SECONDARY, "Settings");
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button toggles the drawer; before setUp it falls through to the Settings check
		// and then super.
		if (item.getItemId() == android.R.id.home && mDrawerLayout != null && mFragmentContainerView != null) {
			if (mDrawerLayout.isDrawerOpen(mFragmentContainerView))
				mDrawerLayout.closeDrawer(mFragmentContainerView);
			else
				mDrawerLayout.openDrawer(mFragmentContainerView);
			return true;
		}
		if (item.getItemId() == MENU_SETTINGS) {
			startActivity(new Intent(getActivity(), SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public void onDestroyView() {
		// Cleared only while this instance still holds the slot, so tearing down a replaced drawer
		// leaves the newer one reachable.
		if (instance == this) instance = null;
		super.onDestroyView();
	}
}
