/*
 * Fetches one numbered page of a listing site with Jsoup, turns each entry into a PlayListItem and
 * shows the list with paging controls. onCreateView binds the views and starts the first
 * GetListView, and onClick moves pageNum and starts a new task. That task's doInBackground builds
 * the URL from pageNum, refills the shared PlayListArr and works out the last page number.
 * onPostExecute then writes both page numbers to the TextViews, sets a fresh adapter and
 * item-click listener, and closes the dialog opened in onPreExecute. The next button reads its
 * limit from tv_lastPage, which each load overwrites, and tapping an entry opens PlayListActivity
 * with its link, image and title.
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
 * Shows one page of list entries scraped from baseUrl + categoryUrl + pageNum, with previous and
 * next buttons. The LocationListener callbacks do nothing.
 */
public class MovieFragment_kkull extends Fragment implements View.OnClickListener, LocationListener {

    /**
     * Prefix for the Log.d lines written while parsing each entry.
     */
    private final String TAG = " MovieFragment_kkull - ";

    private ListView listView;
    private ProgressDialog mProgressDialog;
    private TextView tv_currentPage;
    private TextView tv_lastPage;
    private Button preBtn;
    private Button nextBtn;

    /**
     * Rebuilt by each load in doInBackground, then handed to the adapter and the click listener in
     * onPostExecute.
     */
    private ArrayList<PlayListItem> PlayListArr;

    private String baseUrl = "https://kkuii.com";
    /**
     * pageNum is appended as the last path segment. For example, page 3 requests
     * /pin/category/tv/movie/page/3.
     */
    private String categoryUrl = "/pin/category/tv/movie/page/";
    /**
     * Holds only the most recently started task, so onDestroy can cancel just that one.
     */
    private GetListView getListView = null;
    /**
     * The 1-based page being requested. onClick changes it before starting a task, and
     * doInBackground reads it to build the URL.
     */
    private int pageNum = 1;

    public MovieFragment_kkull() {
        // Required empty public constructor
    }

    //프래그먼트(Fragment)를 안드로이드 화면에 그리기 위한 메서드 입니다.
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        //onCreate 메서드 후에 호출됩니다.
        //프래그먼트(탭으로 사용하는 객체)와 안드로이드 뷰(View)를 그려 주기 위해서 필요한 레이아웃 XML 파일을 inflate 합니다.
        View rootView = inflater.inflate(R.layout.fragment_playlist, container, false);

        // The views are kept in fields because onClick and the task's onPostExecute use them after
        // this method returns.
        listView = (ListView) rootView.findViewById(R.id.playlist_view);
        //현재 페이지 TextView
        tv_currentPage = (TextView) rootView.findViewById(R.id.fr01_currentpage);
        //총 페이지
        tv_lastPage = (TextView) rootView.findViewById(R.id.fr01_lastpage);
        //이전 버튼
        preBtn = (Button) rootView.findViewById(R.id.fr01_prebtn);

        //다음 버튼
        nextBtn = (Button) rootView.findViewById(R.id.fr01_nextbtn);

