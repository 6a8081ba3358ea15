/*
 * Shows one page at a time of a scraped video list in a ListView, with previous and next buttons
 * that move between pages. onCreateView wires the views and starts a GetListView task, and a
 * button press that passes the bounds check changes pageNum and starts another one. Each task
 * shows a progress dialog, then fetches and parses the page off the main thread into PlayListArr
 * and tempLastPage. Back on the main thread, it fills the page labels, installs a fresh adapter,
 * and sets a row click handler that opens PlayListActivity. pageNum, PlayListArr and
 * mProgressDialog are fields shared by the fragment and every task, and the LocationListener
 * callbacks have empty bodies.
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

public class AniFragment_tvwang extends Fragment implements View.OnClickListener, LocationListener {

    private final String TAG = " AniFragment_tvwang - ";
    /**
     * The request URL is baseUrl + categoryUrl + pageNum, so page 3 ends in "cur_pag=3".
     */
    private String baseUrl = "http://minttv.co.kr";
    private String categoryUrl = "/board/main/list_?cat_=MTEsMTMs&typ_=mai&cur_pag=";
    private TextView tv_currentPage;
    private TextView tv_lastPage;
    private Button nextBtn;
    private Button preBtn;
    private ListView listView;
    /**
     * Replaced by a new list at the start of every doInBackground, and read by onPostExecute of
     * the same task.
     */
    private ArrayList<PlayListItem> PlayListArr;
    /**
     * Each task creates its own dialog in onPreExecute and stores it here, so this holds the
     * dialog of the task started last.
     */
    private ProgressDialog mProgressDialog;
    private GetListView getListView = null;
    /**
     * One-based page index, changed only by onClick and read by doInBackground to build the URL.
     */
    private int pageNum = 1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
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
        // An AsyncTask instance can be executed only once, so every load, here and in onClick,
        // builds a new GetListView.
        getListView.execute();

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 다음 패이지
            case R.id.fr01_nextbtn:
                // The upper bound comes from the text shown in tv_lastPage, which onPostExecute
                // fills from the parsed pagination. Text that is not a number counts as the last page.
                if (tv_lastPage.getText().toString().matches("\\d+") && pageNum != Integer.parseInt(tv_lastPage.getText().toString())) {
                    // pageNum is raised before the task starts, so doInBackground requests the new
                    // page.
                    pageNum++;
                    getListView = new GetListView();
                    getListView.execute();
                } else {
                    Toast.makeText(getActivity(), "마지막 페이지 입니다.", Toast.LENGTH_LONG).show();
                }
                break;
            // 이전 패이지
            case R.id.fr01_prebtn:
                // Page 1 is the lower bound, so pageNum never drops below 1.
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
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Inner, non-static task: it reads and writes the fragment's fields, and onPreExecute and
     * onPostExecute run on the main thread around doInBackground.
     */
    public class GetListView extends AsyncTask<Void, Void, Void> {

        /**
         * Starts empty for each task, so a load that finds no pagination writes an empty last-page
         * label.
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
            // Shown before doInBackground starts, and closed in onPostExecute or onDestroy;
            // touches outside it do not close it.
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            PlayListArr = null;
            // A fresh list, so rows from the previous page never mix in, and the list the current
            // adapter holds is not cleared.
            PlayListArr = new ArrayList<>();
            try {
                // Waits up to 15000 ms. Any network or HTTP failure throws into the catch below,
                // leaving PlayListArr empty.
                Document document = Jsoup.connect(baseUrl + categoryUrl + pageNum).timeout(15000).userAgent("Chrome").get();
                // Every anchor inside a div.lis element is a candidate row.
                Elements items = document.select("div.lis a");


                // Pagination anchors; only the last one is read, for the last page number.
                Elements pageLinks = document.select("div.btm a");

                for (int i = 0; i < items.size(); i++) {
                    // Jsoup's select also matches the element itself, so select("a") on an anchor
                    // returns that anchor and its attributes.
                    String imgUrl = items.get(i).select("img").attr("src");
                    String title = items.get(i).select("a").attr("title");
                    String listUrl = items.get(i).select("a").attr("href");
                    // The anchor's class attribute is stored as updateDt and also decides below
                    // whether the item is kept.
                    String updateDt = items.get(i).select("a").attr("class");
                    // The last pagination link is read again for every item, giving the same value
                    // each time. When there are no items or no pagination links, tempLastPage stays "".
                    if (!pageLinks.isEmpty()) {
                        tempLastPage = pageLinks.get(pageLinks.size() - 1).attr("href");
                        // Keeps the text after the last "=" and drops the final two characters, so an
                        // href ending "cur_pag=25xy" gives "25". If that tail is shorter than two
                        // characters, substring throws, the catch below handles it, and the raw href
                        // read above remains.
                        tempLastPage = tempLastPage.substring(tempLastPage.lastIndexOf("=") + 1, tempLastPage.length() - 2);
                    }
                    // Only anchors whose class contains "lpt" become rows; the rest are just
                    // logged.
                    if (updateDt.contains("lpt")) {
                        PlayListArr.add(new PlayListItem(imgUrl, title, listUrl, updateDt));
                    }

                    Log.d(TAG, "imgUrl : " + imgUrl);
                    Log.d(TAG, "title : " + title);
                    Log.d(TAG, "listUrl : " + listUrl);
                    Log.d(TAG, "updateDt : " + updateDt);
                }
            } catch (Exception e) {
                // An exception stops the loop, but rows added before it stay in PlayListArr.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The current page label always follows pageNum, even when the load failed.
            tv_currentPage.setText("" + pageNum);
            tv_lastPage.setText(tempLastPage);

            // The adapter is still replaced after this toast, so an empty load clears the old rows
            // instead of keeping them.
            if (PlayListArr.size() == 0) {
                Toast.makeText(getActivity(), "서버 부하로 영상 정보를 읽어올 수 없습니다.\n잠시 후 다시 이용해 주세요.", Toast.LENGTH_SHORT).show();
            }

            PlayListAdapter playListAdapter = new PlayListAdapter(getActivity(), PlayListArr, R.layout.item_playlist_listview);
            listView.setAdapter(playListAdapter);

            // The list shown is read when the row is clicked, even while the next page loads.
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

            // Closes the dialog held in the field when this task finishes.
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog still showing for a task that has not finished.
        if (mProgressDialog != null) mProgressDialog.dismiss();
        // getListView holds the task started last, from onCreateView or a page button.
        if (getListView != null) {
            // With cancel(true) the worker thread is interrupted, and AsyncTask calls onCancelled
            // instead of onPostExecute, so the views are not touched after destruction.
            getListView.cancel(true);
        }
    }
}
