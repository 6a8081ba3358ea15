/*
 * Fetches one page of search results from a remote board with Jsoup, turns each result into a
 * PlayListItem and shows them in a ListView with previous/next paging. onCreateView reads the
 * search word from MainActivity and starts the first GetListView task, and onClick moves pageNum
 * and starts a new one. Each task blanks the page labels and shows a progress dialog on the UI
 * thread, rebuilds PlayListArr on a worker thread, then sets the labels, adapter and item-click
 * handler back on the UI thread. The next button depends on the last-page label written by the
 * previous task.
 */
package com.brirovio.brotv.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirovio.brotv.R;
import com.brirovio.brotv.activity.MainActivity;
import com.brirovio.brotv.activity.PlayListActivity;
import com.brirovio.brotv.adapter.PlayListAdapter;
import com.brirovio.brotv.item.PlayListItem;
import com.brirovio.brotv.utils.NetworkUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SearchFragment_otgtv extends Fragment implements View.OnClickListener {
    private final String TAG = " SearchFragment_otgtv - ";

    private final String baseUrl = "https://www.otgtv.com";
    /**
     * The request URL is baseUrl + attrUrl + the URL-encoded word + searchPagingUrl + pageNum, so
     * searchPagingUrl must end with the page parameter's '='.
     */
    private String attrUrl = "/g5/bbs/search.php?sfl=wr_subject&stx=";
    private String searchPagingUrl = "&sop=and&gr_id=&srows=10&onetable=&page=";
    private ArrayList<PlayListItem> PlayListArr;
    private ListView listView;
    private String searchWord = "";
    InputMethodManager inputManager;
    private ProgressDialog mProgressDialog;
    private GetListView getListView = null;
    private TextView tv_currentPage, tv_lastPage;
    private Button preBtn, nextBtn;
    /**
     * One-based; onClick never lets it go below 1.
     */
    private int pageNum = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        listView = (ListView)view.findViewById(R.id.playlist_view);
        searchWord = ((MainActivity)getActivity()).getSearchData();

        tv_currentPage = (TextView)view.findViewById(R.id.fr01_currentpage);
        tv_lastPage = (TextView)view.findViewById(R.id.fr01_lastpage);
        preBtn = (Button)view.findViewById(R.id.fr01_prebtn);
        nextBtn = (Button)view.findViewById(R.id.fr01_nextbtn);

        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        // Only a word with some non-whitespace character starts a fetch; otherwise a toast asks
        // for input and no task runs.
        if(!searchWord.equals("") && searchWord != null && searchWord.trim().length() != 0){
            getListView = new GetListView();
            getListView.execute();
            Log.d(TAG,"SearchWord: "+searchWord);
            inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard of the window that currently has focus.
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            Toast.makeText(getActivity(), "검색하실 영상을 입력하세요.", Toast.LENGTH_LONG).show();
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fr01_prebtn:
                // Page 1 is the lower bound; going back re-fetches the page instead of using a
                // cache.
                if(pageNum == 1) {
                    Toast.makeText(getActivity(), "첫 페이지 입니다.", Toast.LENGTH_LONG).show();
                }else  {
                    pageNum--;
                    // getListView is overwritten, so onDestroy cancels only the most recent task.
                    getListView = new GetListView();
                    getListView.execute();
                }
                break;

            case R.id.fr01_nextbtn:
                // The upper bound is the last-page text written by the previous fetch's
                // onPostExecute; a blank label counts as the last page.
                if(tv_lastPage.getText().toString().matches("\\d+") && pageNum != Integer.parseInt(tv_lastPage.getText().toString())){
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
        // cancel(true) may interrupt the worker thread, and a cancelled task skips onPostExecute.
        if (mProgressDialog != null) mProgressDialog.dismiss();
        if (getListView != null) {
            getListView.cancel(true);
        }
    }

    public class GetListView extends AsyncTask<Void, Void, Void> {
        /**
         * Set only inside the result loop, so a page with no result rows leaves it "".
         */
        String tempLastPage = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog per task; the field holds the latest, which onPostExecute and onDestroy
            // dismiss.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle("잠시만 기다려 주세요.");
            mProgressDialog.setMessage("화면 로딩중입니다.");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            tv_currentPage.setText("");
            tv_lastPage.setText("");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A fresh list rather than a cleared one, so the adapter from the previous
            // onPostExecute keeps its rows until it is replaced.
            PlayListArr = null;
            PlayListArr = new ArrayList<>();
            try {
                // Example: word "a b" on page 2 is encoded as "a+b" and the URL ends in "page=2".
                // Jsoup gives up after 15000 ms.
                Document doc = Jsoup.connect(baseUrl + attrUrl + URLEncoder.encode(searchWord, "UTF-8") +searchPagingUrl+ pageNum)
                        .timeout(15000).userAgent("Chrome").get();

                // Each media-heading block is one result; pageLine holds the paging anchors.
                Elements items = doc.select("div.search-media div.media-heading");
                Elements pageLine = doc.select("div.text-center ul a");

                for (int i = 0; i < items.size(); i++) {
                    // Jsoup's attr and text return "" when nothing matches, so missing fields
                    // become empty strings, not null.
                    String imgUrl = items.get(i).select("img").attr("src");
                    String title = items.get(i).select("a").text();
                    String listUrl = items.get(i).select("a").attr("href");
                    String updateDt = items.get(i).select("a").attr("class");

                    // Last page number comes from the last paging link's query value, or from a link's text if that is empty
                    tempLastPage = pageLine.isEmpty() ? "" : pageLine.get(pageLine.size()-1).attr("href");
                    // Example: a last href ending "&page=7" gives "7". An href without '=' gives
                    // the whole string, because lastIndexOf returns -1 and +1 makes 0.
                    tempLastPage = tempLastPage.substring(tempLastPage.lastIndexOf("=")+1,tempLastPage.length());
                    if(tempLastPage.isEmpty() && pageLine.size() >= 3) {
                        tempLastPage = pageLine.get(pageLine.size()-3).text();
                    }

                    PlayListArr.add(new PlayListItem(imgUrl, title, listUrl, updateDt));

                    Log.d(TAG, "imgUrl : " + imgUrl);
                    Log.d(TAG, "title : " + title);
                    Log.d(TAG, "listUrl : " + listUrl);
                    Log.d(TAG, "updateDt : " + updateDt);
                }

            } catch (Exception e) {
                // Any network, timeout or parse failure ends up here, leaving PlayListArr with
                // whatever rows were added before it.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            tv_currentPage.setText("" + pageNum);
            tv_lastPage.setText(tempLastPage);
            // The adapter is still set below, so an empty result clears the rows of the previous
            // page.
            if (PlayListArr.size() == 0) {
                Toast.makeText(getActivity(), "제공하지 않는 영상입니다. \n다른 검색 서버를 이용해 주세요. ", Toast.LENGTH_LONG).show();
            }
            listView.setAdapter(new PlayListAdapter(getActivity(), PlayListArr, R.layout.item_playlist_listview));
            final ArrayList<PlayListItem> shownList = PlayListArr;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens PlayListActivity with listUrl, imgUrl and title as extras only when
                    // NetworkUtil reports connectivity.
                    if (NetworkUtil.getConnectivity(getActivity())) {
                        Intent intent = new Intent(getActivity(), PlayListActivity.class);
                        // position indexes shownList, which the next fetch does not replace.
                        intent.putExtra("listUrl",shownList.get(position).getListUrl());
                        intent.putExtra("imgUrl",shownList.get(position).getImgUrl());
                        intent.putExtra("title",shownList.get(position).getTitle());
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_LONG).show();
                    }
                }
            });

            mProgressDialog.dismiss();
        }
    }
}
