/*
 * Stand-in for the appcompat library's ActionBarActivity, which no served appcompat version holds.
 * The app calls only Activity members on it, so it is a plain Activity under the framework theme.
 */
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
}
