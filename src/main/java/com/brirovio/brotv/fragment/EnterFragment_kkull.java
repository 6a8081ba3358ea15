/*
 * Shows one page of a scraped video listing at a time in a ListView, with previous and next
 * buttons for paging. Each load runs a GetListView task: onPreExecute shows a progress dialog,
 * doInBackground fetches the page with Jsoup and fills PlayListArr and tempLastPage, and
 * onPostExecute updates the page labels, binds the adapter and dismisses the dialog. pageNum and
 * the tv_lastPage label are the state shared between the buttons and the task. onClick changes
 * pageNum before starting a new task, and it reads the last page back from the label. Tapping a
 * row opens PlayListActivity with that row's URL, image and title, but only while the network is
 * connected.
 */
package com.brirovio.brotv.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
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

public class EnterFragment_kkull extends Fragment implements View.OnClickListener {

    private final String TAG = " EnterFragment_kkull - ";
    /**
     * The request URL is baseUrl + categoryUrl + pageNum, so categoryUrl ends with "/page/" and
     * page 3 is requested as ".../page/3".
     */
    private String baseUrl = "https://kkuii.com";
    private String categoryUrl = "/pin/category/tv/enter/page/";

    private ListView listView;
    private TextView tv_currentPage, tv_lastPage;
    private Button preBtn, nextBtn;

    /**
     * Holds the latest task so onDestroy can cancel it. Each page change creates a new instance
     * because an AsyncTask can be executed only once.
     */
    private GetListView getListView = null;

    /**
     * Replaced by a new list at the start of every doInBackground, then handed to the adapter in
     * onPostExecute.
     */
    private ArrayList<PlayListItem> PlayListArr;

    private ProgressDialog mProgressDialog;

    /**
     * 1-based and never below 1, because the previous button stops at 1. It is used both in the
     * request URL and in the current-page label.
     */
    private int pageNum = 1; // 시작 페이지 정의

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View listview = inflater.inflate(R.layout.fragment_playlist, container, false);
        listView = listview.findViewById(R.id.playlist_view);
        tv_currentPage = listview.findViewById(R.id.fr01_currentpage);
        tv_lastPage = listview.findViewById(R.id.fr01_lastpage);
        preBtn = listview.findViewById(R.id.fr01_prebtn);
        nextBtn = listview.findViewById(R.id.fr01_nextbtn);

        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        // The first page loads as soon as the view is built. The task writes into the views found
        // above, so they must be assigned before execute().
        getListView = new GetListView();
        getListView.execute();

