/*
 * Sends the text the user typed as feedback. A blank message is refused with a toast. Otherwise
 * the trimmed text goes to AsyncTasks.asyncSendFeedback, and onFeedbackSubmitted thanks the user
 * and closes the screen on success.
 */
package com.teltarex.mobiroster;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltarex.generic.AsyncTasks;
import com.teltarex.interfaces.FeedbackCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements FeedbackCallbacks {

	private TextView txtMessage;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Feedback");
		setContentView(R.layout.activity_feedback);
		ActionBar ab = getActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);

		context = this;

		txtMessage = (TextView) findViewById(R.id.txtMessage);

		ImageView btnSendFeedback = (ImageView) findViewById(R.id.btnSendFeedback);

		btnSendFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The text is trimmed, so a message of only spaces counts as empty.
				if (txtMessage.getText().toString().trim().isEmpty()) {
					Toast.makeText(context, "No feedback to send",
							Toast.LENGTH_SHORT).show();
				} else
					AsyncTasks.asyncSendFeedback(context, txtMessage.getText()
							.toString().trim());

			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			finish();
			// Returns true so the home press is treated as handled.
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onFeedbackSubmitted(JSONObject response) {
		// A null response is reported as a network error.
		if (response == null)
			Toast.makeText(context, "Network error", Toast.LENGTH_LONG).show();
		else {
			try {
				String status = response.getString("status");
				// Any other status does nothing and keeps the text, so the user can send it again.
				if (status.equals("success")) {
					Toast.makeText(context, "Thank you for the feedback!!",
							Toast.LENGTH_LONG).show();
					txtMessage.setText("");
					txtMessage.requestFocus();
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
