/*
 * Shows the about screen, with the version taken from Commons.VERSION and an underlined feedback
 * link that opens FeedbackActivity.
 */
package com.teltarex.mobiroster;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltarex.generic.Commons;

public class FragmentAbout extends Fragment {

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	protected static final String TAG = "FragmentPayslips";
	View rootView;
	Context context;
	SharedPreferences pref = null;

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static FragmentAbout newInstance(int sectionNumber) {
		FragmentAbout fragment = new FragmentAbout();
		Bundle args = new Bundle();
		// The section number travels in the arguments Bundle, which the framework restores when it
		// recreates the fragment.
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_about, container, false);
		pref = Commons.getSharedPreferences(rootView.getContext());
		context = this.rootView.getContext();

		TextView lblVersion = (TextView) rootView.findViewById(R.id.lblVersion);
		lblVersion.setText("version " + Commons.VERSION);

		TextView txtFeedback = (TextView) rootView
				.findViewById(R.id.txtFeedback);
		txtFeedback.setTypeface(Commons.getTypefaceRegular(context));
		// The underline flag is ORed into the existing paint flags so that the flags already set
		// are kept.
		txtFeedback
				.setPaintFlags(txtFeedback.getPaintFlags()
						| Paint.UNDERLINE_TEXT_FLAG);

		txtFeedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,
						FeedbackActivity.class));
			}
		});

		// The fragment takes part in the options menu.
		setHasOptionsMenu(true);
		return rootView;
	}

}
