/*
 * Shows one page of a remote drama listing as a list, with previous and next buttons for paging.
 * Each load runs GetListView: a modal progress dialog is shown, the page for pageNum is fetched
 * and parsed with Jsoup in the background, and onPostExecute fills the page labels, binds the
 * adapter and a click handler, then dismisses the dialog. The last-page label set by one load
 * bounds the next button on later clicks. Tapping a row opens PlayListActivity with the row's
 * link, image and title when a network connection is available.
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

//중국드라마
public class MidFragment_otgtv extends Fragment implements View.OnClickListener, LocationListener {
    private  final String TAG = " MidFragment_otgtv - ";

    //ListView
    private ArrayList<PlayListItem> PlayListArr;
    private ListView listView;

    private String baseUrl = "https://www.otgtv.com";
    /**
     * The page URL is baseUrl, then categoryUrl, then pageNum. categoryUrl ends in the letter p,
     * so page 3 is requested with the suffix p3.
     */
    private String categoryUrl = "/show/mdrama/section/new/p";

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
     * Its text serves as the page count that onClick parses to bound the next button.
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
        // The first load, for page 1, starts as soon as the view exists.
        getListView.execute();

        return view;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.fr01_prebtn:
                // Page 1 is the lower bound, so the previous button never requests page 0.
                if(pageNum != 1){
                    pageNum--;
                    // A fresh task is created for every load, since an AsyncTask runs only once.
                    // Keeping the newest task in the field lets onDestroy cancel it.
                    getListView = new GetListView();
                    getListView.execute();
                }else{
                    Toast.makeText(getActivity(), "첫 페이지 입니다.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.fr01_nextbtn:
                // The upper bound is read back from the label set by onPostExecute. Empty or
                // non-numeric text counts as the last page.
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
        // A cancelled task skips onPostExecute, the only other place that dismisses the dialog, so
        // it is dismissed here.
        if (mProgressDialog != null) mProgressDialog.dismiss();
        if (getListView != null) {
            getListView.cancel(true);
        }
    }

    //리스트 파싱하기
    public class GetListView extends AsyncTask<Void, Void, Void> {
        /**
         * This is computed only inside the row loop, so it stays empty when a page has no rows. An
         * empty label makes the next button report the last page.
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

            PlayListArr = null;
            // A new list is created for each load on the background thread, and onPostExecute
            // reads it afterwards.
            PlayListArr = new ArrayList<>();

            // Any exception is swallowed. Rows added before it are kept.
            try {
                Document doc = Jsoup
                        .connect(baseUrl + categoryUrl + pageNum)
                        .timeout(15000)
                        .userAgent("Chrome")
                        .get();

                // Each td.list-subject cell is one row, and pageLinks holds the anchors of the
                // centred pager list.
                Elements contents = doc.select("td.list-subject");
                Elements pageLinks = doc.select("div.list-page.text-center ul a");

                for (int i = 0; i < contents.size(); i++) {
                    imgUrl = contents.get(i).select("img").attr("src");
                    // Here the title comes from the link text, not from a title attribute.
                    title = contents.get(i).select("a").text();
                    listUrl = contents.get(i).select("a").attr("href");
                    updateDt = contents.get(i).select("a").attr("class");

                    // The last pager link's href is taken as pointing at the last page. It is
                    // recomputed on every row with the same result.
                    tempLastPage = pageLinks.isEmpty() ? "" : pageLinks.get(pageLinks.size()-1).attr("href");
                    // Everything after the last 'p' is kept, so an href ending "/p37" gives "37".
                    // With no pager links the text is empty, lastIndexOf returns -1, and
                    // substring(0, 0) leaves it empty.
                    tempLastPage = tempLastPage.substring(tempLastPage.lastIndexOf("p")+1,tempLastPage.length());

                    // An href that ends in 'p' also leaves the text empty and so reaches this
                    // fallback.
                    if(tempLastPage.isEmpty() && pageLinks.size() >= 3){
                        // The fallback uses the text of the third-from-last pager link, so it
                        // runs only when at least three pager links are present.
                        tempLastPage = pageLinks.get(pageLinks.size()-3).text();
                    }

                    // Every cell is added, whatever its class. updateDt only carries the link's
                    // class attribute.
                    PlayListArr.add(new PlayListItem(imgUrl,title,listUrl,updateDt));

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

            tv_currentPage.setText(pageNum + "");
            // The label is set even after a failed load, so an empty value makes the next button
            // report the last page.
            tv_lastPage.setText(tempLastPage);

            // The adapter is still replaced below, which clears the previous page's rows.
            if(PlayListArr.size() == 0){
                Toast.makeText(getActivity(), "서버 부하로 영상 정보를 읽어올 수 없습니다.\n잠시 후 다시 이용해 주세요.", Toast.LENGTH_SHORT).show();
            }

            listView.setAdapter(new PlayListAdapter(getActivity(), PlayListArr, R.layout.item_playlist_listview));

            //리스트뷰 클릭 이벤트
            final ArrayList<PlayListItem> shownList = PlayListArr;
            // The listener keeps the list it was built with, while the field gets a new list when
            // the next load starts.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Connectivity is checked when a row is tapped, not when the list was loaded.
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
