/*
 * Shows one page of a scraped web listing and lets the user step between pages. onCreateView wires
 * the two paging buttons and starts a GetListView for the current page. Each button press moves
 * pageNum by one and starts a fresh GetListView. That task shows a progress dialog, downloads and
 * parses the page with Jsoup in the background, then fills the list, writes the current and last
 * page numbers into the two labels, and makes each row open PlayListActivity. pageNum, PlayListArr
 * and mProgressDialog are shared between the fragment and the task, and onDestroy dismisses the
 * dialog and cancels the latest task.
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

public class SisaFragment_kkull extends Fragment implements View.OnClickListener {
    private final String TAG = " SisaFragment_kkull - ";

    /**
     * Page URLs are built as baseUrl + categoryUrl + pageNum, so the address for page 3 ends in
     * "/page/3".
     */
    private String baseUrl = "https://kkuii.com";
    private String categoryUrl = "/pin/category/tv/docu/page/";
    private ProgressDialog mProgressDialog;
    private TextView tv_currentPage;
    private TextView tv_lastPage;
    private Button preBtn;
    private Button nextBtn;
    private GetListView getListView = null;
    /**
     * One-based page index. Only onClick changes it, keeping it between 1 and the number shown in
     * tv_lastPage, and doInBackground reads it when building the URL.
     */
    private int pageNum = 1;
    /**
     * Replaced with a new list on every task run; the adapter and row click listener of each run
     * keep the list that run built.
     */
    private ArrayList<PlayListItem> PlayListArr;
    private ListView listView;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_playlist, container, false);

        listView = (ListView) v.findViewById(R.id.playlist_view);

        tv_currentPage = (TextView) v.findViewById(R.id.fr01_currentpage);
        tv_lastPage = (TextView) v.findViewById(R.id.fr01_lastpage);
        preBtn = (Button) v.findViewById(R.id.fr01_prebtn);
        nextBtn = (Button) v.findViewById(R.id.fr01_nextbtn);
        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        // The first load fetches the current pageNum, which is 1 for a new fragment.
        getListView = new GetListView();
        getListView.execute();

        return v;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.fr01_nextbtn:
                // The upper bound is read back from tv_lastPage, which only GetListView sets. A
                // label that is not a plain number counts as the last page.
                if (tv_lastPage.getText().toString().matches("\\d+") && pageNum != Integer.parseInt(tv_lastPage.getText().toString())) {
                    // pageNum changes before the task starts because doInBackground reads it to
                    // build the URL; the labels are rewritten only when the task finishes.
                    pageNum++;
                    getListView = new GetListView();
                    getListView.execute();
                } else {
                    Toast.makeText(getActivity(), "마지막 페이지 입니다.", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.fr01_prebtn:
                // Page 1 is the lower bound, so pressing previous there only shows a toast.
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

    /**
     * Each run fetches page pageNum, replaces PlayListArr and refreshes both page labels. Every
     * run is stored in getListView.
     */
    public class GetListView extends AsyncTask<Void, Void, Void> {
        /**
         * Stays empty if the request or parsing fails before a value is set. onPostExecute then
         * writes the empty string to tv_lastPage, which blocks the next button until a later load
         * succeeds.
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
            // Touches outside the dialog do not close it, so it stays up until onPostExecute or
            // onDestroy dismisses it.
            mProgressDialog.setCanceledOnTouchOutside(false);
            // Show progressdialog
            mProgressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            PlayListArr = null;
            // A new empty list per run means a failed fetch shows no rows instead of the previous
            // page's rows.
            PlayListArr = new ArrayList<>();

            try {
                String url = baseUrl + categoryUrl + pageNum;
                // Uses a 15 second timeout; any network or HTTP failure is caught below and leaves
                // the list empty.
                Document doc =
                        Jsoup.connect(url)
                                .timeout(15000)
                                .userAgent("Chrome")
                                .get();

                String imgUrl;
                String title;
                String listUrl;
                String updateDt;
                // Each thumb-holder inside a published post becomes one row.
                Elements el = doc.select(".status-publish div.thumb-holder");
                // Elements.attr gives the href of the first matching link, or an empty string when
                // the page has no pagination links, which is read as a single page.
                String urlPath = doc.select(".pagination a").attr("href");

                // Work out the last page number from the pagination links
                if (urlPath.length() == 0) {
                    tempLastPage = "1";
                } else {
                    Elements lastElement = doc.select(".pagination a");
                    // The text of the final pagination link decides where the last page number is
                    // found.
                    String lastElementText = lastElement.get(lastElement.size()-1).text();

                    if(lastElementText.equals("》")){
                        // The link marked last points at the final page, so stripping every
                        // non-digit from its href leaves the number; for example, "/page/57/"
                        // becomes "57".
                        urlPath = doc.select(".pagination a.last").attr("href");
                        urlPath = urlPath.replaceAll("[^0-9]", "");
                        tempLastPage = urlPath;
                    }else if(lastElementText.equals("〉")){
                        // When the final link is the next arrow, the link just before it carries
                        // the highest listed page number as its text.
                        tempLastPage = lastElement.get(lastElement.size()-2).text();
                    }else {
                        // Otherwise no forward link follows, so the current page is taken as the
                        // last.
                        lastElementText = doc.select(".pagination span.current").text();
                        tempLastPage = lastElementText;
                    }
                }

                // Removes thousands separators, so "1,204" becomes "1204" and passes the digit
                // check in onClick.
                tempLastPage = tempLastPage.replaceAll("\\,", "");
                Log.d(TAG, "urlPath :  " + tempLastPage);

                // A missing img, link or date yields an empty string for that field rather than
                // skipping the row.
                for (int i = 0; i < el.size(); i++) {
                    imgUrl = el.get(i).select("img").attr("src");
                    title = el.get(i).select("img").attr("alt");
                    listUrl = el.get(i).select("a").attr("href");
                    updateDt = el.get(i).select(".date").text();

                    PlayListArr.add(new PlayListItem(imgUrl, title, listUrl, updateDt));

                    Log.d(TAG, "imgUrl : " + imgUrl);
                    Log.d(TAG, "title : " + title);
                    Log.d(TAG, "listUrl : " + listUrl);
                    Log.d(TAG, "updateDt : " + updateDt);
                }
            } catch (Exception e) {
                // Any exception ends parsing here; rows added before it stay in PlayListArr, and
                // tempLastPage keeps whatever was set.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            tv_currentPage.setText(pageNum + "");
            tv_lastPage.setText(tempLastPage);

            // The adapter is still set below, so an empty result clears the previous page's rows.
            if (PlayListArr.size() == 0)
                Toast.makeText(getActivity(), "서버 부하로 영상 정보를 읽어올 수 없습니다.\n잠시 후 다시 이용해 주세요.", Toast.LENGTH_SHORT).show();

            PlayListAdapter adapter = new PlayListAdapter(getActivity(), PlayListArr, R.layout.item_playlist_listview);
            listView.setAdapter(adapter);
            // Click event for single listitem
            final ArrayList<PlayListItem> shownList = PlayListArr;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The network check runs on each click, and PlayListActivity starts only when
                    // it passes.
                    if (NetworkUtil.getConnectivity(getActivity())) {
                        Intent intent = new Intent(getActivity(), PlayListActivity.class);
                        // Only listUrl, imgUrl and title are passed on; updateDt stays in the
                        // list.
                        intent.putExtra("listUrl", shownList.get(position).getListUrl());
                        intent.putExtra("imgUrl", shownList.get(position).getImgUrl());
                        intent.putExtra("title", shownList.get(position).getTitle());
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
        // Dismisses the dialog of the latest run, the only one mProgressDialog still references.
        if (mProgressDialog != null) mProgressDialog.dismiss();

        // The task started last is cancelled, and it may be interrupted mid-request.
        if (getListView != null)
            getListView.cancel(true);

    }
}
