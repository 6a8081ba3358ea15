/*
 * Shows a full-screen list screen with a banner ad, a title and two buttons that swap the fragment
 * inside the view_fragment container. The list address, image address and title arrive as intent
 * extras in onCreate. The server name, read from MainActivity when the activity is constructed,
 * decides whether a fixed host is put in front of the list address. setLayout runs last in
 * onCreate, binds the buttons and shows the play list fragment first; getListUrlData hands the
 * final address to other code.
 */
package com.brirovio.brotv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brirovio.brotv.R;
import com.brirovio.brotv.fragment.PlayListFragment;
import com.brirovio.brotv.fragment.PlayListWholeFragment;

public class PlayListActivity extends FragmentActivity implements View.OnClickListener {
	private final String TAG = "PlayListActivity - ";
	private String listUrl = "";
	private String imgUrl = "";
	private String title = "";
	private TextView tv_title;
	/**
	 * Indexes understood by fragmentReplace; getFragment maps only FRAGMENT_PLAYLIST and
	 * FRAGMENT_WHOLELIST to fragments.
	 */
	public static final int FRAGMENT_PLAYLIST = 0;
	public static final int FRAGMENT_WHOLELIST = 1;
	public static final int FRAGMENT_NOTICE = 2;
	private Button fragment_playlist ;
	private Button fragment_wholelist ;
	private Button fragment_notice ;

	/**
	 * Index of the fragment most recently requested; it is set before each fragmentReplace call.
	 */
	private int mCurrentFragmentIndex;
	private ImageView imageView;
	private String server;
	
	public PlayListActivity() {	
		// With no main screen in this process (after the process was killed) no server is known.
		server = MainActivity.mContext == null ? "" : ((MainActivity)MainActivity.mContext).server;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_playlist);

		AdView adView = (AdView) this.findViewById(R.id.Playlist_down);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		Intent i = getIntent();
		// server is never null at this point because the constructor falls back to an empty
		// string, so equals cannot throw here.
		if(server.equals("tvwang")){
			// The extra must be a String or the cast throws ClassCastException; a missing extra
			// gives null.
			listUrl = (String) i.getSerializableExtra("listUrl");
			// For this server alone the extra is treated as a path and the fixed host is
			// prepended, so a path "/list" becomes that host followed by "/list".
			listUrl="http://minttv.co.kr"+listUrl;
		}
		else{
			listUrl = (String) i.getSerializableExtra("listUrl");
		}
		
		// These extras are cast the same way as listUrl, so each must also be a String or absent.
		imgUrl = (String) i.getSerializableExtra("imgUrl");
		title = (String) i.getSerializableExtra("title");
		tv_title = (TextView)findViewById(R.id.videolist_title);
		tv_title.setText(title);
		setLayout();
	}
	public String getListUrlData() {
		return listUrl;
	}
	
	/**
	 * Must run after setContentView, because findViewById returns null before the layout is set.
	 */
	public void setLayout(){
		fragment_playlist = (Button) findViewById(R.id.playlist_linklist);
		fragment_wholelist = (Button) findViewById(R.id.playlist_wholelist);
		
		fragment_playlist.setOnClickListener(this);
		fragment_wholelist.setOnClickListener(this);
		
		// The play list fragment is always the first one shown when the screen opens.
		mCurrentFragmentIndex = FRAGMENT_PLAYLIST;
		fragmentReplace(mCurrentFragmentIndex);
	}
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.playlist_linklist:
			mCurrentFragmentIndex = FRAGMENT_PLAYLIST; 
			fragmentReplace(mCurrentFragmentIndex);
			getListUrlData();
		break;
		case R.id.playlist_wholelist:
			mCurrentFragmentIndex = FRAGMENT_WHOLELIST;
			fragmentReplace(mCurrentFragmentIndex);
			getListUrlData();
		break;
		
		}
	}
	/**
	 * Each call builds a fresh fragment and replaces whatever view_fragment holds. No back stack
	 * entry is added, so pressing back leaves the activity rather than returning to the previous
	 * fragment.
	 */
	public void fragmentReplace(int reqNewFragmentIndex) {

		Log.d(TAG, "fragmentReplace " + reqNewFragmentIndex);

		Fragment newFragment = getFragment(reqNewFragmentIndex);
		// replace fragment
		final FragmentTransaction transaction = getSupportFragmentManager()
		.beginTransaction();

		transaction.replace(R.id.view_fragment, newFragment);
		// Commit the transaction
		transaction.commit();

	}
	/**
	 * 인덱스에 맞는 프래그먼트 생성
	 *
	 */
	private Fragment getFragment(int idx){
		// A new instance is returned on every call. Any index other than the two mapped ones is
		// logged and returns null.
		Fragment newFragment = null;
		switch(idx){
		case FRAGMENT_PLAYLIST:
			newFragment = new PlayListFragment();
		break;
		case FRAGMENT_WHOLELIST:
			newFragment = new PlayListWholeFragment();
			break;
		default:
			Log.d(TAG, "Unhandle case");
			break;
		}
		return newFragment;
	}
}
