/*
 * Shows one page of a remote video board as a list, with previous and next buttons for paging.
 * Each page load runs GetListView: onPreExecute shows a modal progress dialog, doInBackground
 * fetches and parses the page for the current pageNum with Jsoup, and onPostExecute fills the page
 * labels, binds the list adapter and a click handler, then dismisses the dialog. The last-page
 * label written by one load is what onClick checks before it allows the next page. Tapping a row
 * opens PlayListActivity with the row's link, image and title when a network connection is
 * available.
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

//예능

public class EnterFragment_tvwang extends Fragment implements View.OnClickListener, LocationListener {
    private  final String TAG = " EnterFragment_tvwang - ";

    //ListView
    private ArrayList<PlayListItem> PlayListArr;
    private ListView listView;

    private String baseUrl = "http://minttv.co.kr";
    /**
     * The request URL is baseUrl, then categoryUrl, then pageNum appended directly, which works
     * because categoryUrl ends with the page parameter name and its equals sign.
     */
    private String categoryUrl = "/board/main/list_?cat_=Nw==&typ_=sub&cur_pag=";

    private Button preBtn;
    private Button nextBtn;

    /**
     * Holds the task started last, from onCreateView or a page button, which onDestroy cancels.
     */
    private GetListView getListView = null;

    //Page
    private int pageNum = 1;
    private TextView tv_currentPage;
    /**
     * This label also acts as the stored page count: onClick parses its text to decide whether a
     * next page exists.
     */
    private TextView tv_lastPage;

    //progressDialog
    private ProgressDialog mProgressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_playlist, container, false);

        //클릭 이벤트 id
        listView = (ListView) view.findViewById(R.id.playlist_view);
        tv_currentPage = (TextView) view.findViewById(R.id.fr01_currentpage);
        tv_lastPage = (TextView) view.findViewById(R.id.fr01_lastpage);
        preBtn = (Button) view.findViewById(R.id.fr01_prebtn);
        nextBtn = (Button) view.findViewById(R.id.fr01_nextbtn);

        //클릭 이벤트
        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        //리스트 불러오기
        getListView = new GetListView();
        // The first page loads as soon as the view is created, using the initial pageNum of 1.
        getListView.execute();

        return view;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.fr01_prebtn:
                // Page 1 is the lower bound, so no request is ever made for page 0.
                if(pageNum != 1){
                    pageNum--;
                    // A new task is needed for each load, since an AsyncTask instance can be
                    // executed only once. The field is overwritten so that onDestroy cancels the
                    // newest task.
                    getListView = new GetListView();
                    getListView.execute();
                }else{
                    Toast.makeText(getActivity(), "첫 페이지 입니다.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.fr01_nextbtn:
                // The upper bound is read back from the label that onPostExecute fills. A label
                // that is not a plain integer, including empty text, counts as the last page.
                if(tv_lastPage.getText().toString().matches("\\d+") && pageNum != Integer.parseInt(tv_lastPage.getText().toString())){
                    pageNum++;
                    getListView = new GetListView();
                    getListView.execute();

                }else{
                    Toast.makeText(getActivity(), "마지막 페이지 입니다.", Toast.LENGTH_LONG).show();
                }
                break;
        }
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

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here because a cancelled task never reaches onPostExecute, the
        // only other place that dismisses it.
        if (mProgressDialog != null) mProgressDialog.dismiss();
        if (getListView != null) {
            getListView.cancel(true);
        }
    }

    //리스트 파싱하기
    public class GetListView extends AsyncTask<Void, Void, Void> {
        /**
         * This is the last page number taken from the pager. It stays empty when the page has no
         * rows, so onClick then treats the current page as the last.
         */
        String tempLastPage = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(getActivity());
            // Set progressdialog title
            mProgressDialog.setTitle("잠시만 기다려 주세요.");
            // Set progressdialog message
            mProgressDialog.setMessage("화면 로딩중입니다.");
            mProgressDialog.setIndeterminate(false);
            // 배경 클릭 Cancel 처리 false : 불가능, true : 가능
            mProgressDialog.setCanceledOnTouchOutside(false);
            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            String imgUrl = "";
            String title = "";
            String listUrl = "";
            String updateDt = ""; //className

            // The list field gets a fresh list on the background thread, so each load starts
            // empty. onPostExecute later reads the same field.
            PlayListArr = null;
            PlayListArr = new ArrayList<>();

            try {
                // The timeout is 15 seconds. Any exception, including a timeout, a parse error or
                // a failing substring below, is caught at the end and keeps the rows added so far.
                Document doc = Jsoup
                        .connect(baseUrl + categoryUrl + pageNum)
                        .timeout(15000)
                        .userAgent("Chrome")
                        .get();

                // Each anchor under div.lis is a candidate row, and pageLinks holds the pager
                // anchors under div.btm.
                Elements contents = doc.select("div.lis a");
                Elements pageLinks = doc.select("div.btm a");

                for (int i = 0; i < contents.size(); i++) {
                    imgUrl = contents.get(i).select("img").attr("src");
                    title = contents.get(i).select("a").attr("title");
                    listUrl = contents.get(i).select("a").attr("href");
                    updateDt = contents.get(i).select("a").attr("class");

                    // The last pager link is taken as pointing at the final page. This is
                    // recomputed on every row with the same result, so it only takes effect when
                    // at least one row exists.
                    if (!pageLinks.isEmpty()) {
                        tempLastPage = pageLinks.get(pageLinks.size()-1).attr("href");
                        // The number sits between the last '=' and the final two characters, so an
                        // href ending in "=12ab" yields "12".
                        tempLastPage = tempLastPage.substring(tempLastPage.lastIndexOf("=")+1,tempLastPage.length()-2);
                    }
                    // Only anchors whose class attribute contains "lpt" become rows. The others
                    // are still logged but are not shown.
                    if(updateDt.contains("lpt")){
                        PlayListArr.add(new PlayListItem(imgUrl,title,listUrl,updateDt));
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

        //파싱한 데이터 가져오기
        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);

            // The labels are set even after a failed load, so the page number shown always follows
            // pageNum.
            tv_currentPage.setText(pageNum + "");
            tv_lastPage.setText(tempLastPage);

            // An empty list still gets an adapter below, which clears the rows of the previous
            // page.
            if(PlayListArr.size() == 0){
                Toast.makeText(getActivity(), "서버 부하로 영상 정보를 읽어올 수 없습니다.\n잠시 후 다시 이용해 주세요.", Toast.LENGTH_SHORT).show();
            }

            listView.setAdapter(new PlayListAdapter(getActivity(), PlayListArr, R.layout.item_playlist_listview));

            //리스트뷰 클릭 이벤트
            final ArrayList<PlayListItem> shownList = PlayListArr;
            // The listener reads shownList instead of the field, because the next load replaces
            // the field with a new list as soon as its doInBackground starts.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Connectivity is checked when a row is tapped, not when the list is loaded.
                    if(NetworkUtil.getConnectivity(getActivity())){
                        // 새 화면 띄우기
                        Intent intent = new Intent(getActivity(), PlayListActivity.class);

                        // position indexes shownList directly, matching the order the adapter
                        // was built from.
                        intent.putExtra("listUrl",shownList.get(position).getListUrl());
                        intent.putExtra("imgUrl",shownList.get(position).getImgUrl());
                        intent.putExtra("title",shownList.get(position).getTitle());
                        startActivity(intent);

                    }else{
                        Toast.makeText(getActivity(),"네트워크 연결 상태를 확인해 주세요.",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            mProgressDialog.dismiss();
        }
    }

}
