/*
 * Shows a paged list of drama entries scraped from a category page, with previous and next buttons
 * to move between pages. onCreateView wires the views and starts a GetListView task, and each
 * button press that passes the bounds check changes pageNum and starts a new task. Every task
 * shows a progress dialog, reads the last page number and every thumbnail entry off the main
 * thread, then fills the labels, a new adapter and a row click handler that opens
 * PlayListActivity. pageNum, PlayListArr and mProgressDialog are shared by the fragment and the
 * tasks, and the LocationListener callbacks have empty bodies.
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

public class DramaFragment_kkull extends Fragment implements View.OnClickListener, LocationListener {

    private final String TAG = " DramaFragment_kkull - ";
    private String baseUrl = "https://kkuii.com";
    /**
     * The page number is appended directly, so page 2 requests categoryUrl followed by "2".
     */
    private String categoryUrl = "/pin/category/tv/drama/page/";
    private TextView tv_currentPage;
    private TextView tv_lastPage;
    private Button nextBtn;
    private Button preBtn;
    private ListView listView;
    private ArrayList<PlayListItem> PlayListArr;
    private ProgressDialog mProgressDialog;
    private GetListView getListView = null;
    /**
     * Starts at 1 and is changed only by onClick; each task reads it when it builds the URL.
     */
    private int pageNum = 1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout and view ids are shared with the other list fragments, so both use the same
        // page labels and buttons.
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);

        listView = (ListView) view.findViewById(R.id.playlist_view);

        tv_currentPage = (TextView) view.findViewById(R.id.fr01_currentpage);
        tv_lastPage = (TextView) view.findViewById(R.id.fr01_lastpage);

        preBtn = (Button) view.findViewById(R.id.fr01_prebtn);
        nextBtn = (Button) view.findViewById(R.id.fr01_nextbtn);

        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        // task getlistview
        getListView = new GetListView();
        // Each load needs a new task object, because an AsyncTask runs at most once.
        getListView.execute();

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 다음 패이지
            case R.id.fr01_nextbtn:
                // The upper bound is whatever onPostExecute last wrote into tv_lastPage; an empty
                // label, left by a failed load, counts as the last page.
                if (tv_lastPage.getText().toString().matches("\\d+") && pageNum != Integer.parseInt(tv_lastPage.getText().toString())) {
                    // Raised before the new task starts, so the fetch and the label both use the
                    // next page.
                    pageNum++;
                    getListView = new GetListView();
                    getListView.execute();
                } else {
                    Toast.makeText(getActivity(), "마지막 페이지 입니다.", Toast.LENGTH_LONG).show();
                }
                break;
            // 이전 패이지
            case R.id.fr01_prebtn:
                // Stops at page 1 with a toast rather than requesting page 0.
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
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog of the task started last, so it does not stay on screen after the
        // fragment is gone.
        if (mProgressDialog != null) mProgressDialog.dismiss();
        // getListView holds the task started last, from onCreateView or a page button.
        if (getListView != null) {
            // A cancelled AsyncTask skips onPostExecute, so a load still running does not write to
            // the views afterwards.
            getListView.cancel(true);
        }
    }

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

    public class GetListView extends AsyncTask<Void, Void, Void> {

        /**
         * Stays empty when the fetch throws before the pagination is read, and that empty label
         * then blocks the next button.
         */
        String tempLastPage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Created on the main thread before the background fetch, with the fragment's activity
            // as context.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle("잠시만 기다려 주세요.");
            mProgressDialog.setMessage("화면 로딩중입니다.");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            PlayListArr = null;
            // A new list each time, so the adapter from the previous page keeps its own list
            // untouched.
            PlayListArr = new ArrayList<>();
            try {
                // Fails after 15000 ms or on any HTTP error; the exception goes to the catch and
                // PlayListArr stays empty.
                Document document = Jsoup.connect(baseUrl + categoryUrl + pageNum).timeout(15000).userAgent("Chrome").get();
                // Each thumbnail holder inside a published post is one row.
                Elements items = document.select(".status-publish div.thumb-holder");

                // 카테고리  끝 페이지를 읽어오기 위함
                Elements pageLinks = document.select(".pagination a");

                // attr reads the first matched link, so an empty href means no pagination links
                // and a single page, "1".
                if (pageLinks.attr("href").length() == 0) {
                    tempLastPage = "1";
                } else if (pageLinks.get(pageLinks.size() - 1).text().equals("》")) {

                    // After a "》" link, the a.last href is stripped to its digits, so "/page/42/"
                    // gives "42".
                    tempLastPage = document.select(".pagination a.last").attr("href").replaceAll("[^0-9]", "");
                } else if (pageLinks.get(pageLinks.size() - 1).text().equals("〉")) {

                    // After a "〉" link, the link before it shows the highest listed page number as
                    // its text.
                    tempLastPage = pageLinks.get(pageLinks.size() - 2).text();
                } else {
                    // Otherwise the current page is taken as the last one, such as on the final
                    // page, where no forward link appears.
                    tempLastPage = document.select(".pagination span.current").text();
                }

                // Removes thousands separators, so "1,234" becomes "1234" and passes the digits
                // check in onClick.
                tempLastPage = tempLastPage.replaceAll("\\,", "");
                Log.d(TAG, "urlPath :  " + tempLastPage);

                for (int i = 0; i < items.size(); i++) {
                    String imgUrl = items.get(i).select("img").attr("src");
                    // The title comes from the image's alt text, and updateDt comes from the .date
                    // element's text.
                    String title = items.get(i).select("img").attr("alt");
                    String listUrl = items.get(i).select("a").attr("href");
                    String updateDt = items.get(i).select(".date").text();
                    // Every entry is added, with no filter, so the row count equals the number of
                    // thumbnail holders.
                    PlayListArr.add(new PlayListItem(imgUrl, title, listUrl, updateDt));
                    Log.d(TAG, "imgUrl : " + imgUrl);
                    Log.d(TAG, "title : " + title);
                    Log.d(TAG, "listUrl : " + listUrl);
                    Log.d(TAG, "updateDt : " + updateDt);
                }
            } catch (Exception e) {
                // Stops parsing; tempLastPage and any rows already added are kept.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            tv_currentPage.setText("" + pageNum);
            // Writes the value that onClick later parses as the upper bound.
            tv_lastPage.setText(tempLastPage);

            if (PlayListArr.size() == 0) {
                // The new adapter is set even for an empty list, so a failed load clears the list
                // that was shown.
                Toast.makeText(getActivity(), "서버 부하로 영상 정보를 읽어올 수 없습니다.\n잠시 후 다시 이용해 주세요.", Toast.LENGTH_SHORT).show();
            }

            PlayListAdapter playListAdapter = new PlayListAdapter(getActivity(), PlayListArr, R.layout.item_playlist_listview);
            listView.setAdapter(playListAdapter);

            // The row index refers to the list shown, even while the next page loads into
            // PlayListArr.
            final ArrayList<PlayListItem> shownList = PlayListArr;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (NetworkUtil.getConnectivity(getActivity())) {
                        Intent intent = new Intent(getActivity(), PlayListActivity.class);
                        intent.putExtra("listUrl", shownList.get(i).getListUrl());
                        intent.putExtra("imgUrl", shownList.get(i).getImgUrl());
                        intent.putExtra("title", shownList.get(i).getTitle());
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Closes the dialog in the field when this task finishes.
            mProgressDialog.dismiss();
        }
    }
}
