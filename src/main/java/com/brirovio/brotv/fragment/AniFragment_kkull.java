/*
 * Shows one page of a remote listing in a ListView with previous and next buttons, fetched with
 * Jsoup from baseUrl, categoryUrl and the page number. Every load is a GetListView task:
 * onPreExecute shows a progress dialog, and doInBackground parses the HTML into a fresh
 * PlayListArr and a last-page label. onPostExecute then sets the page labels, a new adapter and a
 * click listener that opens PlayListActivity. The buttons move pageNum and start a new task, and
 * onDestroy dismisses the dialog and cancels the task started last.
 */
package com.brirovio.brotv.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirovio.brotv.R;
import com.brirovio.brotv.activity.PlayListActivity;
import com.brirovio.brotv.adapter.PlayListAdapter;
import com.brirovio.brotv.item.PlayListItem;
import com.brirovio.brotv.utils.NetworkUtil;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class AniFragment_kkull extends Fragment implements View.OnClickListener, LocationListener {

	/** Declaring */
	private final String TAG = " AniFragment_kkull - ";
	private ListView listView;
	private ProgressDialog mProgressDialog;
	private ArrayList<PlayListItem> PlayListArr;
	private String baseUrl = "https://kkuii.com";
	private String categoryUrl = "/pin/category/tv/comic/page/";

	/** Page Control */
	private TextView tv_currentPage;
	private TextView tv_lastPage;
	private Button preBtn;
	private Button nextBtn;

	private GetListView getListView = null;

	/**
	 * Page number appended to the URL, starting at 1. The previous button decrements it only from
	 * pages above 1, so it never drops below 1.
	 */
	private int pageNum = 1;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
	        @Nullable  ViewGroup container,
	        @Nullable  Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_playlist, container, false);
        listView = (ListView) v.findViewById(R.id.playlist_view);

		/** Page Control */
		tv_currentPage = (TextView) v.findViewById(R.id.fr01_currentpage);
		tv_lastPage = (TextView) v.findViewById(R.id.fr01_lastpage);
		preBtn = (Button) v.findViewById(R.id.fr01_prebtn);
		nextBtn = (Button) v.findViewById(R.id.fr01_nextbtn);

		preBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);

        // Loads the current pageNum each time the view is created.
        getListView = new GetListView();
        getListView.execute();

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fr01_nextbtn:
				// The upper bound is the label set in onPostExecute, with commas already stripped.
				// An empty label, left by a failed load, counts as the last page.
				if (tv_lastPage.getText().toString().matches("\\d+") && pageNum != Integer.parseInt(tv_lastPage.getText().toString())) {
					// Example: label "12" with pageNum 11 loads page 12; with pageNum 12 the toast
					// shows instead.
					pageNum++;
					getListView = new GetListView();
					getListView.execute();
				} else {
					Toast.makeText(getActivity(), "마지막 페이지 입니다.", Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.fr01_prebtn:
				if (pageNum != 1) {
					pageNum--;
					getListView = new GetListView();
					getListView.execute();
				} else {
					Toast.makeText(getActivity(), "첫 페이지 입니다.", Toast.LENGTH_LONG).show();
				}
				break;

			default:
				break;
			}

	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	// AsyncTask
	public class GetListView extends AsyncTask<Void, Void, Void>{
		/**
		 * Stays empty if the fetch throws before the pager is read; onClick then treats the page
		 * as the last.
		 */
		String tempLastPage = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setTitle("잠시만 기다려 주세요.");
			mProgressDialog.setMessage("화면 로딩중입니다.");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// A new list per run, so the list that the previous adapter and shownList hold is left
			// untouched.
			PlayListArr = null;
			PlayListArr = new ArrayList<>();
			try {

				// Waits up to 15 seconds. A timeout or HTTP error jumps to the catch with the list
				// still empty.
				Document document =
						Jsoup.connect(baseUrl + categoryUrl + pageNum)
								.timeout(15000).userAgent("Chrome").get();
				Elements divElements = document.select(".status-publish div.thumb-holder");

				Elements pageLinks = document.select(".pagination a");

				// Elements.attr gives the href of the first pager link that has one, or an empty
				// string. So a page without pager links counts as page 1 of 1.
				if (pageLinks.attr("href").length() == 0) {
					tempLastPage = "1";
				} else if (pageLinks.get(pageLinks.size()-1).text().equals("》")) {
					// A final "》" link: every digit of the a.last href is kept. For example, an
					// href ending /page/37/ with no other digits gives 37.
					tempLastPage = document.select(".pagination a.last").attr("href").replaceAll("[^0-9]", "");
				} else if (pageLinks.get(pageLinks.size()-1).text().equals("〉")){
					// A final "〉" link: the text of the link before it is taken as the last page.
					tempLastPage = pageLinks.get(pageLinks.size()-2).text();
				} else {
					tempLastPage = document.select(".pagination span.current").text();
				}

				// Strips thousands separators, e.g. "1,024" becomes "1024", so the digit check in
				// onClick accepts it.
				tempLastPage = tempLastPage.replaceAll("\\,","");
				Log.d(TAG, "urlPath :  " + tempLastPage);

				for(int i = 0; i < divElements.size(); i++) {
					String altText = divElements.get(i).select("img").attr("alt");

					// Rows whose image alt text contains "HD" or the bracketed tag are skipped, so
					// list positions count only the kept rows.
					if(!altText.contains("HD")
							&& !altText.contains("[요청자료]")) {
						String imgUrl = divElements.get(i).select("img").attr("src");
						String title = divElements.get(i).select("img").attr("alt");
						String listUrl = divElements.get(i).select("a").attr("href");
						String updateDt = divElements.get(i).select(".date").text();

						PlayListArr.add(new PlayListItem(imgUrl, title, listUrl, updateDt));

						Log.d(TAG, "imgUrl : " + imgUrl);
						Log.d(TAG, "title : " + title);
						Log.d(TAG, "listUrl : " + listUrl);
						Log.d(TAG, "updateDt : " + updateDt);
					} else {
						Log.d(TAG, "altText : " + altText);
					}
				} // End of for-loop
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Runs on the UI thread after doInBackground returns, so views change here rather than
			// in the worker.
			tv_currentPage.setText("" + pageNum);
			tv_lastPage.setText(tempLastPage);

			/** Show toast message when array size is 0 */
			if(PlayListArr.size() == 0){
				// Shown whether the fetch failed or every row was filtered out. The empty list
				// still replaces the adapter below, clearing the previous page's rows.
				Toast.makeText(getActivity(), "서버 부하로 영상 정보를 읽어올 수 없습니다.\n잠시 후 다시 이용해 주세요.", Toast.LENGTH_SHORT).show();
			}

			// A new adapter over the new list on every page keeps row positions equal to
			// this list's indices, which the click handler depends on.
			listView.setAdapter(
					new PlayListAdapter(
							getActivity(),
							PlayListArr,
							R.layout.item_playlist_listview));

			/** Click ListView Item */
			final ArrayList<PlayListItem> shownList = PlayListArr;
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener () {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Connectivity is checked at click time. PlayListActivity receives the row's
					// listUrl, imgUrl and title as extras.
					if(NetworkUtil.getConnectivity(getActivity())) {
						Intent intent = new Intent(getActivity(), PlayListActivity.class);
						// position indexes shownList, the list the adapter shows, even while the next
						// page loads into PlayListArr.
						intent.putExtra("listUrl", shownList.get(position).getListUrl());
						intent.putExtra("imgUrl", shownList.get(position).getImgUrl());
						intent.putExtra("title", shownList.get(position).getTitle());
						startActivity(intent);
					} else {
						Toast.makeText(getActivity(), "네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
					}
				}
			});

			// Dismissed after the adapter and listener are in place.
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null) mProgressDialog.dismiss();
		// getListView holds the task started last, from onCreateView or a page button. A
		// cancelled task skips onPostExecute, so its dialog is dismissed above.
		if(getListView != null) {
			getListView.cancel(true);
		}
	}
}
