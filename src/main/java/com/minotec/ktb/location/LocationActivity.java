/*
 * Empty activity with no behavior beyond the platform Activity.
 */
package com.minotec.ktb.location;

import android.app.Activity;

public class LocationActivity extends Activity {
}
