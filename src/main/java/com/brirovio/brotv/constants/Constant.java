/*
 * Shared string constants: two ad unit ids and an install URL, each public static final.
 */
package com.brirovio.brotv.constants;

import android.app.Activity;

public class Constant extends Activity {
	public static final String AD_FRONT_ID_1	= "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	public static final String AD_FRONT_ID_2	= "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";

	public static final String INSTALL_URL		= "http://downloads.example/app";
}
