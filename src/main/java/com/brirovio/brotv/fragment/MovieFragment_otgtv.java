/*
 * Shows a paged movie list whose rows come from td.list-subject cells of the fetched page.
 * onCreateView binds the views and starts the first GetListView, and each button press adjusts
 * pageNum and starts a new one. doInBackground replaces PlayListArr, adds one PlayListItem per
 * cell, and takes the last page number from the href of the final pager link. onPostExecute shows
 * both numbers, installs a new adapter and click listener, and closes the dialog opened in
 * onPreExecute.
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
 * Shows one page of a movie listing at a time. Each fetch runs in GetListView, and the prev/next
 * buttons move pageNum between 1 and the number shown in tv_lastPage.
 */
public class MovieFragment_otgtv extends Fragment implements View.OnClickListener, LocationListener{

    private final String TAG = " MovieFragment_otgtv - ";
    private String baseUrl = "https://www.otgtv.com";
    private String categoryUrl = "/show/movie/section/new/p";
    /**
     * A new list is assigned by each load, and onPostExecute reads it on the UI thread.
     */
    private ArrayList<PlayListItem> PlayListArr;
    private ListView listView;
    /**
     * Only the task started last is referenced here, and it is the one onDestroy cancels.
     */
    private GetListView getListView = null;
    /**
     * Replaced in each onPreExecute. It is null until the first load starts, which onDestroy
     * checks.
     */
    private ProgressDialog mProgressDialog;
    private TextView tv_currentPage, tv_lastPage;
    private Button preBtn, nextBtn;
    /**
     * Starts at 1, and onClick keeps it at or above 1.
     */
    private int pageNum = 1;

