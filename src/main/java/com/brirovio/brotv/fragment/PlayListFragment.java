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
import android.widget.ListView;
import android.widget.Toast;

import com.brirovio.brotv.R;
import com.brirovio.brotv.activity.MainActivity;
import com.brirovio.brotv.activity.PlayListActivity;
import com.brirovio.brotv.activity.PlayViewActivity;
import com.brirovio.brotv.adapter.PlayLinkAdapter;
import com.brirovio.brotv.item.LinkListItem;
import com.brirovio.brotv.utils.NetworkUtil;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Shows the playable links found on one list page. Which parser runs depends on the server value
 * read when the fragment is constructed.
 */
public class PlayListFragment extends Fragment implements LocationListener {
    private final String TAG = " PlayList - ";
    private String server;

    private ArrayList<LinkListItem> listArr;
    private ArrayList<String> LinkName;
    private ListView listView;

    private GetListView getListView = null;

    private ProgressDialog mProgressDialog;
    private String listUrl = "";

    public PlayListFragment() {
        // Read from MainActivity.mContext, empty when no main screen exists in this process. The
        // server choice stays fixed for this fragment's lifetime.
        server = MainActivity.mContext == null ? "" : ((MainActivity)MainActivity.mContext).server;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_playlink, container, false);
        listView = (ListView)v.findViewById(R.id.playlink_view);
        // The page to scrape comes from the hosting activity, so this fragment must be hosted by
        // PlayListActivity.
        listUrl = ((PlayListActivity)getActivity()).getListUrlData();
        // 링크 목록 가져오기 작업 실행
        getListView = new GetListView();
        getListView.execute();
        return v;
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null) mProgressDialog.dismiss();
        // Only the task started in onCreateView is held in this field. A cancelled AsyncTask skips
        // onPostExecute, so its dialog is dismissed here.
        if(getListView !=null) getListView.cancel(true);
    }

    public class GetListView extends AsyncTask<Void, Void, Void> {
        String tempLastPage = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle("잠시만 기다려 주세요.");
            mProgressDialog.setMessage("화면 로딩중입니다.");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A new list is made for each load. Both onPostExecute and the click handler read this
            // field.
            listArr = null;
            listArr = new ArrayList<>();
            try {
                // Any exception from here on is caught below, including a 10 second timeout or a
                // failed substring or index. The list then keeps the links added before it.
                Document doc = Jsoup.connect(listUrl).userAgent("Chrome").timeout(10000).get();

                // A server value that matches none of the three branches leaves the list empty,
                // and onPostExecute reports that.
                if(server.equals("kkull")) {
                    Elements mElementDataSize = doc.select("div.post-content a");
                    int linkNum = 1;
                    // An anchor is kept only if its href contains one of the host names below.
                    // Matching is a plain substring test, so the name may appear anywhere in the
                    // URL.
                    for(int i=0; i<mElementDataSize.size(); i++) {
                        // k-vid, dailymotion, ok.ru, videofar, animoe.us, pandora, yourupload, p.y3600, dramacools, kakao, ggvid, contrast.ani.today, ilovevid
                        // drive.google, mp4upload, openload, Vidnow, Estream, Vidlox, streamango, 0stream, gdriveplayer, rapidvideo, streamcherry, hivid, goo.gl 링크만 추출
                        if(mElementDataSize.get(i).attr("href").contains("k-vid") || mElementDataSize.get(i).attr("href").contains("dailymotion") || mElementDataSize.get(i).attr("href").contains("ok.ru") || mElementDataSize.get(i).attr("href").contains("videofar") || mElementDataSize.get(i).attr("href").contains("animoe.us") ||
                                mElementDataSize.get(i).attr("href").contains("pandora") ||  mElementDataSize.get(i).attr("href").contains("yourupload") || mElementDataSize.get(i).attr("href").contains("p.y3600") || mElementDataSize.get(i).attr("href").contains("dramacools") ||
                                mElementDataSize.get(i).attr("href").contains("kakao") || mElementDataSize.get(i).attr("href").contains("ggvid") || mElementDataSize.get(i).attr("href").contains("contrast.ani.today") || mElementDataSize.get(i).attr("href").contains("ilovevid.com") ||
                                mElementDataSize.get(i).attr("href").contains("drive.google.com") || mElementDataSize.get(i).attr("href").contains("mp4upload.com") || mElementDataSize.get(i).attr("href").contains("openload") || mElementDataSize.get(i).attr("href").contains("vidnow") ||
                                mElementDataSize.get(i).attr("href").contains("estream") || mElementDataSize.get(i).attr("href").contains("vidlox") || mElementDataSize.get(i).attr("href").contains("streamango") || mElementDataSize.get(i).attr("href").contains("0stream") ||
                                mElementDataSize.get(i).attr("href").contains("gdriveplayer") || mElementDataSize.get(i).attr("href").contains("rapidvideo") || mElementDataSize.get(i).attr("href").contains("streamcherry") || mElementDataSize.get(i).attr("href").contains("hivid") ||
                                mElementDataSize.get(i).attr("href").contains("goo.gl")) {
                            // linkNum counts kept links only, so labels run 링크-1, 링크-2 and so on
                            // without gaps for skipped anchors.
                            String name = "링크-" + linkNum + ": " + mElementDataSize.get(i).text();
                            // 목록 URL
                            String listUrl = mElementDataSize.get(i).attr("href");

                            listArr.add(new LinkListItem(name, listUrl));
                            Log.d(TAG, "title : " + name);
                            Log.d(TAG, "listUrl : " + listUrl);
                            linkNum++;
                        }
                    }
                } else if(server.equals("tvwang")) {
                    Elements mElementDataSize = doc.select("div.ral a");
                    // Link names come from the input fields in the same block and are paired with
                    // the anchors by index.
                    Elements mLinkName = doc.select("div.ral input");

                    for (int i = 0; i < mElementDataSize.size(); i++) {
                        // k-vid, dailymotion, ok.ru, videofar, animoe.us, pandora, yourupload, p.y3600, dramacools, kakao, ggvid, contrast.ani.today, ilovevid
                        // drive.google, mp4upload, openload, Vidnow, Estream, Vidlox, streamango, 0stream, gdriveplayer, rapidvideo, streamcherry, hivid, goo.gl 링크만 추출
                        if (mElementDataSize.get(i).attr("href").contains("k-vid") || mElementDataSize.get(i).attr("href").contains("dailymotion") || mElementDataSize.get(i).attr("href").contains("ok.ru") || mElementDataSize.get(i).attr("href").contains("videofar") || mElementDataSize.get(i).attr("href").contains("animoe.us") ||
                                mElementDataSize.get(i).attr("href").contains("pandora") || mElementDataSize.get(i).attr("href").contains("yourupload") || mElementDataSize.get(i).attr("href").contains("p.y3600") || mElementDataSize.get(i).attr("href").contains("dramacools") ||
                                mElementDataSize.get(i).attr("href").contains("kakao") || mElementDataSize.get(i).attr("href").contains("ggvid") || mElementDataSize.get(i).attr("href").contains("contrast.ani.today") || mElementDataSize.get(i).attr("href").contains("ilovevid.com") ||
                                mElementDataSize.get(i).attr("href").contains("drive.google.com") || mElementDataSize.get(i).attr("href").contains("mp4upload.com") || mElementDataSize.get(i).attr("href").contains("openload") || mElementDataSize.get(i).attr("href").contains("vidnow") ||
                                mElementDataSize.get(i).attr("href").contains("estream") || mElementDataSize.get(i).attr("href").contains("vidlox") || mElementDataSize.get(i).attr("href").contains("streamango") || mElementDataSize.get(i).attr("href").contains("0stream") ||
                                mElementDataSize.get(i).attr("href").contains("gdriveplayer") || mElementDataSize.get(i).attr("href").contains("rapidvideo") || mElementDataSize.get(i).attr("href").contains("streamcherry") || mElementDataSize.get(i).attr("href").contains("hivid") ||
                                mElementDataSize.get(i).attr("href").contains("goo.gl")) {
                            // Assumes the i-th input belongs to the i-th anchor. With fewer inputs
                            // than anchors, get(i) throws and the list ends at that point.
                            String name = mLinkName.get(i).attr("value");
                            // 목록 URL
                            String listUrl = mElementDataSize.get(i).attr("href");
                            if(listUrl.contains("dailymotion")) {
                                int urlIndex = listUrl.indexOf("dailymotion");
                                String tempUrl = listUrl.substring(urlIndex);
                                // 쿼리 문자열이 있으면 제거
                                int queryIndex = tempUrl.indexOf("?");
                                if (queryIndex != -1) tempUrl = tempUrl.substring(0, queryIndex);
                                // This substring is the same text as tempUrl.
                                listUrl = "https://www." + listUrl.substring(urlIndex, urlIndex + tempUrl.length());
                            }
                            listArr.add(new LinkListItem(name, listUrl));
                            Log.d(TAG, "title : " + name);
                            Log.d(TAG, "listUrl : " + listUrl);
                        }
                    }
                } else if(server.equals("otgtv")) {
                    // Here the links sit in button onclick handlers inside a center element that
                    // is the fifth child of its parent. The host filter below tests the onclick
                    // text instead of an href.
                    Elements mElementDataSize = doc.select("center:nth-child(5) button");
                    int linkNumber = 1;
                    for(int i=0; i<mElementDataSize.size(); i++) {
                        // k-vid, dailymotion, ok.ru, videofar, animoe.us, pandora, yourupload, p.y3600, dramacools, kakao, ggvid, contrast.ani.today, ilovevid
                        // drive.google, mp4upload, openload, Vidnow, Estream, Vidlox, streamango, 0stream, gdriveplayer, rapidvideo, streamcherry, hivid, goo.gl 링크만 추출
                        if(mElementDataSize.get(i).attr("onclick").contains("k-vid") || mElementDataSize.get(i).attr("onclick").contains("dailymotion") || mElementDataSize.get(i).attr("onclick").contains("ok.ru") || mElementDataSize.get(i).attr("onclick").contains("videofar") || mElementDataSize.get(i).attr("onclick").contains("animoe.us") ||
                                mElementDataSize.get(i).attr("onclick").contains("pandora") || mElementDataSize.get(i).attr("onclick").contains("yourupload") || mElementDataSize.get(i).attr("onclick").contains("p.y3600") || mElementDataSize.get(i).attr("onclick").contains("dramacools") ||
                                mElementDataSize.get(i).attr("onclick").contains("kakao") || mElementDataSize.get(i).attr("onclick").contains("ggvid") || mElementDataSize.get(i).attr("onclick").contains("contrast.ani.today") || mElementDataSize.get(i).attr("onclick").contains("ilovevid.com") ||
                                mElementDataSize.get(i).attr("onclick").contains("drive.google.com") || mElementDataSize.get(i).attr("onclick").contains("mp4upload.com") || mElementDataSize.get(i).attr("onclick").contains("openload") || mElementDataSize.get(i).attr("onclick").contains("vidnow") ||
                                mElementDataSize.get(i).attr("onclick").contains("estream") || mElementDataSize.get(i).attr("onclick").contains("vidlox") || mElementDataSize.get(i).attr("onclick").contains("streamango") || mElementDataSize.get(i).attr("onclick").contains("0stream") ||
                                mElementDataSize.get(i).attr("onclick").contains("gdriveplayer") || mElementDataSize.get(i).attr("onclick").contains("rapidvideo") || mElementDataSize.get(i).attr("onclick").contains("streamcherry") || mElementDataSize.get(i).attr("onclick").contains("hivid") ||
                                mElementDataSize.get(i).attr("onclick").contains("goo.gl")) {
                            // linkNumber counts only buttons that pass the filter.
                            String name = "링크-" + linkNumber + ": " + mElementDataSize.get(i).text();
                            // 목록 URL
                            String listUrl = mElementDataSize.get(i).attr("onclick");
                            int urlIndex = listUrl.indexOf("http");
                            String tempUrl = listUrl.substring(urlIndex);
                            int tempInt = tempUrl.indexOf("'");
                            listUrl = listUrl.substring(urlIndex, urlIndex+tempInt);

                            listArr.add(new LinkListItem(name, listUrl));
                            Log.d(TAG, "title : " + name);
                            Log.d(TAG, "listUrl : " + listUrl);
                            linkNumber++;
                        }
                    }
                } else getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getActivity(), "서버 점검 중 입니다.", Toast.LENGTH_LONG).show();
                    }
                });

            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Shown for an empty list from any cause: no matching hosts, a failed request or an
            // unknown server.
            if(listArr.size()==0) {
                Toast.makeText(getActivity(), "제공하는 링크가 없습니다. 다른 서버를 이용해 주세요.", Toast.LENGTH_SHORT).show();
            }
            // ListView에서 사용하기 위해 아답터에 뿌려준다.
            listView.setAdapter(new PlayLinkAdapter(getActivity(), listArr, R.layout.item_playlink_listview));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (NetworkUtil.getConnectivity(getActivity())) {
                        Intent intent = new Intent(getActivity(), PlayViewActivity.class);
                        // The position indexes into listArr as set by the latest load.
                        intent.putExtra("finalUrl", listArr.get(position).getLinkUrl());
                        intent.putExtra("tag", "0");
                        startActivity(intent);
                        Toast.makeText(getActivity(), listArr.get(position).getTitle(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            mProgressDialog.dismiss();
        }
    }
}
