/*
 * Shows one page of a scraped episode list inside PlayListActivity and lets the user page through
 * it. onCreateView takes the list URL from the host activity and starts a GetListView task. The
 * task fetches HTML with Jsoup off the main thread and fills PlayListArr and the last-page label
 * by the branch the server key picks, then installs a fresh adapter on the main thread. The
 * previous and next buttons change pageNum and start a new task, while onDestroy dismisses the
 * dialog and cancels the latest task. The LocationListener callbacks are empty.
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
import com.brirovio.brotv.activity.MainActivity;
import com.brirovio.brotv.activity.PlayListActivity;
import com.brirovio.brotv.adapter.PlayListAdapter;
import com.brirovio.brotv.item.PlayListItem;
import com.brirovio.brotv.utils.NetworkUtil;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PlayListWholeFragment extends Fragment implements View.OnClickListener, LocationListener {
	
	private final String TAG = " PlayListWhole - ";
	private String listUrl = "";
	private ListView listView;
	private ProgressDialog mProgressDialog;
	private ArrayList<PlayListItem> PlayListArr;
	private Button preBtn, nextBtn;
	private TextView tv_currentPage, tv_lastPage;
	private GetListView getListView = null;
	/**
	 * One-based page number, used by the kkull branch to build the page URL and shown in the
	 * current-page label; the other branches ignore it.
	 */
	private int pageNum = 1;
	private String server;
	
	/**
	 * Reads the server key at construction from MainActivity.mContext; with no main screen in
	 * this process it is empty. The key picks the scraping branch in doInBackground.
	 */
	public PlayListWholeFragment(){
		server = MainActivity.mContext == null ? "" : ((MainActivity) MainActivity.mContext).server;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_playlist, container, false);
		listView = (ListView) rootView.findViewById(R.id.playlist_view);
		tv_currentPage = (TextView) rootView.findViewById(R.id.fr01_currentpage);
		tv_lastPage = (TextView) rootView.findViewById(R.id.fr01_lastpage);
		preBtn = (Button) rootView.findViewById(R.id.fr01_prebtn);
		nextBtn = (Button) rootView.findViewById(R.id.fr01_nextbtn);
		
		preBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		
		// The cast requires the host to be PlayListActivity, and listUrl must be set before
		// execute because the task reads it in the background.
		listUrl = ((PlayListActivity) getActivity()).getListUrlData();
		getListView = new GetListView();
		getListView.execute();
		
		return rootView;
	}
	
	/**
	 * onPreExecute and onPostExecute run on the main thread, doInBackground off it. tempLastPage
	 * stays empty unless a branch sets it, so an unmatched server key or an early exception leaves
	 * the last-page label blank.
	 */
	public class GetListView extends AsyncTask<Void, Void, Void> {
		String tempLastPage = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The field keeps only the newest dialog; onPostExecute and onDestroy dismiss whatever
			// it holds at that moment.
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setTitle("잠시만 기다려 주세요.");
			mProgressDialog.setMessage("화면 로딩중입니다.");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}
	
		@Override
		protected Void doInBackground(Void... params) {
			// A new list per load, so the list handed to an earlier adapter is not changed by this
			// load.
			PlayListArr = null;
			PlayListArr = new ArrayList<PlayListItem>();
			
			try {
				// The empty key set by the constructor matches no branch, so the list stays empty
				// and onPostExecute shows its toast.
				if(server.equals("kkull")) {
					Document doc = Jsoup.connect(listUrl).timeout(15000).userAgent("Chrome").get();
					// Two requests: the first page only yields the tag link, and the second
					// fetches page pageNum under it, so tagUrl is expected to end with a slash for
					// "page/3" to form a path segment.
					String tagUrl = doc.select(".tag-navibx a").attr("href");
					Log.d(TAG, "tagUrl :  " + tagUrl);
					
					doc = Jsoup.connect(tagUrl + "page/" + pageNum).timeout(15000).userAgent("Chrome").get();
					Elements items = doc.select(".status-publish div.thumb-holder");
					
					Elements pageLinks = doc.select(".pagination a");
					// No href in any pagination link means a single page; a final 》 link means the
					// digits of the a.last href are used, e.g. ".../page/12/" gives "12"; a final
					// 〉 link means the link before it holds the last number; otherwise the current
					// span text is used.
					if(pageLinks.attr("href").length() == 0 ){
						tempLastPage = "1";
					} else if(pageLinks.get(pageLinks.size()-1).text().equals("》")) {
						tempLastPage = doc.select(".pagination a.last").attr("href").replaceAll("[^0-9]","");
					} else if (pageLinks.get(pageLinks.size() - 1).text().equals("〉")) {
						tempLastPage = pageLinks.get(pageLinks.size() - 2).text();
					} else {
						tempLastPage = doc.select(".pagination span.current").text();
					}
					// Commas are stripped so a label such as "1,234" becomes "1234" and passes the
					// digit check in onClick.
					tempLastPage = tempLastPage.replaceAll("\\,", "");
					Log.d(TAG, "urlPath :  " + tempLastPage);
					
					// Each thumb-holder gives one row: the image src and alt for picture and
					// title, the first link for the target, and the .date text.
					for (int i = 0; i < items.size(); i++) {
						String dramaImg = items.get(i).select("img").attr("src");
						String dramaTitle = items.get(i).select("img").attr("alt");
						String dramaUrl = items.get(i).select("a").attr("href");
						String dramaDate = items.get(i).select(".date").text();
						PlayListArr.add(new PlayListItem(dramaImg, dramaTitle, dramaUrl, dramaDate));
						Log.d(TAG, "imgUrl : " + dramaImg);
						Log.d(TAG, "title : " + dramaTitle);
						Log.d(TAG, "listUrl : " + dramaUrl);
						Log.d(TAG, "updateDt : " + dramaDate);
					}
				} else if(server.equals("tvwang")){
					Document doc = Jsoup.connect(listUrl).timeout(15000).userAgent("Chrome").get();
					// Rows come from option elements: the option text is the title and its value
					// the target URL; options whose text contains the checked word are dropped but
					// still logged.
					Elements options = doc.select("div.rcs option");
					for (int i = 0; i < options.size(); i++) {
						String dramaImg = options.get(i).select("img").attr("src");
						String dramaTitle = options.get(i).select("option").text();
						String dramaUrl = options.get(i).select("option").attr("value");
						String dramaDate = options.get(i).select(".date").text(); // 업뎃 날짜
						if(!dramaTitle.contains("선택")) {
							PlayListArr.add(new PlayListItem(dramaImg, dramaTitle, dramaUrl, dramaDate));
						}
						Log.d(TAG, "imgUrl : " + dramaImg);
						Log.d(TAG, "title : " + dramaTitle);
						Log.d(TAG, "listUrl : " + dramaUrl);
						Log.d(TAG, "updateDt : " + dramaDate);
					}
					// This branch has no paging, so the label is "1" and the next button stops at
					// page 1.
					tempLastPage = "1";
				} else if(server.equals("otgtv")){
					Document doc = Jsoup.connect(listUrl).timeout(15000).userAgent("Chrome").get();
					// The last button's onclick holds a quoted path, cut from the first '/' up to
					// the next single quote, e.g. "location.href='/bbs/list?x=1'" gives
					// "/bbs/list?x=1". The listUrl field is overwritten, so a later load in this
					// branch starts from the rewritten URL.
					Elements buttons = doc.select("div > section > center > div > button");
					listUrl = buttons.get(buttons.size() - 1).attr("onclick");
					int startIdx = listUrl.indexOf("/");
					listUrl = listUrl.substring(startIdx, listUrl.substring(startIdx).indexOf("'") + startIdx);
					listUrl = "https://www.otgtv.com" + listUrl;
					doc = Jsoup.connect(listUrl).timeout(15000).userAgent("Chrome").get();
					// Titles and update cells are paired by index; the update text is appended in
					// brackets, and the link's class attribute fills the date slot.
					Elements dramaTitles = doc.select("td.list-subject");
					Elements dramaUpdates = doc.select("td.text-right");
					for (int i = 0; i < dramaTitles.size(); i++) {
						String dramaImg = dramaTitles.get(i).select("img").attr("src");
						String dramaTitle = dramaTitles.get(i).select("a").text() + " [" + dramaUpdates.get(i).text() + "]";
						String dramaUrl = "https://www.otgtv.com" + dramaTitles.get(i).select("a").attr("href");
						String dramaDate = dramaTitles.get(i).select("a").attr("class");
						PlayListArr.add(new PlayListItem(dramaImg, dramaTitle, dramaUrl, dramaDate));
						Log.d(TAG, "imgUrl : " + dramaImg);
						Log.d(TAG, "title : " + dramaTitle);
						Log.d(TAG, "listUrl : " + dramaUrl);
						Log.d(TAG, "updateDt : " + dramaDate);
					}
					tempLastPage = "1";
				}
				
			} catch (Exception e) {
				// A failure is only logged; any rows added before it are still shown.
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread, so labels and the list view can be changed here.
			tv_currentPage.setText(pageNum + "");
			tv_lastPage.setText(tempLastPage);
			if(PlayListArr.size() == 0) {
				Toast.makeText(getActivity(), "준비 중입니다. 잠시 후 다시 이용해 주세요.", Toast.LENGTH_SHORT).show();
			}
			PlayListAdapter adapter = new PlayListAdapter(getActivity(), PlayListArr, R.layout.item_playlist_listview);
			listView.setAdapter(adapter);

			// Captured because PlayListArr is replaced by the next load; clicks keep indexing the
			// list this adapter shows.
			final ArrayList<PlayListItem> shownList = PlayListArr;
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Opens another PlayListActivity for the clicked row with its URL, image and
					// title as extras, only when NetworkUtil reports a connection.
					if (NetworkUtil.getConnectivity(getActivity())) {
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
			mProgressDialog.dismiss();
		}
	}
	/**
	 * Empty LocationListener callbacks; nothing in this fragment registers for location updates.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	@Override
	public void onProviderEnabled(String provider) {
	}
	
	@Override
	public void onProviderDisabled(String provider) {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fr01_prebtn:
				// pageNum never drops below 1.
				if (pageNum != 1) {
					pageNum -= 1;
					getListView = new GetListView();
					getListView.execute();
				} else {
					Toast.makeText(getActivity(), "첫 페이지 입니다.", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.fr01_nextbtn:
				// The next button is bounded by the last-page label; one that is not plain digits,
				// left by a failed load, counts as the last page.
				if (tv_lastPage.getText().toString().matches("\\d+") && pageNum != Integer.parseInt(tv_lastPage.getText().toString())) {
					pageNum += 1;
					getListView = new GetListView();
					getListView.execute();
				} else {
					Toast.makeText(getActivity(), "마지막 페이지 입니다.", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null) mProgressDialog.dismiss();
		// getListView holds the task started last, from onCreateView or a page button, so
		// cancel(true) reaches that task.
		if (getListView != null) {
			getListView.cancel(true);
		}
	}
}