        //버튼 리스너 설정
        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        getListView = new GetListView();
        // The first page loads as soon as the view exists. This task, like those from the page
        // buttons, is kept in getListView, so onDestroy can cancel it.
        getListView.execute();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fr01_prebtn:
                // pageNum never goes below 1.
                if (pageNum != 1) {
                    pageNum--;
                    getListView = new GetListView();
                    getListView.execute();
                } else {
                    Toast.makeText(getActivity(), "첫 페이지 입니다.", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.fr01_nextbtn:
                // Empty text in tv_lastPage, left by a failed load, counts as the last page.
                if (tv_lastPage.getText().toString().matches("\\d+") && pageNum != Integer.parseInt(tv_lastPage.getText().toString())) {
                    // The new page is fetched only after pageNum changes, because doInBackground
                    // reads the field when it builds the URL.
                    pageNum++;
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
        // mProgressDialog is null until the first onPreExecute runs. It is dismissed here too,
        // because a cancelled task never reaches the dismiss at the end of onPostExecute.
        if (mProgressDialog != null) mProgressDialog.dismiss();
        if (getListView != null) {
            // cancel(true) interrupts doInBackground. A cancelled task gets onCancelled instead of
            // onPostExecute.
            getListView.cancel(true);
        }
    }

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


    /**
     * doInBackground runs off the UI thread and only fills PlayListArr and tempLastPage. All view
     * work happens on the UI thread in onPreExecute and onPostExecute.
     */
    public class GetListView extends AsyncTask<Void, Void, Void> {

        /**
         * This stays empty if the request throws before the pagination checks run.
         */
        String tempLastPage = "";

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. Each task creates a new dialog and
            // stores it in mProgressDialog, where onPostExecute and onDestroy find it.
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(getActivity());
            // Set progressdialog title
            mProgressDialog.setTitle("잠시만 기다려 주세요.");
            // Set progressdialog message
            mProgressDialog.setMessage("화면 로딩중입니다.");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // 참조변수의 필드를 새롭게 초기화 하여, 가르키는 주소값을 변화시킨다...
            PlayListArr = null;
            // 다시 생성한 후, 새롭게 add 한다.
            PlayListArr = new ArrayList<>();

            // doc stays null if connect or get throws, and in that case nothing after that call in
            // the try block runs.
            Document doc = null;
            try {
                // get() sends the request and parses the response. For pageNum 2 the URL is
                // baseUrl + categoryUrl + "2". A timeout or an HTTP error throws and lands in the
                // catch.
                doc = Jsoup.connect(baseUrl + categoryUrl + pageNum) //연결할 사이트
                        .timeout(15000) // 연결시간 15초
                        .userAgent("Chrome") //User-Agent
                        .get();

                // Each thumb-holder inside a .status-publish element becomes one list item, with
                // no filtering.
                Elements items = doc.select(".status-publish div.thumb-holder"); //필요한 녀석만 꼬집어서 지정
                // The pager links. Their last entry decides which of the branches below reads the
                // last page number.
                Elements pageLinks = doc.select(".pagination a");

                // attr on Elements returns the first link's href. An empty value means there are
                // no pagination links, so there is only one page.
                if (pageLinks.attr("href").length() == 0) {
                    tempLastPage = "1";
                } else if (pageLinks.get(pageLinks.size() - 1).text().equals("》")){
                    // When the last pager link is the 》 arrow, the number comes from the href of
                    // a.last with every non-digit removed. For example, an href of
                    // /pin/category/tv/movie/page/57/ becomes 57.
                    tempLastPage = doc.select(".pagination a.last").attr("href");
                    tempLastPage = tempLastPage.replaceAll("[^0-9]","");
                } else if (pageLinks.get(pageLinks.size() - 1).text().equals("〉")){
                    // When the last link is the 〉 arrow, the link just before it is taken as the
                    // highest page number in the pager.
                    tempLastPage = pageLinks.get(pageLinks.size() - 2).text();
                } else{
                    // With no arrow, the text of span.current is used, so the current page is
                    // treated as the last one.
                    tempLastPage = doc.select(".pagination span.current").text();
                }

                // This removes thousands separators, so "1,234" becomes "1234" and parseInt in
                // onClick accepts it.
                tempLastPage = tempLastPage.replaceAll("\\,", "");
                Log.d(TAG, "urlPath :  " + tempLastPage);

                // select(...).attr and text return an empty string when nothing matches, so an
                // entry with no image or date gets empty fields rather than throwing.
                for (int i = 0; i < items.size(); i++) {
                    String imgUrl = items.get(i).select("img").attr("src");
                    // The title comes from the image's alt text rather than from the link.
                    String title = items.get(i).select("img").attr("alt");
                    String listUrl = items.get(i).select("a").attr("href");
                    String updateDt = items.get(i).select(".date").text();

                    PlayListArr.add(new PlayListItem(imgUrl, title, listUrl, updateDt));

                    Log.d(TAG, "imgUrl : " + imgUrl);
                    Log.d(TAG, "title : " + title);
                    Log.d(TAG, "listUrl : " + listUrl);
                    Log.d(TAG, "updateDt : " + updateDt);

                }
            } catch (Exception e) {
                // Any failure is swallowed here. Items added before it are kept and shown.
                e.printStackTrace();
            }

            // The return value carries nothing. Results reach onPostExecute through PlayListArr
            // and tempLastPage.
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Appending "" passes a String, because setText(int) would treat the number as a
            // string resource id.
            tv_currentPage.setText(pageNum + "");
            // This is the value the next button later compares pageNum against.
            tv_lastPage.setText(tempLastPage);

            // An empty list covers both a failed request and a page with no entries.
            if (PlayListArr.size() == 0) {
                Toast.makeText(getActivity(), "서버 부하로 영상 정보를 읽어올 수 없습니다.\n잠시 후 다시 이용해 주세요.", Toast.LENGTH_SHORT).show();
            }
            // Pass the results into PlayListAdapter
            listView.setAdapter(new PlayListAdapter(getActivity(), PlayListArr, R.layout.item_playlist_listview));

            // Capture ListView item click
            final ArrayList<PlayListItem> shownList = PlayListArr;
            // Each load installs a new listener, replacing the one from the previous page.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Connectivity is checked on every click before the detail screen opens.
                    if (NetworkUtil.getConnectivity(getActivity())) {

                        // Send clicked item data to PlayListActivity
                        Intent intent = new Intent(getActivity(), PlayListActivity.class);
                        // position indexes shownList, which is the same list handed to the
                        // adapter above.
                        intent.putExtra("listUrl", (shownList.get(position).getListUrl()));
                        intent.putExtra("imgUrl", (shownList.get(position).getImgUrl()));
                        intent.putExtra("title", (shownList.get(position).getTitle()));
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
}