    /**
     * The location callbacks are empty, so any update delivered to this listener is ignored.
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

    public MovieFragment_otgtv() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // fragment_playlist is the same layout the other movie fragments inflate, so the same view
        // ids are looked up.
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);

        listView = (ListView) view.findViewById(R.id.playlist_view);
        tv_currentPage = (TextView) view.findViewById(R.id.fr01_currentpage);
        tv_lastPage = (TextView) view.findViewById(R.id.fr01_lastpage);
        preBtn = (Button) view.findViewById(R.id.fr01_prebtn);
        nextBtn = (Button) view.findViewById(R.id.fr01_nextbtn);

        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        getListView = new GetListView();
        // The first page loads at once. The task is stored in getListView so onDestroy can cancel
        // it.
        getListView.execute();

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fr01_prebtn:
                // pageNum is changed before the task starts because doInBackground reads this
                // field when it builds the URL.
                if (pageNum != 1) {
                    pageNum = pageNum - 1;
                    getListView = new GetListView();
                    getListView.execute();
                } else Toast.makeText(getActivity(), "첫 페이지 입니다.", Toast.LENGTH_LONG).show();
                break;

            case R.id.fr01_nextbtn:
                // Next is allowed while pageNum differs from the number the last load wrote into
                // tv_lastPage; text that is not a number counts as the last page.
                if (tv_lastPage.getText().toString().matches("\\d+") && pageNum != Integer.parseInt(tv_lastPage.getText().toString())) {
                    // pageNum is incremented before the new task starts, so its URL asks for the
                    // following page.
                    pageNum = pageNum + 1;
                    getListView = new GetListView();
                    getListView.execute();
                } else Toast.makeText(getActivity(), "마지막 페이지 입니다.", Toast.LENGTH_LONG).show();
                break;
        }
    }

    public class GetListView extends AsyncTask<Void, Void, Void> {

        String tempLastPage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each load gets its own dialog, and the field then points to it for onPostExecute and
            // onDestroy.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle("잠시만 기다려 주세요.");
            mProgressDialog.setMessage("화면 로딩중입니다.");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A fresh list for each load, so rows from the previous page are not carried over.
            PlayListArr = null;
            PlayListArr = new ArrayList<>();

            try {
                // For page 3 this requests baseUrl + "/show/movie/section/new/p3". A timeout after
                // 15000 ms lands in the catch below, like any other exception.
                Document doc = Jsoup.connect(baseUrl + categoryUrl + pageNum).timeout(15000).userAgent("Chrome").get();

                // One list-subject cell per row, and each cell becomes one item.
                Elements contentElements = doc.select("td.list-subject");
                // The pager links. Below, only the last one and the third from last are read.
                Elements lastPageElements = doc.select("div.list-page.text-center ul a");

                // The pager is read inside the row loop, so a page with no rows leaves
                // tempLastPage empty. Every pass reads the same last pager link.
                for (int i = 0; i < contentElements.size(); i++) {
                    // attr and text return an empty string when nothing matches, so a cell without
                    // an image gives an empty imgUrl rather than an exception.
                    String imgUrl = contentElements.get(i).select("img").attr("src");
                    String title = contentElements.get(i).select("a").text();
                    String listUrl = contentElements.get(i).select("a").attr("href");
                    // updateDt holds the link's class attribute, not a date.
                    String updateDt = contentElements.get(i).select("a").attr("class");
                    // The last pager link ends in "p<number>"; fall back to a pager label when it has none
                    tempLastPage = lastPageElements.isEmpty() ? "" : lastPageElements.get(lastPageElements.size() - 1).attr("href");
                    // For a pager href ending in "/new/p12", this keeps "12".
                    tempLastPage = tempLastPage.substring(tempLastPage.lastIndexOf("p") + 1, tempLastPage.length());
                    // Only when that suffix is empty, for example an href ending in p, is the text
                    // of the third-from-last pager link used. With fewer than three links the
                    // value stays empty.
                    if (tempLastPage.isEmpty() && lastPageElements.size() >= 3)
                        tempLastPage = lastPageElements.get(lastPageElements.size() - 3).text();

                    PlayListArr.add(new PlayListItem(imgUrl, title, listUrl, updateDt));

                    Log.d(TAG, "imgUrl : " + imgUrl);
                    Log.d(TAG, "title : " + title);
                    Log.d(TAG, "listUrl : " + listUrl);
                    Log.d(TAG, "updateDt : " + updateDt);

                }
            } catch (Exception e) {
                // Any exception ends the loop. Rows added before it are kept and shown.
                e.printStackTrace();
            }
            // Results reach onPostExecute through PlayListArr and tempLastPage, not through the
            // return value.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // This runs on the UI thread once doInBackground returns. An empty list means the
            // fetch or parse failed, or the page had no rows.
            tv_currentPage.setText(pageNum + "");
            // An empty tempLastPage leaves tv_lastPage empty, so Next is refused until a later
            // load writes a number there.
            tv_lastPage.setText(tempLastPage);

            if (PlayListArr.size() == 0)
                Toast.makeText(getActivity(), "서버 부하로 영상 정보를 읽어올 수 없습니다.\n잠시 후 다시 이용해 주세요.", Toast.LENGTH_SHORT).show();
            // A new adapter is set on each load instead of updating the old one.
            listView.setAdapter(new PlayListAdapter(getActivity(), PlayListArr, R.layout.item_playlist_listview));

            // position indexes shownList, the same list passed to the adapter.
            final ArrayList<PlayListItem> shownList = PlayListArr;
            // This replaces the listener installed by the previous load.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Connectivity is checked at click time, before PlayListActivity starts.
                    if (NetworkUtil.getConnectivity(getActivity())) {
                        Intent intent = new Intent(getActivity(), PlayListActivity.class);
                        // PlayListActivity receives listUrl, imgUrl and title as extras. updateDt
                        // is not sent.
                        intent.putExtra("listUrl", shownList.get(position).getListUrl());
                        intent.putExtra("imgUrl", shownList.get(position).getImgUrl());
                        intent.putExtra("title", shownList.get(position).getTitle());
                        startActivity(intent);
                    } else Toast.makeText(getActivity(), "네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                }
            });
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here too, because a cancelled task never reaches the dismiss in
        // onPostExecute.
        if (mProgressDialog != null) mProgressDialog.dismiss();

        // The task started last is held here. cancel(true) may interrupt its thread, and a
        // cancelled task skips onPostExecute.
        if (getListView != null)
            getListView.cancel(true);
    }
}
