/*
 * Scrapes one page of a paged listing from a fixed site with Jsoup and shows its entries in a
 * ListView, with previous and next buttons to move between pages. Each load runs in a GetListView
 * AsyncTask. Its onPreExecute shows a blocking progress dialog. Its doInBackground fetches the
 * page numbered by pageNum and parses it into a fresh PlayListArr. Its onPostExecute updates the
 * page labels, binds the adapter and makes a row click open PlayListActivity. pageNum is shared
 * between the buttons and the task, so each button handler changes it before starting a new task.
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

public class NewsFragment_tvwang extends Fragment implements View.OnClickListener, LocationListener {
    private final String TAG = " NewsFragment_tvwang - ";
    private String baseUrl = "http://minttv.co.kr";
    /**
     * Appended to baseUrl with pageNum at the end, so page 3 ends the request URL with cur_pag=3.
     */
    private String categoryUrl = "/board/main/list_?cat_=OA==&typ_=sub&cur_pag=";

    private ListView listView;
    private ArrayList<PlayListItem> PlayListArr;
    /**
     * Holds the most recently started load, the only one onDestroy can cancel.
     */
    private GetListView getListView = null;

    private ProgressDialog mProgressDialog;

    private TextView tv_currentPage;
    private TextView tv_lastPage;
    private Button preBtn;
    private Button nextBtn;

    /**
     * 1-based page number that the next load requests; only the two buttons change it, and never
     * below 1.
     */
    private int pageNum = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        listView = (ListView)view.findViewById(R.id.playlist_view);

        tv_currentPage = (TextView)view.findViewById(R.id.fr01_currentpage);
        tv_lastPage = (TextView)view.findViewById(R.id.fr01_lastpage);

        preBtn = (Button)view.findViewById(R.id.fr01_prebtn);
        nextBtn = (Button)view.findViewById(R.id.fr01_nextbtn);

        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        // 목록 가져오기 작업 실행
        getListView = new GetListView();
        // Started only after every view field is assigned, because onPostExecute writes to the
        // labels and the list.
        getListView.execute();
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fr01_prebtn:
                // Page 1 is the floor: pressing previous there shows a toast and starts no load.
                if (pageNum != 1) {
                    pageNum = pageNum - 1;
                    // 목록 가져오기 작업 실행
                    getListView = new GetListView();
                    getListView.execute();
                } else {
                    Toast.makeText(getActivity(), "첫 페이지 입니다.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.fr01_nextbtn:
                // The upper bound is whatever the last-page label currently shows, as set by the
                // most recent load. An empty label counts as the last page.
                if (tv_lastPage.getText().toString().matches("\\d+") && pageNum != Integer.parseInt(tv_lastPage.getText().toString())) {
                    pageNum = pageNum + 1;
                    // 목록 가져오기 작업 실행
                    getListView = new GetListView();
                    getListView.execute();
                } else {
                    Toast.makeText(getActivity(), "마지막 페이지 입니다.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * LocationListener callbacks, all left empty.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog field holds the latest load's dialog; dismissing it here covers a task whose
        // onPostExecute will not run.
        if (mProgressDialog != null) mProgressDialog.dismiss();
        // The task started last is held in this field. A cancelled AsyncTask skips
        // onPostExecute.
        if(getListView !=null) getListView.cancel(true);
    }

    public class GetListView extends AsyncTask<Void, Void, Void> {
        /**
         * Per-task last-page text, so each load reports its own value to onPostExecute.
         */
        String tempLastPage = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog replaces the field on each load, so later dismiss calls reach the
            // newest one.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle("잠시만 기다려 주세요.");
            mProgressDialog.setMessage("화면 로딩중입니다.");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A new list is made for each load. The click handler reads the list it was set up
            // with, so positions resolve against the rows shown.
            PlayListArr = null;
            PlayListArr = new ArrayList<>();
            try {
                // Waits up to 15 seconds; any network or parse failure goes to the catch below,
                // leaving PlayListArr empty or holding only the rows added before the error.
                Document doc = Jsoup.connect(baseUrl + categoryUrl + pageNum).timeout(15000).userAgent("Chrome").get();
                // Entries are the anchors inside div.lis; of the anchors in div.btm, the last is
                // read as the link to the final page.
                Elements items = doc.select("div.lis a");
                Elements pageLinks = doc.select("div.btm a");
                // tempLastPage is only set inside this loop, so a page with no items or no paging
                // links leaves it empty and the last-page label is cleared.
                for(int i=0; i<items.size(); i++){
                // 이미지 URL
                String imgUrl = items.get(i).select("img").attr("src");
                // 타이틀
                String Title = items.get(i).select("a").attr("title");
                // 목록 URL
                String listUrl = items.get(i).select("a").attr("href");
                // 링크의 class 속성
                String updateDt = items.get(i).select("a").attr("class");

                if (!pageLinks.isEmpty()) {
                    tempLastPage = pageLinks.get(pageLinks.size()-1).attr("href");
                    // Keeps the text after the last '=' and drops the final two characters; for an
                    // href ending in cur_pag=1234 this gives 12.
                    tempLastPage = tempLastPage.substring(tempLastPage.lastIndexOf("=")+1, tempLastPage.length()-2);
                }

                // Only anchors whose class contains lpt become rows; the others are logged but
                // skipped. The class string is also stored as the item's fourth value.
                if(updateDt.contains("lpt")) {
                    PlayListArr.add(new PlayListItem(imgUrl, Title, listUrl, updateDt));
                }
                Log.d(TAG, "imgUrl : " + imgUrl);
                Log.d(TAG, "title : " + Title);
                Log.d(TAG, "listUrl : " + listUrl);
                Log.d(TAG, "updateDt : " + updateDt);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Shows the page just requested, even when the fetch failed.
            tv_currentPage.setText("" + pageNum);
            tv_lastPage.setText(tempLastPage);

            // An empty list means either a failed fetch or a page with no lpt entries.
            if (PlayListArr.size() == 0) {
                Toast.makeText(getActivity(), "서버 부하로 영상 정보를 읽어올 수 없습니다.\n잠시 후 다시 이용해 주세요.", Toast.LENGTH_SHORT).show();
            }

            // ListView에서 사용하기 위해 아답터에 뿌려준다.
            listView.setAdapter(new PlayListAdapter(getActivity(), PlayListArr, R.layout.item_playlist_listview));
            final ArrayList<PlayListItem> shownList = PlayListArr;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Connectivity is checked at click time; without it only a toast is shown.
                    if (NetworkUtil.getConnectivity(getActivity())) {
                        Intent intent = new Intent(getActivity(), PlayListActivity.class);
                        // The row's list URL, image URL and title go to PlayListActivity as
                        // extras.
                        intent.putExtra("listUrl", shownList.get(position).getListUrl());
                        intent.putExtra("imgUrl", shownList.get(position).getImgUrl());
                        intent.putExtra("title", shownList.get(position).getTitle());
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Dismissed last, after the list has been rebound.
            mProgressDialog.dismiss();
        }
    }
}
