/*
 * Shows no screen of its own: it reads the "PlayOpenloadURL" extra and forwards it to
 * PlayOpenloadViewActivity as both "url" and "original_url".
 */
package com.brirovio.brotv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class RedirectOpenloadActivity extends Activity {
	private Context context=this;
	private String playOpenloadUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		playOpenloadUrl = intent.getStringExtra("PlayOpenloadURL");


		handleIntent(playOpenloadUrl);
	}

	/**
	 * The same value fills both extras, so a failed stream lookup falls back to the address that
	 * was first passed in. finish removes this activity so back does not return to it.
	 */
	private void handleIntent(String url) {
		Intent intent = new Intent(context, PlayOpenloadViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("original_url", url);
		startActivity(intent);
		finish();
	}
}
