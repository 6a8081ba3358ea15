/*
 * Shows one page of a remote listing in a ListView with previous and next buttons, fetched with
 * Jsoup from baseUrl, categoryUrl and the page number. Each GetListView task shows a progress
 * dialog and turns every td.list-subject cell into a PlayListItem. It takes the last page number
 * from the pager's final href, then sets the page labels, a new adapter and a click listener that
 * opens PlayListActivity. The buttons move pageNum and start a new task; onDestroy dismisses the
 * dialog and cancels the task started last.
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

public class AniFragment_otgtv extends Fragment implements View.OnClickListener, LocationListener {

	/** Declaring */
	private final String TAG = " AniFragment_otgtv - ";
	private ListView listView;
	private ProgressDialog mProgressDialog;
	private ArrayList<PlayListItem> PlayListArr;
	private String baseUrl = "https://www.otgtv.com";
	private String categoryUrl = "/show/ani/section/new/p";

	/** Page Control */
	private TextView tv_currentPage;
	private TextView tv_lastPage;
	private Button preBtn;
	private Button nextBtn;

	private GetListView getListView = null;

	/**
	 * Page number appended right after the trailing "p" of categoryUrl, e.g. 3 fetches
	 * .../section/new/p3. It starts at 1 and the buttons keep it at 1 or more.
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
				// Advances only while the label holds digits other than pageNum. For example,
				// label "5" with pageNum 5 shows the toast, and an empty label does too.
				if (tv_lastPage.getText().toString().matches("\\d+") && pageNum != Integer.parseInt(tv_lastPage.getText().toString())) {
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
		 * Set only inside the row loop, so a failed fetch or a page with no rows leaves it empty,
		 * and onClick then treats the page as the last.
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
			// A new list per run; the list behind the previous adapter and its shownList is not
			// changed.
			PlayListArr = null;
			PlayListArr = new ArrayList<>();
			try {

				// Waits up to 15 seconds. A timeout or HTTP error jumps to the catch with the list
				// empty.
				Document document =
						Jsoup.connect(baseUrl + categoryUrl + pageNum)
								.timeout(15000).userAgent("Chrome").get();
				Elements tdElements = document.select("td.list-subject");

				Elements pageLinks = document.select("div.list-page.text-center ul a");

				for(int i = 0; i < tdElements.size(); i++) {
					String imgUrl = tdElements.get(i).select("img").attr("src");
					String title = tdElements.get(i).select("a").text();
					String listUrl = tdElements.get(i).select("a").attr("href");
					// updateDt holds the link's class attribute value.
					String updateDt = tdElements.get(i).select("a").attr("class");

					// Recomputed for each row from the same pager links, so it ends with the same
					// value it had after the first row.
					tempLastPage = pageLinks.isEmpty() ? "" : pageLinks.get(pageLinks.size() - 1).attr("href");
					// Takes the text after the last "p" in the final pager href, e.g. "...new/p12"
					// gives "12". An empty pager leaves the label empty and the row is still added.
					tempLastPage = tempLastPage.substring(tempLastPage.lastIndexOf("p") + 1, tempLastPage.length());

					// If the href ends right at "p", the text of the third-from-last link is used
					// instead, when there are three links.
					if (tempLastPage.isEmpty() && pageLinks.size() >= 3) {
						tempLastPage = pageLinks.get(pageLinks.size() - 3).text();
					}

					// Every matched cell becomes a row, in page order, so list positions follow
					// the cells.
					PlayListArr.add(new PlayListItem(imgUrl, title, listUrl, updateDt));

					Log.d(TAG, "imgUrl : " + imgUrl);
					Log.d(TAG, "title : " + title);
					Log.d(TAG, "listUrl : " + listUrl);
					Log.d(TAG, "updateDt : " + updateDt);
				} // End of for-loop
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Runs on the UI thread after doInBackground returns.
			tv_currentPage.setText("" + pageNum);
			tv_lastPage.setText(tempLastPage);

			/** Show toast message when array size is 0 */
			if(PlayListArr.size() == 0){
				// Shown for an empty list, which still replaces the adapter below and clears the
				// previous page's rows.
				Toast.makeText(getActivity(), "서버 부하로 영상 정보를 읽어올 수 없습니다.\n잠시 후 다시 이용해 주세요.", Toast.LENGTH_SHORT).show();
			}

			// Each page gets a new adapter, so row positions match shownList indices in the
			// click handler.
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

					// Connectivity is checked at click time. PlayListActivity gets the row's
					// listUrl, imgUrl and title as extras.
					if(NetworkUtil.getConnectivity(getActivity())) {
						Intent intent = new Intent(getActivity(), PlayListActivity.class);
						intent.putExtra("listUrl", shownList.get(position).getListUrl());
						intent.putExtra("imgUrl", shownList.get(position).getImgUrl());
						intent.putExtra("title", shownList.get(position).getTitle());
						startActivity(intent);
					} else {
						Toast.makeText(getActivity(), "네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
					}
				}
			});

			// Dismissed only after the adapter and listener are set.
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed here because cancel(true) below keeps onPostExecute, which would
		// dismiss it, from running.
		if (mProgressDialog != null) mProgressDialog.dismiss();
		// The task started last is referenced here, from onCreateView or a page button.
		if(getListView != null) {
			getListView.cancel(true);
		}
	}
}
