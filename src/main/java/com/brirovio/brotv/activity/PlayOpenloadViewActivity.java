/*
 * Loads an embed page typed in or passed by intent into a WebView, then lets the user play or
 * download the stream address that the page's JavaScript bridge reports back. The constructor
 * creates the bridge listener before onCreate, and onCreateView must bind the views before
 * handleIntent fills the text field and clicks submit. At startup a background task may also
 * replace the shared App.streamUrlPattern with an expression taken from a server response. The
 * bridge's callbacks either build final_url and offer a view or download choice, or show a failure
 * message and move the original address to PlayViewActivity.
 */
package com.brirovio.brotv.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.brirovio.brotv.R;
import com.brirovio.brotv.pebble.DownloadCompleteNotifier;
import com.brirovio.brotv.pebble.PermissionHelper;
import com.brirovio.brotv.webview.CordovaChromeClient;
import com.brirovio.brotv.webview.CustomJavascriptInterface;
import com.brirovio.brotv.webview.SsoWebViewClient;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PlayOpenloadViewActivity extends AppCompatActivity {
	private EditText url;
	private Button submitBtn;
	private Button finishBtn;
	private WebView webView;
	private Context context = this;
	private PermissionHelper permissionHelper;
	private DownloadCompleteNotifier downloadCompleteNotifier;
	/**
	 * Created in the constructor so it already exists when onCreateView passes it to the
	 * JavaScript interface.
	 */
	CustomJavascriptInterface.OpenloadListener openloadListener;
	/**
	 * Written by openViewDialog and read later by the choice dialog's click handler.
	 */
	private String final_url;
	/**
	 * Address kept from the intent so openFailDialog can pass it to PlayViewActivity.
	 */
	private String original_url;
	private InterstitialAd interstitialAd;

	private void handleIntent(Intent intent) {
		// Does nothing unless the intent carries a "url" extra, so a plain launch only shows the
		// empty form.
		if (intent != null && intent.hasExtra("url")) {
			url.setText(intent.getStringExtra("url"));
			original_url = intent.getStringExtra("original_url");

			// The click goes through CheckUrlClickListener, so an address passed by intent is
			// checked exactly like one the user typed.
			submitBtn.performClick();
		}
	}

	public PlayOpenloadViewActivity() {
		openloadListener = new PlayerDialogCallback(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playopenloadview);

		// Runs at the same time as the page load. The pattern it fetches only changes
		// App.streamUrlPattern when the response arrives.
		new FetchRegExpTask(this).execute();

		// The order matters: handleIntent uses url and submitBtn, which are only bound inside
		// onCreateView.
		onCreateView();
		setAd();
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Paired with onResume, so the download receiver is registered only while the screen is in
		// the foreground.
		if (downloadCompleteNotifier != null) {
			downloadCompleteNotifier.unregisterReceiver();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The helper receives every permission result after the framework has handled it.
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (downloadCompleteNotifier != null) {
			downloadCompleteNotifier.registerReceiver();
		}
	}

	private void onCreateView() {
		permissionHelper = PermissionHelper.getInstance(context);
		downloadCompleteNotifier = DownloadCompleteNotifier.getInstance(context);

		url = (EditText) findViewById(R.id.url_et);
		submitBtn = (Button) findViewById(R.id.submit_btn);
		finishBtn = (Button) findViewById(R.id.finish_btn);
		webView = (WebView) findViewById(R.id.main_wv);

		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setIcon(R.drawable.icon);
		progressDialog.setTitle(R.string.app_name);
		progressDialog.setMessage(getString(R.string.message_loading));
		progressDialog.setCanceledOnTouchOutside(false);

		webView.setWebChromeClient(new CordovaChromeClient());
		// The client receives the progress dialog it may show while pages load.
		webView.setWebViewClient(new SsoWebViewClient(progressDialog));
		// Exposes the bridge to page scripts under CustomJavascriptInterface.JS_TAG; its callbacks
		// come back through openloadListener.
		webView.addJavascriptInterface(new CustomJavascriptInterface(context, openloadListener), CustomJavascriptInterface.JS_TAG);

		// JavaScript must be on for the loaded page to call the bridge at all.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setAllowFileAccessFromFileURLs(true);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setSaveFormData(true);
		webView.getSettings().setUseWideViewPort(false);

		submitBtn.setOnClickListener(new CheckUrlClickListener(this));
		finishBtn.setOnClickListener(new FinishClickListener(this));
	}

	private void checkUrlAndLoad() {
		// The text is trimmed before the check, so leading or trailing spaces pass. Only addresses
		// that start with one of the two accepted embed prefixes are loaded; anything else shows
		// an error toast and the WebView stays as it was.
		if (url.getText().toString().trim().startsWith("https://openload.co/embed/")
				|| url.getText().toString().trim().startsWith("https://streamango.com/embed/")) {
			webView.loadUrl(url.getText().toString().trim());
		} else {
			Toast.makeText(context, R.string.error_wrong_url, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Receives the bridge's two outcomes: no stream found, or a stream path found.
	 */
	class PlayerDialogCallback implements CustomJavascriptInterface.OpenloadListener {
		final PlayOpenloadViewActivity activity;

		PlayerDialogCallback(PlayOpenloadViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void openFailDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
			builder.setIcon(R.drawable.icon).setTitle(R.string.app_name).setMessage(R.string.error_find_stream_url).setNegativeButton("확인", null).create().show();

			// Starts right after the alert is shown, passing the intent's original address with
			// tag "2", so the new screen opens on top of this one.
			Intent intent = new Intent(PlayOpenloadViewActivity.this, PlayViewActivity.class);
			intent.putExtra("finalUrl", original_url);
			intent.putExtra("tag", "2");
			startActivity(intent);
		}

		@Override
		public void openViewDialog(String path) {
			// Hosts are told apart only by whether the path contains "streamango".
			if (path.contains("streamango")) {
				final_url = "https://" + path.substring(2, path.length() - 4) + "?mime=true";
			} else {
				// Any other path is appended directly to a fixed host.
				final_url = "https://www.openload.co" + path;
			}
			new AlertDialog.Builder(activity.context).setIcon(R.drawable.icon).setTitle("재생방법을 선택하세요.").setItems(new String[] { context.getString(R.string.btn_message_view), context.getString(R.string.btn_message_download) }, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The first item opens the address with the "video/mp4" type so a video player
					// is chosen. The second opens it with no type, leaving the handler to the
					// system.
					if (which == 0) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(final_url), "video/mp4");

						startActivity(intent);
						dialog.dismiss();
					} else if (which == 1) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(final_url)));
						dialog.dismiss();
					}
				}
			}).setNegativeButton("취소", null).setCancelable(false).create().show();
		}
	}

	class FinishClickListener implements View.OnClickListener {
		final PlayOpenloadViewActivity activity;

		FinishClickListener(PlayOpenloadViewActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}

	class CheckUrlClickListener implements View.OnClickListener {
		final PlayOpenloadViewActivity activity;

		CheckUrlClickListener(PlayOpenloadViewActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.checkUrlAndLoad();
		}
	}

	/**
	 * Returns the response body as a String, or null when the request fails.
	 */
	private class FetchRegExpTask extends AsyncTask {
		final PlayOpenloadViewActivity activity;

		private FetchRegExpTask(PlayOpenloadViewActivity activity) {
			this.activity = activity;
		}

		protected Object doInBackground(Object[] params) {
			try {
				OkHttpClient client = new OkHttpClient();

				Request request = new Request.Builder()
						.url("http://apps.example/apps/openloadco/index.php?action=getStreamRegExp")
						.build();

				// Blocks the worker thread until the response arrives. A failed request or a
				// missing body is caught below and gives null.
				Response response = client.newCall(request).execute();
				return response.body().string();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				// A null result makes the constructor throw, and the catch below swallows it, so
				// the current pattern stays.
				JSONObject jdata = new JSONObject((String)result);

				// The pattern changes only when "result" equals "success" and "regExp" is
				// non-empty. Otherwise App.streamUrlPattern keeps its current value.
				if (jdata.optString("result", "failure").equals("success")) {
					if (!jdata.optString("regExp", "").isEmpty())
						App.streamUrlPattern = jdata.optString("regExp", App.streamUrlPattern);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Shows a cancelable guide dialog: the positive button opens the guide address in a viewer,
	 * and the negative button only dismisses.
	 */
	public  void Openload_Alert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon)
				.setTitle("Openload 웹재생 가이드")
				.setMessage("Openload 웹재생 방법을 동영상으로 확인하시려면 아래 '재생 가이드'를 클릭해 주세요.")
				.setCancelable(true)
				.setPositiveButton("재생 가이드", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("https://goo.gl/SOXIEx"));
						startActivity(intent);
					}
				})
				.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Loads a banner into the upper ad view; called once from onCreate after the layout is set.
	 */
	public void setAd(){
		AdView adView = (AdView) this.findViewById(R.id.adView_upper_openload);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
}
