/*
 * Runs a search for the word held by MainActivity and shows the matching items one results page at
 * a time. onCreateView reads the word and, only when it has non-blank text, starts a GetListView
 * task and hides the keyboard; otherwise it shows a toast and loads nothing. The task builds the
 * search URL from the page number and the URL-encoded word, scrapes rows and the last-page number
 * with Jsoup, then swaps in a new adapter. The page buttons move pageNum and reload, and onDestroy
 * dismisses the dialog and cancels the latest task.
 */
package com.brirovio.brotv.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

import java.net.URLEncoder;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SearchFragment_kkull extends Fragment implements View.OnClickListener {

	public SearchFragment_kkull() {
	}

	private final String TAG = " SearchFragment_kkull - ";
	private final String baseUrl = "https://kkuii.com";
	/**
	 * Joined in doInBackground as baseUrl + searchPagingUrl + pageNum + attrUrl + encoded word,
	 * e.g. page 2 with the word "a b" gives baseUrl + "/page/2/?s=a+b".
	 */
	private String attrUrl = "/?s=";
	private String searchWord = "";
	private String searchPagingUrl = "/page/";
	private ListView listView;
	private Button preBtn, nextBtn;
	private ProgressDialog mProgressDialog;
	private TextView tv_currentPage, tv_lastPage;
	private ArrayList<PlayListItem> PlayListArr;
	private GetListView getListView = null;
	InputMethodManager inputManager;
	private int pageNum = 1;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_playlist, container, false);
		listView = (ListView) rootView.findViewById(R.id.playlist_view);
		searchWord = ((MainActivity) getActivity()).getSearchData();
		tv_currentPage = (TextView) rootView.findViewById(R.id.fr01_currentpage);
		tv_lastPage = (TextView) rootView.findViewById(R.id.fr01_lastpage);
		preBtn = (Button) rootView.findViewById(R.id.fr01_prebtn);
		nextBtn = (Button) rootView.findViewById(R.id.fr01_nextbtn);

		preBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);

		// The null check runs first; a word of only spaces fails the trim test and gets the prompt
		// toast instead of a request.
		if(searchWord != null && !searchWord.equals("") && searchWord.trim().length() != 0) {
			getListView = new GetListView();
			getListView.execute();
			Log.d(TAG, "SearchWord: " + searchWord);
			// 검색어가 있을 시 키보드를 숨세요.
			inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus must return a view here, since its window token is read directly.
			inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			Toast.makeText(getActivity(), "검색하실 영상을 입력하세요.", Toast.LENGTH_LONG).show();
		}
		
		return rootView;
	}

	public class GetListView extends AsyncTask<Void, Void, Void> {
		String tempLastPage = "";
		/**
		 * Set only in the catch block, so onPostExecute can tell a failed request from an empty
		 * result.
		 */
		boolean loadFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setTitle("잠시만 기다려 주세요.");
			mProgressDialog.setMessage("화면 로딩중입니다.");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
			// Clearing the labels at the start of each load makes the next button treat the page
			// as last until this load finishes, because an empty label fails the digit check.
			tv_currentPage.setText("");
			tv_lastPage.setText("");
		}

		@Override
		protected Void doInBackground(Void... params) {
			PlayListArr = null;
			PlayListArr = new ArrayList<>();

			try {
				// URLEncoder.encode with UTF-8 escapes the word for the query string; the page
				// number sits in the path before it.
				Document doc = Jsoup.connect(baseUrl + searchPagingUrl + pageNum + attrUrl + URLEncoder.encode(searchWord, "UTF-8")).timeout(15000).userAgent("Chrome").get();
				Elements items = doc.select(".status-publish div.thumb-holder");

				Elements pageLinks = doc.select(".pagination a");
				// No href in any pagination link means a single page; a final 》 link means the
				// a.last href is read, a final 〉 link means the link before it holds the last
				// number, and otherwise the current span text is used.
				if (pageLinks.attr("href").length() == 0) {
					tempLastPage = "1";
				} else if (pageLinks.get(pageLinks.size() - 1).text().equals("》")) {
					// Only the text before "?s=" is kept, so digits in the search term are not
					// joined to the page number. For example, "https://kkuii.com/page/7/?s=x1"
					// gives "7".
					tempLastPage = doc.select(".pagination a.last").attr("href").split("\\?s=")[0].replaceAll("[^0-9]", "");
				} else if (pageLinks.get(pageLinks.size() - 1).text().equals("〉")) {
					tempLastPage = pageLinks.get(pageLinks.size() - 2).text();
				} else {
					tempLastPage = doc.select(".pagination span.current").text();
				}
				// Commas are stripped so "1,234" becomes "1234" and passes the digit check in
				// onClick.
				tempLastPage = tempLastPage.replaceAll("\\,", "");
				Log.d(TAG, "urlPath :  " + tempLastPage);

				for (int i = 0; i < items.size(); i++) {
					// 제목에 숫자가 있는 항목만 넣는다.
					if (items.get(i).select("img").attr("alt").matches(".*[0-9].*")) {
						// The title test matches a digit anywhere, e.g. an alt of "Show 12" passes
						// and "Show" does not; an empty alt never passes.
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
				}
			} catch (Exception e) {
				// Rows added before the failure stay in PlayListArr and are shown, and the failure
				// toast takes priority over the empty-result one.
				loadFailed = true;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			tv_currentPage.setText(pageNum + "");
			tv_lastPage.setText(tempLastPage);
			// A failed request says so; an empty result suggests trying another search server. The
			// adapter is still replaced, so the old rows are cleared.
			if (loadFailed) {
				Toast.makeText(getActivity(), "서버 부하로 영상 정보를 읽어올 수 없습니다.\n잠시 후 다시 이용해 주세요.", Toast.LENGTH_SHORT).show();
			} else if (PlayListArr.size() == 0) {
				Toast.makeText(getActivity(), "제공하지 않는 영상입니다. " +
						"\n다른 검색 서버를 이용해 주세요. ", Toast.LENGTH_LONG).show();
			}
			PlayListAdapter adapter = new PlayListAdapter(getActivity(), PlayListArr, R.layout.item_playlist_listview);
			listView.setAdapter(adapter);

			// Captured because PlayListArr is replaced by the next load; clicks keep indexing the
			// list this adapter shows.
			final ArrayList<PlayListItem> shownList = PlayListArr;
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Opens PlayListActivity for the clicked row with its URL, image and title as
					// extras, only when NetworkUtil reports a connection.
					if (NetworkUtil.getConnectivity(getActivity())) {
						Intent intent = new Intent(getActivity(), PlayListActivity.class);
						intent.putExtra("listUrl", shownList.get(position).getListUrl());
						intent.putExtra("imgUrl", shownList.get(position).getImgUrl());
						intent.putExtra("title", shownList.get(position).getTitle());
						startActivity(intent);
					} else {
						Toast.makeText(getActivity(), "네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_LONG).show();
					}
				}
			});
			mProgressDialog.dismiss();
		}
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
				// Paging stops at the last-page label; one that is not plain digits counts as the last.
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
		// cancel(true) may interrupt the running request, and a cancelled AsyncTask calls
		// onCancelled instead of onPostExecute, so no labels or adapter are set afterwards.
		if (getListView != null) {
			getListView.cancel(true);
		}
	}
}
