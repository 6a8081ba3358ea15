/*
 * Fetches one title's page, whose URL comes from the hosting PlayListActivity, and lists the
 * video-host links found there so the user can pick one to play. The server key read from
 * MainActivity in the constructor decides how the page is parsed. Each of three keys has its own
 * selector, name format and URL cleanup, and any other key only shows a maintenance toast.
 * GetListView fills listArr off the main thread, and its onPostExecute binds the list to the
 * ListView and opens PlayViewActivity with the chosen link. A progress dialog covers the load and
 * is dismissed when it ends or in onDestroy.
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

public class PlayListFragment extends Fragment implements LocationListener {
    private final String TAG = " PlayList - ";
    /**
     * Key that picks the parsing branch in doInBackground; the equals calls there need it to be
     * non-null.
     */
    private String server;

    /**
     * Rows for the adapter, rebuilt by the load and read by position in the click handler.
     */
    private ArrayList<LinkListItem> listArr;
    private ArrayList<String> LinkName;
    private ListView listView;

    private GetListView getListView = null;

    private ProgressDialog mProgressDialog;
    /**
     * Page to scrape, taken from the activity before the task starts; doInBackground reads it as
     * the fetch target.
     */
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
        // The host activity must be a PlayListActivity, or this cast throws; the URL has to be set
        // before execute because the background fetch uses it.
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
            // getActivity supplies the dialog's context, so the fragment must be attached when the
            // task starts.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle("잠시만 기다려 주세요.");
            mProgressDialog.setMessage("화면 로딩중입니다.");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            listArr = null;
            // A fresh list for each load; after an error it holds only the rows added before the
            // exception.
            listArr = new ArrayList<>();
            try {
                // Waits up to 10 seconds; any network or parse error lands in the catch, and
                // onPostExecute then shows whatever was collected.
                Document doc = Jsoup.connect(listUrl).userAgent("Chrome").timeout(10000).get();

                // Each server key expects a different page layout, so the selector, the display
                // name and the URL extraction differ per branch.
                if(server.equals("kkull")) {
                    // Every anchor in div.post-content is tested; linkNum counts only accepted
                    // links, so the names run 링크-1, 링크-2 and so on without gaps.
                    Elements links = doc.select("div.post-content a");
                    int linkNum = 1;
                    for(int i=0; i<links.size(); i++) {
                        // k-vid, dailymotion, ok.ru, videofar, animoe.us, pandora, yourupload, p.y3600, dramacools, kakao, ggvid, contrast.ani.today, ilovevid
                        // drive.google, mp4upload, openload, Vidnow, Estream, Vidlox, streamango, 0stream, gdriveplayer, rapidvideo, streamcherry, hivid, goo.gl 링크만 추출
                        if(links.get(i).attr("href").contains("k-vid") || links.get(i).attr("href").contains("dailymotion") || links.get(i).attr("href").contains("ok.ru") || links.get(i).attr("href").contains("videofar") || links.get(i).attr("href").contains("animoe.us") ||
                                links.get(i).attr("href").contains("pandora") ||  links.get(i).attr("href").contains("yourupload") || links.get(i).attr("href").contains("p.y3600") || links.get(i).attr("href").contains("dramacools") ||
                                links.get(i).attr("href").contains("kakao") || links.get(i).attr("href").contains("ggvid") || links.get(i).attr("href").contains("contrast.ani.today") || links.get(i).attr("href").contains("ilovevid.com") ||
                                links.get(i).attr("href").contains("drive.google.com") || links.get(i).attr("href").contains("mp4upload.com") || links.get(i).attr("href").contains("openload") || links.get(i).attr("href").contains("vidnow") ||
                                links.get(i).attr("href").contains("estream") || links.get(i).attr("href").contains("vidlox") || links.get(i).attr("href").contains("streamango") || links.get(i).attr("href").contains("0stream") ||
                                links.get(i).attr("href").contains("gdriveplayer") || links.get(i).attr("href").contains("rapidvideo") || links.get(i).attr("href").contains("streamcherry") || links.get(i).attr("href").contains("hivid") ||
                                links.get(i).attr("href").contains("goo.gl")) {
                            String name = "링크-" + linkNum + ": " + links.get(i).text();
                            // 목록 URL
                            String listUrl = links.get(i).attr("href");

                            listArr.add(new LinkListItem(name, listUrl));
                            Log.d(TAG, "title : " + name);
                            Log.d(TAG, "listUrl : " + listUrl);
                            linkNum++;
                        }
                    }
                } else if(server.equals("tvwang")) {
                    // Anchors and input elements in div.ral are paired by index: the value of the
                    // i-th input becomes the name of the i-th anchor, so the two lists must line
                    // up.
                    Elements links = doc.select("div.ral a");
                    Elements mLinkName = doc.select("div.ral input");

                    for (int i = 0; i < links.size(); i++) {
                        // k-vid, dailymotion, ok.ru, videofar, animoe.us, pandora, yourupload, p.y3600, dramacools, kakao, ggvid, contrast.ani.today, ilovevid
                        // drive.google, mp4upload, openload, Vidnow, Estream, Vidlox, streamango, 0stream, gdriveplayer, rapidvideo, streamcherry, hivid, goo.gl 링크만 추출
                        if (links.get(i).attr("href").contains("k-vid") || links.get(i).attr("href").contains("dailymotion") || links.get(i).attr("href").contains("ok.ru") || links.get(i).attr("href").contains("videofar") || links.get(i).attr("href").contains("animoe.us") ||
                                links.get(i).attr("href").contains("pandora") || links.get(i).attr("href").contains("yourupload") || links.get(i).attr("href").contains("p.y3600") || links.get(i).attr("href").contains("dramacools") ||
                                links.get(i).attr("href").contains("kakao") || links.get(i).attr("href").contains("ggvid") || links.get(i).attr("href").contains("contrast.ani.today") || links.get(i).attr("href").contains("ilovevid.com") ||
                                links.get(i).attr("href").contains("drive.google.com") || links.get(i).attr("href").contains("mp4upload.com") || links.get(i).attr("href").contains("openload") || links.get(i).attr("href").contains("vidnow") ||
                                links.get(i).attr("href").contains("estream") || links.get(i).attr("href").contains("vidlox") || links.get(i).attr("href").contains("streamango") || links.get(i).attr("href").contains("0stream") ||
                                links.get(i).attr("href").contains("gdriveplayer") || links.get(i).attr("href").contains("rapidvideo") || links.get(i).attr("href").contains("streamcherry") || links.get(i).attr("href").contains("hivid") ||
                                links.get(i).attr("href").contains("goo.gl")) {
                            String name = mLinkName.get(i).attr("value");
                            // 목록 URL
                            String listUrl = links.get(i).attr("href");
                            if(listUrl.contains("dailymotion")) {
                                int urlIndex = listUrl.indexOf("dailymotion");
                                String tempUrl = listUrl.substring(urlIndex);
                                // 쿼리 문자열이 있으면 제거
                                int queryIndex = tempUrl.indexOf("?");
                                if (queryIndex != -1) tempUrl = tempUrl.substring(0, queryIndex);
                                // The substring taken here has the same length and start as
                                // tempUrl, so it equals tempUrl without its query.
                                listUrl = "https://www." + listUrl.substring(urlIndex, urlIndex + tempUrl.length());
                            }
                            listArr.add(new LinkListItem(name, listUrl));
                            Log.d(TAG, "title : " + name);
                            Log.d(TAG, "listUrl : " + listUrl);
                        }
                    }
                } else if(server.equals("otgtv")) {
                    // Here the links are buttons inside a center element that is the fifth child
                    // of its parent, and the target URL sits in the onclick script, not an href.
                    Elements links = doc.select("center:nth-child(5) button");
                    int linkNumber = 1;
                    for(int i=0; i<links.size(); i++) {
                        // k-vid, dailymotion, ok.ru, videofar, animoe.us, pandora, yourupload, p.y3600, dramacools, kakao, ggvid, contrast.ani.today, ilovevid
                        // drive.google, mp4upload, openload, Vidnow, Estream, Vidlox, streamango, 0stream, gdriveplayer, rapidvideo, streamcherry, hivid, goo.gl 링크만 추출
                        if(links.get(i).attr("onclick").contains("k-vid") || links.get(i).attr("onclick").contains("dailymotion") || links.get(i).attr("onclick").contains("ok.ru") || links.get(i).attr("onclick").contains("videofar") || links.get(i).attr("onclick").contains("animoe.us") ||
                                links.get(i).attr("onclick").contains("pandora") || links.get(i).attr("onclick").contains("yourupload") || links.get(i).attr("onclick").contains("p.y3600") || links.get(i).attr("onclick").contains("dramacools") ||
                                links.get(i).attr("onclick").contains("kakao") || links.get(i).attr("onclick").contains("ggvid") || links.get(i).attr("onclick").contains("contrast.ani.today") || links.get(i).attr("onclick").contains("ilovevid.com") ||
                                links.get(i).attr("onclick").contains("drive.google.com") || links.get(i).attr("onclick").contains("mp4upload.com") || links.get(i).attr("onclick").contains("openload") || links.get(i).attr("onclick").contains("vidnow") ||
                                links.get(i).attr("onclick").contains("estream") || links.get(i).attr("onclick").contains("vidlox") || links.get(i).attr("onclick").contains("streamango") || links.get(i).attr("onclick").contains("0stream") ||
                                links.get(i).attr("onclick").contains("gdriveplayer") || links.get(i).attr("onclick").contains("rapidvideo") || links.get(i).attr("onclick").contains("streamcherry") || links.get(i).attr("onclick").contains("hivid") ||
                                links.get(i).attr("onclick").contains("goo.gl")) {
                            String name = "링크-" + linkNumber + ": " + links.get(i).text();
                            // 목록 URL
                            String listUrl = links.get(i).attr("onclick");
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
            // Empty covers an unknown server, a failed fetch and a page with no matching links.
            if(listArr.size()==0) {
                Toast.makeText(getActivity(), "제공하는 링크가 없습니다. 다른 서버를 이용해 주세요.", Toast.LENGTH_SHORT).show();
            }
            // ListView에서 사용하기 위해 아답터에 뿌려준다.
            listView.setAdapter(new PlayLinkAdapter(getActivity(), listArr, R.layout.item_playlink_listview));
            // Positions index listArr directly; this fragment starts only one load, so listArr is
            // still the list bound just above.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (NetworkUtil.getConnectivity(getActivity())) {
                        Intent intent = new Intent(getActivity(), PlayViewActivity.class);
                        intent.putExtra("finalUrl", listArr.get(position).getLinkUrl());
                        // tag is always "0" for launches from this list.
                        intent.putExtra("tag", "0");
                        startActivity(intent);
                        // The chosen link's title is shown as a toast while the player opens.
                        Toast.makeText(getActivity(), listArr.get(position).getTitle(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "네트워크 연결 상태를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Dismissed only after the list is bound, so the dialog stays up until the rows
            // appear.
            mProgressDialog.dismiss();
        }
    }
}
