/*
 * Loads one remote HTML page of live channel links and shows every anchor on it as a row.
 * GetListView shows a modal progress dialog, fetches and parses the page with Jsoup in the
 * background, then binds a PlayLinkAdapter and a click handler that opens PlayViewActivity with
 * the link, its title and a tag of "1". There is no paging: onCreateView starts the single task
 * and onDestroy cancels it. Requestpooq is a separate blocking HTTPS GET helper that returns a
 * response body as text.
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
import android.widget.ListView;
import android.widget.Toast;

import com.brirovio.brotv.R;
import com.brirovio.brotv.activity.PlayViewActivity;
import com.brirovio.brotv.adapter.PlayLinkAdapter;
import com.brirovio.brotv.item.LinkListItem;
import com.brirovio.brotv.utils.NetworkUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class LiveFragment extends Fragment {
    private final String TAG = " LiveFragment - ";

    private ArrayList<String> LinkName;

    private ArrayList<LinkListItem> listArr;
    private ListView listView;

    private GetListView getListView = null;

    private ProgressDialog mProgressDialog;

    /**
     * This is the source page for the channel list. The background task refers to it as
     * LiveFragment.this.listUrl because its own local listUrl shadows the field.
     */
    private String listUrl =  "http://media-server.example/ds/livetv/livelist.html";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_playlink, container, false);

        //클릭 이벤트 id
        listView = (ListView) view.findViewById(R.id.playlink_view);
        //리스트 불러오기
        getListView = new GetListView();
        // Loading starts as soon as the view is created.
        getListView.execute();

        return view;
    }


    public class GetListView extends AsyncTask<Void, Void, Void> {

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
            String title = "";
            String listUrl = "";

            // The field is replaced on the background thread, so each load starts from an empty
            // list. onPostExecute and the click handler read this same field.
            listArr = null;
            listArr = new ArrayList<>();

            try {

                //Jsoup
                Document doc = Jsoup
                        .connect(LiveFragment.this.listUrl)
                        .userAgent("Chrome")
                        .timeout(10000)
                        .get();

                //a-tag select
                Elements contents = doc.select("a");

                // Every anchor on the page becomes a row. Its visible text is the title and its
                // raw href attribute is the link.
                for (int i = 0; i < contents.size(); i++) {
                    title = contents.get(i).text();
                    listUrl = contents.get(i).attr("href");

                    listArr.add(new LinkListItem(title,listUrl));

                    Log.d(TAG, "title : " + title);
                    Log.d(TAG, "listUrl : " + listUrl);
                }
            } catch (Exception e) {
                // Any failure keeps the rows added so far. If none were added, onPostExecute shows
                // the no-links toast.
                e.printStackTrace();
            }


            return null;
        }

        //파싱한 데이터 가져오기
        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);

            // The adapter is still set for an empty list, so the view shows no rows rather than
            // stale ones.
            if(listArr.size() == 0){
                Toast.makeText(getActivity(), "제공하는 링크가 없습니다. 다른 서버를 이용해 주세요.", Toast.LENGTH_SHORT).show();
            }

            listView.setAdapter(new PlayLinkAdapter(getActivity(), listArr, R.layout.item_playlink_listview));

            //리스트뷰 클릭 이벤트
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(NetworkUtil.getConnectivity(getActivity())){
                        // 새 화면 띄우기
                        Intent intent = new Intent(getActivity(), PlayViewActivity.class);
                        // The tapped row is looked up by position in listArr, the list the adapter
                        // was built from.
                        intent.putExtra("finalUrl",listArr.get(position).getLinkUrl());
                        intent.putExtra("title",listArr.get(position).getTitle());
                        intent.putExtra("tag","1");

                        startActivity(intent);

                    }else{
                        Toast.makeText(getActivity(),"네트워크 연결 상태를 확인해 주세요.",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            mProgressDialog.dismiss();
        }
    }


    /**
     * Performs a blocking GET, so it has to run off the main thread. The body is returned with its
     * line breaks removed, because readLine drops them and the lines are appended with no
     * separator. Any status other than 200, or an IOException, returns null. requestUrl must use
     * https, since the connection is cast to HttpsURLConnection.
     */
    public String Requestpooq(String requestUrl) {
        HttpsURLConnection conn = null;
        BufferedReader reader = null;

        try {
            conn = (HttpsURLConnection) new URL(requestUrl).openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "*/*");
            // getResponseCode sends the request and waits for the status, which is then printed to
            // standard output.
            int resCode = conn.getResponseCode();
            System.out.println("resCode : "+resCode);
            if(resCode != HttpsURLConnection.HTTP_OK) {
                return null;
            }

            // 응답 결과를 문자열로 저장
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer buffer = new StringBuffer();

            String line;
            while((line = reader.readLine()) != null){
                buffer.append(line);
            }
            return buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getListView != null) {
            // Cancelling with interruption stops a load that is still running, so it never reaches
            // onPostExecute.
            getListView.cancel(true);
        }
    }
}
