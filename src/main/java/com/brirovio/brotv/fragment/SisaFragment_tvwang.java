/*
 * Shows one page of a remote video board as a list, with previous and next buttons to move between
 * pages. Each load runs in a GetListView task. onPreExecute shows a progress dialog,
 * doInBackground fetches and parses the page for pageNum with Jsoup into a new PlayListArr, and
 * onPostExecute updates the page labels, binds the list and makes row clicks open
 * PlayListActivity. pageNum, PlayListArr, mProgressDialog and the task reference are fragment
 * fields shared by the UI thread and the background step.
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

public class SisaFragment_tvwang extends Fragment implements View.OnClickListener, LocationListener {
    private final String TAG = " SisaFragment_tvwang - ";

    private ListView listView;
    private TextView tv_currentPage;
    private TextView tv_lastPage;
    private Button preBtn;
    private Button nextBtn;
    private ProgressDialog mProgressDialog;
    /**
     * The request URL is baseUrl + categoryUrl + pageNum, so the query must end with the page
     * parameter's '='; page 3 gives ...cur_pag=3.
     */
    private String baseUrl = "http://minttv.co.kr";
    private String categoryUrl = "/board/main/list_?cat_=OA==&typ_=sub&cur_pag=";
    private ArrayList<PlayListItem> PlayListArr;

    private GetListView getListView = null;
    /**
     * 1-based page index; onClick changes it before starting a load, and the task reads it both
     * for the URL and for tv_currentPage.
     */
    private int pageNum = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);

        listView = (ListView) view.findViewById(R.id.playlist_view);
        tv_currentPage = (TextView) view.findViewById(R.id.fr01_currentpage);
        tv_lastPage = (TextView) view.findViewById(R.id.fr01_lastpage);
        preBtn = (Button) view.findViewById(R.id.fr01_prebtn);
        nextBtn = (Button) view.findViewById(R.id.fr01_nextbtn);

        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        // onDestroy cancels the task started last, this one or one from onClick.
        getListView = new GetListView();
        getListView.execute();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fr01_prebtn:
                // Page 1 is the floor. The counter moves before the load starts, so a load that
                // yields nothing still shows the new number in tv_currentPage.
                if (pageNum != 1) {
                    pageNum--;
                    getListView = new GetListView();
                    getListView.execute();
                } else {
                    Toast.makeText(getActivity(), "첫 페이지 입니다.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.fr01_nextbtn:
                // The upper bound is whatever the last load wrote into tv_lastPage. Text that is
                // not a number, e.g. empty when no entry was parsed, counts as the last page.
                if (tv_lastPage.getText().toString().matches("\\d+") && pageNum != Integer.parseInt(tv_lastPage.getText().toString())) {
                    pageNum++;
                    getListView = new GetListView();
                    getListView.execute();
                } else {
                    Toast.makeText(getActivity(), "마지막 페이지 입니다.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog from the latest onPreExecute, then cancels the latest task; a
        // cancelled AsyncTask skips onPostExecute, which would otherwise touch this fragment's
        // views.
        if (mProgressDialog != null) mProgressDialog.dismiss();
        if (getListView != null) {
            getListView.cancel(true);
        }
    }


    /**
     * Playlist Http 통신으로 받아오기
     */
    public class GetListView extends AsyncTask<Void, Void, Void> {

        /**
         * Stays "" unless at least one list entry and a paging link were parsed, since it is only
         * set inside the loop.
         */
        String tempLastPage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A new dialog per load replaces the field, so onPostExecute and onDestroy act on the
            // most recent one.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle("잠시만 기다려 주세요.");
            mProgressDialog.setMessage("화면 로딩중입니다.");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A fresh list per load. The item click listener reads the list it was set up with,
            // so positions match the rows shown.
            PlayListArr = null;
            PlayListArr = new ArrayList<PlayListItem>();

            try {
                String resultURL = baseUrl + categoryUrl + pageNum;

                // A blocking GET with a 15-second timeout. A network error, a timeout or a
                // non-success status jumps to the catch, which leaves PlayListArr empty and
                // tempLastPage blank; onPostExecute then shows the toast.
                Document doc = Jsoup.connect(resultURL).timeout(15000).userAgent("Chrome").get();
                // Anchors inside div.lis are candidate rows; anchors inside div.btm are the pager
                // links, and the last of them is read as the final page.
                Elements videoList = doc.select("div.lis a"); // 영상리스트 파싱
                Elements pageLastBtns = doc.select("div.btm a"); // last 버튼 가져옴

                for (int i = 0; i < videoList.size(); i++) {
                    // videoList 파싱 시작
                    String imgUrl = videoList.get(i).select("img").attr("src");
                    // select("a") on an anchor also matches the anchor itself, so these read its
                    // own title, href and class; select("img") gives the nested image's src, or ""
                    // if there is none.
                    String title = videoList.get(i).select("a").attr("title");
                    String listUrl = videoList.get(i).select("a").attr("href");
                    String updateDt = videoList.get(i).select("a").attr("class");
                    if (!pageLastBtns.isEmpty()) {
                        // Every row gives the same result. The number is cut between the last '='
                        // and the final two characters, so an href ending "cur_pag=37ab" yields
                        // "37". An href too short for that throws on the first row, before any row
                        // is added, and tempLastPage keeps the raw href, which the next button
                        // treats as the last page.
                        tempLastPage = pageLastBtns.get(pageLastBtns.size() - 1).attr("href");// 버튼들 중 맨뒤의 버튼
                        tempLastPage = tempLastPage.substring(tempLastPage.lastIndexOf("=") + 1, tempLastPage.length() - 2);
                    }

                    // Only anchors whose class contains "lpt" become rows, although every anchor
                    // is logged below.
                    if (updateDt.contains("lpt")) {
                        PlayListArr.add(new PlayListItem(imgUrl, title, listUrl, updateDt));
                    }
                    Log.d(TAG, "imgUrl : " + imgUrl);
                    Log.d(TAG, "title : " + title);
                    Log.d(TAG, "listUrl : " + listUrl);
                    Log.d(TAG, "updateDt : " + updateDt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            tv_currentPage.setText(pageNum + "");
            tv_lastPage.setText(tempLastPage);
            // Zero rows covers a failed request and a page whose anchors all lack "lpt". The empty
            // adapter is still set, so the previous page's rows are cleared.
            if (PlayListArr.size() == 0) {
                Toast.makeText(getActivity(), "서버 부하로 영상 정보를 읽어올 수 없습니다.\n잠시 후 다시 이용해 주세요.", Toast.LENGTH_SHORT).show();
            }
            PlayListAdapter adapter = new PlayListAdapter(getActivity(), PlayListArr, R.layout.item_playlist_listview);
            listView.setAdapter(adapter);

            /**
             * List View 아이템 클릭시,
             */
            final ArrayList<PlayListItem> shownList = PlayListArr;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Checks connectivity before opening the playlist; position indexes
                    // shownList directly.
                    if (NetworkUtil.getConnectivity(getActivity())) {
                        Intent intent = new Intent(getActivity(), PlayListActivity.class);
                        intent.putExtra("listUrl", shownList.get(position).getListUrl());
                        intent.putExtra("imgUrl", shownList.get(position).getImgUrl());
                        intent.putExtra("title", shownList.get(position).getTitle());
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(),
                                "네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            mProgressDialog.dismiss();
        }
    }

    /**
     * The location callbacks do nothing, and nothing in this class registers for location updates.
     */
    @Override
    public void onLocationChanged(Location loc) {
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
}
