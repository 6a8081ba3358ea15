/*
 * Shows one page of a drama listing scraped from a web page, with previous and next buttons that
 * step through its pages. onCreateView wires the views and starts a GetListView task, and each
 * button press that passes its bound check changes pageNum and starts a new task. The task
 * downloads the page for pageNum on a worker thread and keeps only the anchors whose class marks
 * them as video rows. It then binds them to the list on the main thread, and a tap opens
 * PlayListActivity. pageNum, PlayListArr, mProgressDialog and getListView are fields shared
 * between the fragment and the task.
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

/**
 * DramaFragment - 티비왕 <<드라마>> 메뉴 리스트 프래그먼트
 */
public class DramaFragment_tvwang extends Fragment implements View.OnClickListener, LocationListener {
    private final String TAG = " DramaFragment_tvwang - ";

    // URL
    private String baseUrl = "http://minttv.co.kr";
    /**
     * The page number is appended after "cur_pag=", so page 2 requests baseUrl + categoryUrl +
     * "2".
     */
    private String categoryUrl = "/board/main/list_?cat_=Ng==&typ_=sub&cur_pag=";
    /**
     * Holds only the most recently started task, so onDestroy cancels that one.
     */
    private GetListView getListView = null;

    // Layout
    private ProgressDialog mProgressDialog;
    private ListView listView;
    private Button preBtn, nextBtn;
    private TextView tv_currentPage, tv_lastPage;

    // ArrayList
    private ArrayList<PlayListItem> PlayListArr;

    // Variable
    private int pageNum = 1;                    // 페이지 번호


    @Nullable
    @Override
    public View onCreateView(LayoutInflater _inflater, @Nullable ViewGroup _container, @Nullable Bundle _savedInstanceState) {
        View view = _inflater.inflate(R.layout.fragment_playlist, _container, false);

        listView = view.findViewById(R.id.playlist_view);

        tv_currentPage = view.findViewById(R.id.fr01_currentpage);
        tv_lastPage = view.findViewById(R.id.fr01_lastpage);

        preBtn = view.findViewById(R.id.fr01_prebtn);
        nextBtn = view.findViewById(R.id.fr01_nextbtn);
        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        // Elements 가져오기
        getListView = new GetListView();
        getListView.execute();

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Next is allowed only when the last-page label is all digits and pageNum differs from
            // it, so an empty label blocks it. Example: with label "7", pageNum 7 shows the toast
            // and pageNum 6 moves to 7.
            case R.id.fr01_nextbtn:
                // 마지막페이지 조건
                if (tv_lastPage.getText().toString().matches("\\d+") && pageNum != Integer.parseInt(tv_lastPage.getText().toString())) {
                    pageNum++;
                    // pageNum is changed before the task starts because doInBackground reads the
                    // field to build the URL.
                    getListView = new GetListView();
                    getListView.execute();
                } else {
                    Toast.makeText(getActivity(), "마지막 페이지 입니다.", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.fr01_prebtn:
                // 첫페이지 조건
                if (pageNum != 1) {
                    pageNum--;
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
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so a late result does
        // not touch the views of a destroyed fragment.
        super.onDestroy();
        if (mProgressDialog != null) mProgressDialog.dismiss();
        // Cancels the task started last, from onCreateView or a page button.
        if (getListView != null) {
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


    /**
     * A new task is made for each page load, so tempLastPage starts empty each time, and a page
     * without page links clears the last-page label.
     */
    public class GetListView extends AsyncTask<Void, Void, Void> {
        String tempLastPage = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // 프로그레스바 표시
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle("잠시만 기다려 주세요.");
            mProgressDialog.setMessage("화면 로딩중입니다.");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A fresh list is assigned before the request so rows of the previous page never mix
            // in. If the request fails, the list stays empty.
            PlayListArr = null;
            PlayListArr = new ArrayList<PlayListItem>();

            try {
                // Waits up to 15000 ms. Any exception from the request or the parsing is caught
                // below, and rows added before it are kept.
                Document doc = Jsoup.connect(baseUrl + categoryUrl + pageNum)
                        .timeout(15000).userAgent("Chrome").get();

                // Every anchor inside div.lis is a candidate row. The anchors in div.btm are the
                // page links.
                Elements e_list = doc.select("div.lis a");
                Elements e_pages = doc.select("div.btm a");

                for (int i=0; i<e_list.size(); i++) {
                    String imgUrl = e_list.get(i).select("img").attr("src");
                    // select("a") on an anchor also matches the anchor itself, so title, href and
                    // class all come from that same anchor.
                    String title = e_list.get(i).select("a").attr("title");
                    String listUrl = e_list.get(i).select("a").attr("href");
                    // The class attribute is kept as updateDt and decides below whether the anchor
                    // becomes a row.
                    String updateDt = e_list.get(i).select("a").attr("class");

                    // 전체 페이지 검색
                    if (!e_pages.isEmpty()) {
                        // Recomputed on every pass from the same links, so each pass gives the
                        // same value.
                        tempLastPage = e_pages.get(e_pages.size() - 1).attr("href");
                        // Takes the text after the last "=" and drops the final two characters.
                        // Example: "...=1234" gives "12". If the end index falls below the start
                        // index, substring throws and the catch below ends the loop.
                        tempLastPage = tempLastPage.substring(tempLastPage.lastIndexOf("=") + 1, tempLastPage.length() - 2);
                    }

                    // updateDt 에 lpt 값이 있으면 list에 담는 동시에
                    // lpt 값이 없으면 영상 list가 아니라고 판별
                    if (updateDt.contains("lpt")) {
                        // Skipped anchors leave no gap in the list, so a clicked position indexes
                        // the list shown, not e_list.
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
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The label set here is what the next button's check parses.
            tv_currentPage.setText("" + pageNum);
            tv_lastPage.setText(tempLastPage);

            // An empty list is still bound below, so rows of the previous page disappear.
            if (PlayListArr.size() == 0) {
                Toast.makeText(getActivity(), "서버 부하로 영상 정보를 읽어올 수 없습니다.\n" +
                        "잠시 후 다시 이용해 주세요.", Toast.LENGTH_SHORT).show();
            }

            listView.setAdapter(new PlayListAdapter(getActivity(), PlayListArr, R.layout.item_playlist_listview));
            // Captured so taps index the list bound here, even after a later task assigns a new
            // list to PlayListArr.
            final ArrayList<PlayListItem> shownList = PlayListArr;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> _adapterView, View _view, int i, long l) {

                    // Network 상태 확인
                    if (NetworkUtil.getConnectivity(getActivity())) {
                        Intent intent = new Intent(getActivity(), PlayListActivity.class);
                        // listUrl, imgUrl and title of the tapped row are passed as extras.
                        // Connectivity is checked again on each tap.
                        intent.putExtra("listUrl", shownList.get(i).getListUrl());
                        intent.putExtra("imgUrl", shownList.get(i).getImgUrl());
                        intent.putExtra("title", shownList.get(i).getTitle());
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Dismisses the dialog currently held in mProgressDialog.
            mProgressDialog.dismiss();
        }
    }
}
