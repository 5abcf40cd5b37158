/*
 * Empty Activity subclass with only the platform Activity's behavior.
 */
package com.elrilia.qtron.android.user;

import android.app.Activity;

public class RemoteDetailsActivity extends Activity {
}
