/*
 * Shows one page of a news table scraped from a web site, with page buttons and row clicks that
 * open PlayListActivity. onCreateView binds the views and starts a GetListView task, and the
 * buttons move pageNum by one and start a new task. Each task shows a dialog and, on a worker
 * thread, parses table cells into PlayListArr and a last-page number. It then sets the page
 * labels, the list adapter and a row click listener, and dismisses the dialog. pageNum,
 * PlayListArr, mProgressDialog and getListView are fragment fields shared by the fragment and
 * every task.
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

public class NewsFragment_otgtv extends Fragment implements View.OnClickListener, LocationListener {

    private final String TAG = " NewsFragment_otgtv - ";

    /**
     * baseUrl, categoryUrl and pageNum are concatenated to form the request URL, so page 2 ends in
     * "p2".
     */
    private String baseUrl = "https://www.otgtv.com";
    private String categoryUrl = "/show/news/section/new/p";

    /**
     * Each doInBackground replaces this with a new list, and onPostExecute passes that list to the
     * adapter.
     */
    private ArrayList<PlayListItem> PlayListArr;
    private ListView listView;
    private GetListView getListView = null;
    private ProgressDialog mProgressDialog;
    private TextView tv_currentPage, tv_lastPage;
    private Button preBtn, nextBtn;
    /**
     * The 1-based page. It stays at 1 or above, and the next button stops it at the number shown
     * in tv_lastPage.
     */
    private int pageNum = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_playlist, container, false);

        listView = (ListView) view.findViewById(R.id.playlist_view);
        tv_currentPage = (TextView) view.findViewById(R.id.fr01_currentpage);
        tv_lastPage = (TextView) view.findViewById(R.id.fr01_lastpage);
        preBtn = (Button) view.findViewById(R.id.fr01_prebtn);
        nextBtn = (Button) view.findViewById(R.id.fr01_nextbtn);

        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        // This task is kept in getListView, as are the tasks from the page buttons.
        getListView = new GetListView();
        getListView.execute();

        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.fr01_prebtn:

                // On page 1 nothing is fetched and only a toast is shown.
                if (pageNum != 1 ) {
                    pageNum = pageNum - 1;
                    getListView = new GetListView();
                    getListView.execute();
                } else {
                    Toast.makeText(getActivity(),"첫 페이지 입니다.", Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.fr01_nextbtn:

                // The upper bound is the number last written to tv_lastPage, parsed back from its
                // text. An empty label counts as the last page.
                if (tv_lastPage.getText().toString().matches("\\d+") && pageNum != Integer.parseInt(tv_lastPage.getText().toString())) {

                    pageNum = pageNum + 1;
                    getListView = new GetListView();
                    getListView.execute();

                } else {
                    Toast.makeText(getActivity(),"마지막 페이지 입니다.", Toast.LENGTH_LONG).show();
                }

                break;
        }

    }

    /**
     * Runs one page load: the dialog on the UI thread, the fetch and parse on a worker thread, and
     * the view updates back on the UI thread. An AsyncTask executes only once, so each page change
     * creates a new instance.
     */
    public class GetListView extends AsyncTask<Void, Void, Void> {
        /**
         * Set only inside the row loop, so a page with no list-subject cells leaves it empty, and
         * onClick then treats that page as the last.
         */
        String tempLastPage ="";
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
            // Touches outside the dialog don't close it, so it stays until onPostExecute or
            // onDestroy dismisses it.
            mProgressDialog.setCanceledOnTouchOutside(false);
            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Create an array
            PlayListArr = null;
            PlayListArr = new ArrayList<PlayListItem>();

            // Any failure, such as the 15 second timeout, lands in the catch below. The rows added
            // before the failure are kept, and onPostExecute still runs.
            try {
                // Connect to the web site
                Document document = Jsoup.connect(baseUrl+categoryUrl+pageNum).timeout(15000).userAgent("Chrome").get();
                // Get the list entry cells
                Elements items = document.select("td.list-subject");
                // Dates are paired with entries by index, so the i-th td.text-right is the date of
                // the i-th td.list-subject. If there are fewer date cells, get throws and the
                // catch keeps only the rows added before.
                Elements dateCells = document.select("td.text-right");
                // These pagination links are read only to work out the last page number.
                Elements pagelinks = document.select("div.list-page.text-center ul a");

                // Each td.list-subject cell yields one row, and its title gets the paired date
                // appended, as in "Headline [date]".
                for (int i = 0; i < items.size(); i++) {

                    // Get the thumbnail image url
                    String imgUrl = items.get(i).select("img").attr("src");
                    // Get the title
                    String title = items.get(i).select("a").text()+" ["+dateCells.get(i).text()+"]";
                    // Get the listUrl
                    String listUrl = items.get(i).select("a").attr("href");
                    // Get the update date
                    String updateDt = items.get(i).select("td").text();
                    // Get the lastPage
                    tempLastPage = pagelinks.isEmpty() ? "" : pagelinks.get(pagelinks.size()-1).attr("href");
                    // Keeps what follows the last 'p' in the last pagination href, so an href
                    // ending in "p25" gives "25". With no 'p', lastIndexOf returns -1 and the
                    // whole href is kept. An empty href stays empty.
                    tempLastPage = tempLastPage.substring(tempLastPage.lastIndexOf("p")+1,tempLastPage.length());
                    // If that leaves nothing and there are at least three links, the text of the
                    // third link from the end is used instead.
                    if (tempLastPage.isEmpty() && pagelinks.size() >= 3) {
                        tempLastPage = pagelinks.get(pagelinks.size()-3).text();
                    }

                    // The row is added only after every cell read above succeeded.
                    PlayListArr.add(new PlayListItem(imgUrl, title, listUrl, updateDt));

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
        protected void onPostExecute(Void args) {

            super.onPostExecute(args);

            tv_currentPage.setText(pageNum+"");
            tv_lastPage.setText(tempLastPage);

            // An empty list, from an empty page or a failed fetch, shows a toast while the empty
            // adapter is still set below.
            if ( PlayListArr.size() == 0 ) {
                Toast.makeText(getActivity(), "서버 부하로 영상 정보를 읽어올 수 없습니다.\n잠시 후 다시 이용해 주세요." , Toast.LENGTH_SHORT).show();
            }

            // Pass the results into PlayListAdapter.java
            listView.setAdapter(new PlayListAdapter(getActivity(), PlayListArr, R.layout.item_playlist_listview));

            // Click event for single list row
            final ArrayList<PlayListItem> shownList = PlayListArr;
            // The listener indexes shownList, the list this adapter was built from, because the
            // next task points PlayListArr at a new list.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // Connectivity is checked again on each row click. Without a connection only a
                    // toast is shown.
                    if (NetworkUtil.getConnectivity(getActivity())) {

                        // Only listUrl, imgUrl and title are sent to PlayListActivity.
                        Intent intent = new Intent(getActivity(), PlayListActivity.class);
                        // Pass all data listurl
                        intent.putExtra("listUrl", shownList.get(position).getListUrl());
                        // Pass all data imgurl
                        intent.putExtra("imgUrl", shownList.get(position).getImgUrl());
                        // Pass all data title
                        intent.putExtra("title", shownList.get(position).getTitle());

                        // Start PlayListActivity
                        startActivity(intent);
                    } else {

                        Toast.makeText(getActivity(), "네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();

                    }
                }
            });
            // Close the progressdialog
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses only the dialog held in mProgressDialog, which is the one created by the
        // latest task.
        if (mProgressDialog != null) mProgressDialog.dismiss();
        // Cancels the latest task and allows it to be interrupted. A cancelled AsyncTask skips
        // onPostExecute, so that task doesn't update the views after the fragment is destroyed.
        if  (getListView != null) getListView.cancel(true);
    }


    @Override
    public void onLocationChanged(Location location) { }

    @Override
    public void onProviderDisabled(String provider) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }
}