        return listview;
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.fr01_nextbtn:
                // The last-page number is read back from tv_lastPage. onPostExecute sets it, and
                // commas are stripped in doInBackground for this parse. An empty label, left by a
                // failed load, counts as the last page.
                if(tv_lastPage.getText().toString().matches("\\d+") && pageNum != Integer.parseInt(tv_lastPage.getText().toString())) {
                    pageNum += 1;
                    getListView = new GetListView();
                    getListView.execute();
                } else {
                    Toast.makeText(getActivity(), "마지막 페이지 입니다.", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.fr01_prebtn:
                // On page 1 a toast is shown and no request is made.
                if(pageNum != 1) {
                    pageNum -= 1;
                    getListView = new GetListView();
                    getListView.execute();
                } else {
                    Toast.makeText(getActivity(), "첫 페이지 입니다.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs both cleanups when the fragment goes away. cancel(true) interrupts the background
        // thread, and a cancelled AsyncTask gets onCancelled instead of onPostExecute, so the
        // views are not touched afterwards.
        if (mProgressDialog != null) mProgressDialog.dismiss();

        if (getListView != null) {
            getListView.cancel(true);
        }
    }

    public class GetListView extends AsyncTask<Void, Void, Void> {

        /**
         * Starts empty for each task, so a failed fetch writes an empty last-page label.
         */
        String tempLastPage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Create a progressdialog
            mProgressDialog = new ProgressDialog(getActivity());
            // Set progressdialog title
            mProgressDialog.setTitle("잠시만 기다려 주세요.");
            // Set progressdialog message
            mProgressDialog.setMessage("화면 로딩중입니다.");
            mProgressDialog.setIndeterminate(false);
            // Touching outside the dialog does not close it while a page loads.
            mProgressDialog.setCanceledOnTouchOutside(false);
            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A fresh list each run. The previous page's list stays bound to the old adapter and
            // click listener until onPostExecute replaces both.
            PlayListArr = null;
            PlayListArr = new ArrayList<>();

            try {
                // Connect to the Website URL
                Document doc = Jsoup.connect(baseUrl + categoryUrl + pageNum).timeout(15000).userAgent("Chrome").get();

                // Each thumb-holder inside a published post becomes one row. pageList holds the
                // pagination links used to work out the last page.
                Elements list = doc.select(".status-publish div.thumb-holder");
                Elements pageList = doc.select(".pagination a");

                // Elements.attr returns the first matching element's value that has the attribute,
                // so an empty result means no pagination link has an href, which is treated as a
                // single page.
                if (pageList.attr("href").length() == 0) {
                    tempLastPage = "1";
                } else if (pageList.get(pageList.size()-1).text().equals("》")) {
                    tempLastPage = doc.select(".pagination a.last").attr("href").replaceAll("[^0-9]", "");
                } else if (pageList.get(pageList.size()-1).text().equals("〉")) {
                    tempLastPage = pageList.get(pageList.size()-2).text();
                } else {
                    // Otherwise the current-page span is taken as the last page.
                    tempLastPage = doc.select(".pagination span.current").text();
                }
                tempLastPage = tempLastPage.replaceAll("\\,", ""); // 정규식으로 숫자속 , 값 제거

                Log.d(TAG, "urlPath :  " + tempLastPage);

                // Missing img, link or date elements give empty strings rather than exceptions, so
                // a row is still added with blank fields.
                for (int i = 0; i < list.size(); i++) {
                    String imgUrl = list.get(i).select("img").attr("src");
                    String title = list.get(i).select("img").attr("alt");
                    String listUrl = list.get(i).select("a").attr("href");
                    String updateDt = list.get(i).select(".date").text();

                    // Populate the ArrayList
                    PlayListArr.add(new PlayListItem(imgUrl, title, listUrl, updateDt));

                    Log.d(TAG, "imgUrl : " + imgUrl);
                    Log.d(TAG, "title : " + title);
                    Log.d(TAG, "listUrl : " + listUrl);
                    Log.d(TAG, "updateDt : " + updateDt);
                }
            } catch (Exception e) {
                // The failure is only printed. onPostExecute still runs, shows the empty-list
                // toast and binds an empty adapter.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The labels are written even after a failed load, so the current page shows pageNum
            // and the last page shows whatever tempLastPage holds.
            tv_currentPage.setText("" + pageNum);
            tv_lastPage.setText(tempLastPage);

            // 데이터가 없을 경우
            if (PlayListArr.size() == 0) {
                Toast.makeText(getActivity(), "서버 부하로 영상 정보를 읽어올 수 없습니다.\n잠시 후 다시 이용해 주세요.", Toast.LENGTH_SHORT).show();
            }

            // Pass the results into PlayListAdapter
            listView.setAdapter(new PlayListAdapter(getActivity(), PlayListArr, R.layout.item_playlist_listview));
            // Set the ListView item click.
            final ArrayList<PlayListItem> shownList = PlayListArr;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Connectivity is checked at tap time, not when the list was loaded.
                    if (NetworkUtil.getConnectivity(getActivity())) {
                        // Send single item listUrl to another activity
                        Intent intent = new Intent(getActivity(), PlayListActivity.class);
                        // position indexes shownList, the same list handed to the adapter.
                        intent.putExtra("listUrl", shownList.get(position).getListUrl());
                        intent.putExtra("imgUrl", shownList.get(position).getImgUrl());
                        intent.putExtra("title", shownList.get(position).getTitle());
                        startActivity(intent);

                    } else {
                        Toast.makeText(getActivity(), "네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Close the ProgressDialog
            mProgressDialog.dismiss();
        }
    }
}
