/*
 * Hosts the browsing screen for one server chosen earlier: the server name arrives as the Server
 * intent extra and decides which fragment family each menu button and the search open. onCreate
 * sets a full-screen layout, loads ads, reads the server, wires the search box, then wires the
 * menu buttons and shows the drama section. Navigation always takes the same two steps. A section
 * code is first stored in the static mCurrentFragmentIndex. Then fragmentReplace builds a new
 * fragment for that code through getFragment and swaps it into the ll_fragment container. The last
 * submitted search text is kept in searchWord and read back through getSearchData.
 */
package com.brirovio.brotv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.brirovio.brotv.R;
import com.brirovio.brotv.fragment.AniFragment_kkull;
import com.brirovio.brotv.fragment.AniFragment_otgtv;
import com.brirovio.brotv.fragment.AniFragment_tvwang;
import com.brirovio.brotv.fragment.DramaFragment_kkull;
import com.brirovio.brotv.fragment.DramaFragment_otgtv;
import com.brirovio.brotv.fragment.DramaFragment_tvwang;
import com.brirovio.brotv.fragment.EnterFragment_kkull;
import com.brirovio.brotv.fragment.EnterFragment_otgtv;
import com.brirovio.brotv.fragment.EnterFragment_tvwang;
import com.brirovio.brotv.fragment.LiveFragment;
import com.brirovio.brotv.fragment.MidFragment_otgtv;
import com.brirovio.brotv.fragment.MidFragment_tvwang;
import com.brirovio.brotv.fragment.MovieFragment_kkull;
import com.brirovio.brotv.fragment.MovieFragment_otgtv;
import com.brirovio.brotv.fragment.MovieFragment_tvwang;
import com.brirovio.brotv.fragment.NewsFragment_kkull;
import com.brirovio.brotv.fragment.NewsFragment_otgtv;
import com.brirovio.brotv.fragment.NewsFragment_tvwang;
import com.brirovio.brotv.fragment.SearchFragment_kkull;
import com.brirovio.brotv.fragment.SearchFragment_otgtv;
import com.brirovio.brotv.fragment.SearchFragment_tvwang;
import com.brirovio.brotv.fragment.SisaFragment_kkull;
import com.brirovio.brotv.fragment.SisaFragment_otgtv;
import com.brirovio.brotv.fragment.SisaFragment_tvwang;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Static reference to the most recently created instance, set in onCreate, so code outside
     * this class can reach the activity without being handed it.
     */
    public static Context mContext;
    private static final String TAG = " MainActivityTAG - ";
    //플레그먼트 코드 모음

    public static final int FRAGMENT_NOTICE = 0; //안씀
    /**
     * The one code shared by all servers; onClick uses it for the live button without checking
     * server.
     */
    public static final int FRAGMENT_LIVE = 1;


    /**
     * Codes follow a pattern: the tens digit names the section (1 drama, 2 enter, 3 sisa, 4 news,
     * 5 search, 6 ani, 7 movie, 8 mid) and the units digit the server (0 kkull, 1 tvwang, 2
     * otgtv). For example 41 is news on tvwang and 72 is movie on otgtv. The pattern keeps every
     * code distinct, but nothing computes with it; getFragment matches each value in its own case.
     */
    public static final int FRAGMENT_DRAMA_KKULL = 10;
    public static final int FRAGMENT_ENTER_KKULL = 20;
    public static final int FRAGMENT_SISA_KKULL = 30;
    public static final int FRAGMENT_NEWS_KKULL = 40;
    public static final int FRAGMENT_SEARCH_KKULL = 50;
    public static final int FRAGMENT_ANI_KKULL = 60;
    public static final int FRAGMENT_MOVIE_KKULL = 70;

    public static final int FRAGMENT_DRAMA_TVWANG = 11;
    public static final int FRAGMENT_ENTER_TVWANG = 21;
    public static final int FRAGMENT_SISA_TVWANG = 31;
    public static final int FRAGMENT_NEWS_TVWANG = 41;
    public static final int FRAGMENT_SEARCH_TVWANG = 51;
    public static final int FRAGMENT_ANI_TVWANG = 61;
    public static final int FRAGMENT_MOVIE_TVWANG = 71;
    /**
     * Mid exists only for tvwang (81) and otgtv (82); on kkull the mid button shows a toast
     * instead.
     */
    public static final int FRAGMENT_MID_TVWANG = 81;

    public static final int FRAGMENT_DRAMA_OTGTV = 12;
    public static final int FRAGMENT_ENTER_OTGTV = 22;
    public static final int FRAGMENT_SISA_OTGTV = 32;
    public static final int FRAGMENT_NEWS_OTGTV = 42;
    public static final int FRAGMENT_SEARCH_OTGTV = 52;
    public static final int FRAGMENT_ANI_OTGTV  = 62;
    public static final int FRAGMENT_MOVIE_OTGTV  = 72;
    public static final int FRAGMENT_MID_OTGTV = 82;

    /**
     * Menu buttons; all use this activity as their click listener and are told apart by view id in
     * onClick.
     */
    private Button fragment_drama;
    private Button fragment_enter;
    private Button fragment_sisa;
    private Button fragment_news;
    private Button fragment_live;
    private Button fragment_ani;
    private Button fragment_movie;
    private Button fragment_mid;


    private Button searchBtn;
    private EditText editText;


    //광고덩어리
    private InterstitialAd interstitialAd;

    /**
     * Code of the section last requested, written just before each fragmentReplace call; being
     * static, it is shared across instances and outlives this one.
     */
    public static int mCurrentFragmentIndex;

    /**
     * Server name from the launching intent; kkull, tvwang or otgtv drives every server branch,
     * and any other value leaves the server-specific buttons and search with no fragment to show.
     * It must not be null, since each branch calls server.equals on it.
     */
    public String server = "";

    private final long FINISH_INTERVAL_TIME = 2000;
    private long backPressedTime = 0;
    /**
     * Last non-empty text submitted from the search box; empty until the first search.
     */
    private String searchWord = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//타이틀바 삭제
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); //상태바 삭제
        // The layout has to be set before setAd, SearchMain and setLayout, since all three look up
        // views in it.
        setContentView(R.layout.activity_main);
        mContext = this;
        setAd();
        Intent intent = getIntent();
        // Read before setLayout, which branches on it at once to pick the first section. The web
        // screen stores a String under this key, which comes back through getSerializableExtra, so
        // the cast holds; a missing extra leaves server null.
        server = (String)intent.getSerializableExtra("Server");
        SearchMain();
        setLayout();

    }

    /**
     * Returns the stored word rather than reading the box, so it keeps the last submitted search
     * even after the box is edited.
     */
    public String getSearchData(){
        return searchWord;
    }

    /**
     * Sends both the keyboard's search key and the search button down the same SearchButton_Click
     * path.
     */
    private void SearchMain() {
        editText = (EditText) findViewById(R.id.main_edit);
        // Asks the keyboard for a search action key, whose id the listener below checks for.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId==EditorInfo.IME_ACTION_SEARCH){
                    SearchButton_Click();
                }
                // True is returned for every action id, so each editor action counts as handled,
                // but only the search action starts a search.
                return true;
            }
        });

        searchBtn = (Button) findViewById(R.id.main_searchbtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only one case is needed because this listener is attached to searchBtn alone.
                switch (v.getId()) {

                    case R.id.main_searchbtn:
                        SearchButton_Click();


                        break;

                }
            }
        });

    }
    /**
     * Stores the box text and shows the search fragment of the current server. Only the exact
     * empty string is refused, with a toast, keeping the previous searchWord; text of spaces is
     * searched as is. The word is saved before the fragment is replaced, so getSearchData already
     * returns it once the new fragment exists.
     */
    private void SearchButton_Click(){

        if(!editText.getText().toString().equals("")){
            searchWord = editText.getText().toString();
            Log.d(TAG,"searchWord: "+ searchWord);

            // With a server outside the three names the word is still stored, but the shown
            // fragment does not change.
            if(server.equals("kkull")) {
                mCurrentFragmentIndex = FRAGMENT_SEARCH_KKULL;
                fragmentReplace(mCurrentFragmentIndex);
                getSearchData();
            }else if (server.equals("tvwang")){
                mCurrentFragmentIndex = FRAGMENT_SEARCH_TVWANG;
                fragmentReplace(mCurrentFragmentIndex);
                getSearchData();
            }else if(server.equals("otgtv")){
                mCurrentFragmentIndex = FRAGMENT_SEARCH_OTGTV;
                fragmentReplace(mCurrentFragmentIndex);
                getSearchData();
            }

        }else{
            Toast.makeText(getApplicationContext(), "검색하실 영상을 입력하세요.",Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Loads the top banner and an interstitial from one shared AdRequest. The interstitial is
     * shown from onAdLoaded, so it appears as soon as loading finishes rather than at a chosen
     * point in the flow.
     */
    public void setAd(){

        //상단배너광고
        AdView mUpperAdView = (AdView) findViewById(R.id.adView_upper);
        AdRequest adRequest = new AdRequest.Builder().build();
        mUpperAdView.loadAd(adRequest);

        //전면광고
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialAd.show();
            }
        });
    }

    /**
     * Binds the menu buttons to this activity's onClick, then shows the drama section of the
     * current server as the starting screen. The ids must exist in activity_main, which onCreate
     * sets first.
     */
    public void setLayout(){

        //Button
        fragment_drama = (Button) findViewById(R.id.tv_fragment_drama);
        fragment_enter = (Button) findViewById(R.id.tv_fragment_enter);
        fragment_sisa = (Button) findViewById(R.id.tv_fragment_sisa);
        fragment_news = (Button) findViewById(R.id.tv_fragment_news);
        fragment_live = (Button) findViewById(R.id.tv_fragment_live);
        fragment_ani = (Button) findViewById(R.id.tv_fragment_ani);
        fragment_movie = (Button) findViewById(R.id.tv_fragment_moive);
        fragment_mid = (Button) findViewById(R.id.tv_fragment_mid);

        fragment_drama.setOnClickListener(this);
        fragment_enter.setOnClickListener(this);
        fragment_sisa.setOnClickListener(this);
        fragment_news.setOnClickListener(this);
        fragment_live.setOnClickListener(this);
        fragment_ani.setOnClickListener(this);
        fragment_movie.setOnClickListener(this);
        fragment_mid.setOnClickListener(this);

        if(server.equals("kkull")) {
            mCurrentFragmentIndex = FRAGMENT_DRAMA_KKULL;
            fragmentReplace(mCurrentFragmentIndex);

        }else if(server.equals("tvwang")) {
            mCurrentFragmentIndex = FRAGMENT_DRAMA_TVWANG;
            fragmentReplace(mCurrentFragmentIndex);

        }else if(server.equals("otgtv")) {
            mCurrentFragmentIndex = FRAGMENT_DRAMA_OTGTV;
            fragmentReplace(mCurrentFragmentIndex);
        }
    }


    /**
     * Maps the pressed button and the current server to a section code; section buttons pick their
     * server's code, while live ignores the server. For example, tapping news while server is
     * otgtv stores 42 and shows NewsFragment_otgtv.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_fragment_drama:
                if(server.equals("kkull")) {
                    mCurrentFragmentIndex = FRAGMENT_DRAMA_KKULL;
                    fragmentReplace(mCurrentFragmentIndex);
                }else if(server.equals("tvwang")) {
                    mCurrentFragmentIndex = FRAGMENT_DRAMA_TVWANG;
                    fragmentReplace(mCurrentFragmentIndex);
                }else if(server.equals("otgtv")) {
                    mCurrentFragmentIndex = FRAGMENT_DRAMA_OTGTV;
                    fragmentReplace(mCurrentFragmentIndex);
                }
                break;

            case R.id.tv_fragment_enter:
                if(server.equals("kkull")) {
                    mCurrentFragmentIndex = FRAGMENT_ENTER_KKULL;
                    fragmentReplace(mCurrentFragmentIndex);
                }else if(server.equals("tvwang")) {
                    mCurrentFragmentIndex = FRAGMENT_ENTER_TVWANG;
                    fragmentReplace(mCurrentFragmentIndex);

                }else if(server.equals("otgtv")) {
                    mCurrentFragmentIndex = FRAGMENT_ENTER_OTGTV;
                    fragmentReplace(mCurrentFragmentIndex);
                }
                break;
            case R.id.tv_fragment_sisa:
                if(server.equals("kkull")) {
                    mCurrentFragmentIndex = FRAGMENT_SISA_KKULL;
                    fragmentReplace(mCurrentFragmentIndex);

                }else if(server.equals("tvwang")) {
                    mCurrentFragmentIndex = FRAGMENT_SISA_TVWANG;
                    fragmentReplace(mCurrentFragmentIndex);
                }else if(server.equals("otgtv")) {
                    mCurrentFragmentIndex = FRAGMENT_SISA_OTGTV;
                    fragmentReplace(mCurrentFragmentIndex);
                }
                break;
            case R.id.tv_fragment_news:
                if(server.equals("kkull")) {
                    mCurrentFragmentIndex = FRAGMENT_NEWS_KKULL;
                    fragmentReplace(mCurrentFragmentIndex);
                }else if(server.equals("tvwang")) {
                    mCurrentFragmentIndex = FRAGMENT_NEWS_TVWANG;
                    fragmentReplace(mCurrentFragmentIndex);

                }else if(server.equals("otgtv")) {
                    mCurrentFragmentIndex = FRAGMENT_NEWS_OTGTV;
                    fragmentReplace(mCurrentFragmentIndex);
                }
                break;
            case R.id.tv_fragment_live:
                mCurrentFragmentIndex = FRAGMENT_LIVE;
                fragmentReplace(mCurrentFragmentIndex);
                break;
            case R.id.tv_fragment_ani:
                if(server.equals("kkull")){
                    mCurrentFragmentIndex = FRAGMENT_ANI_KKULL;
                    fragmentReplace(mCurrentFragmentIndex);
                }else if(server.equals("tvwang")){
                    mCurrentFragmentIndex = FRAGMENT_ANI_TVWANG;
                    fragmentReplace(mCurrentFragmentIndex);
                }else if(server.equals("otgtv")){
                    mCurrentFragmentIndex = FRAGMENT_ANI_OTGTV;
                    fragmentReplace(mCurrentFragmentIndex);
                }
                break;
            case R.id.tv_fragment_moive:
                if(server.equals("kkull")){
                    mCurrentFragmentIndex = FRAGMENT_MOVIE_KKULL;
                    fragmentReplace(mCurrentFragmentIndex);
                }else if(server.equals("tvwang")){
                    mCurrentFragmentIndex = FRAGMENT_MOVIE_TVWANG;
                    fragmentReplace(mCurrentFragmentIndex);
                }else if(server.equals("otgtv")){
                    mCurrentFragmentIndex = FRAGMENT_MOVIE_OTGTV;
                    fragmentReplace(mCurrentFragmentIndex);
                }
                break;

            // kkull has no mid section, so that server only gets a toast pointing to the drama
            // menu, and the shown fragment stays.
            case R.id.tv_fragment_mid:
                if(server.equals("kkull")){
                    Toast.makeText(getApplicationContext(),"드라마 메뉴에서 이용해 주시기 바랍니다.",Toast.LENGTH_LONG).show();
                }else if(server.equals("tvwang")){
                    mCurrentFragmentIndex = FRAGMENT_MID_TVWANG;
                    fragmentReplace(mCurrentFragmentIndex);
                }else if(server.equals("otgtv")){
                    mCurrentFragmentIndex = FRAGMENT_MID_OTGTV;
                    fragmentReplace(mCurrentFragmentIndex);
                }

                break;
            default:
                break;
        }
    }

    /*
    모든 프레그먼트가 실행될 메소드 index는 프레그먼트번호 입니다.
     */

    public void fragmentReplace(int index)
    {
        // Each call builds a fresh fragment even if the same section is already shown, so the old
        // instance and its state are dropped.
        Log.d(TAG,"fragmentReplace "+index);
        Fragment newFragment = getFragment(index);
        // The transaction is committed without addToBackStack, so the back key does not step back
        // through sections. replace receives whatever getFragment returned, so index must be a
        // code that has a case there.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // replace fragment
        transaction.replace(R.id.ll_fragment, newFragment);

        // Commit the transaction
        transaction.commit();
    }

    /*
    위의 메소드의 index를 받아 해당 fragment를 셋팅하는 메소드
     */

    private Fragment getFragment(int idx)
    {
        Fragment newFragment = null;

        // Every matched code creates a new instance; nothing is cached between calls.
        switch (idx)
        {
            /*
             switch문은 fragmentIndex에 해당하는 각각의 case를 가지면 됩니다.
             */
            case FRAGMENT_DRAMA_KKULL:
                newFragment = new DramaFragment_kkull();
                break;
            case FRAGMENT_ENTER_KKULL:
                newFragment = new EnterFragment_kkull();
                break;
            case FRAGMENT_SISA_KKULL:
                newFragment = new SisaFragment_kkull();
                break;
            case FRAGMENT_LIVE:
                newFragment = new LiveFragment();
                break;

            case FRAGMENT_ANI_KKULL:
                newFragment = new AniFragment_kkull();
                break;
            case FRAGMENT_NEWS_KKULL:
                newFragment = new NewsFragment_kkull();
                break;
            case FRAGMENT_MOVIE_KKULL:
                newFragment = new MovieFragment_kkull();
                break;
            case FRAGMENT_SEARCH_KKULL:
                newFragment = new SearchFragment_kkull();
                break;

            case FRAGMENT_DRAMA_TVWANG:
                newFragment = new DramaFragment_tvwang();
                break;
            case FRAGMENT_ENTER_TVWANG:
                newFragment = new EnterFragment_tvwang();
                break;
            case FRAGMENT_SISA_TVWANG:
                newFragment = new SisaFragment_tvwang();
                break;
            case FRAGMENT_NEWS_TVWANG:
                newFragment = new NewsFragment_tvwang();
                break;

            case FRAGMENT_ANI_TVWANG:
                newFragment = new AniFragment_tvwang();
                break;
            case FRAGMENT_MOVIE_TVWANG:
                newFragment = new MovieFragment_tvwang();
                break;
            case FRAGMENT_MID_TVWANG:
                newFragment = new MidFragment_tvwang();
                break;
            case FRAGMENT_SEARCH_TVWANG:
                newFragment = new SearchFragment_tvwang();
                break;

            case FRAGMENT_DRAMA_OTGTV:
                newFragment = new DramaFragment_otgtv();
                break;
            case FRAGMENT_ENTER_OTGTV:
                newFragment = new EnterFragment_otgtv();
                break;
            case FRAGMENT_SISA_OTGTV:
                newFragment = new SisaFragment_otgtv();
                break;
            case FRAGMENT_NEWS_OTGTV:
                newFragment = new NewsFragment_otgtv();
                break;
            case FRAGMENT_SEARCH_OTGTV:
                newFragment = new SearchFragment_otgtv();
                break;
            case FRAGMENT_ANI_OTGTV:
                newFragment = new AniFragment_otgtv();
                break;
            case FRAGMENT_MOVIE_OTGTV:
                newFragment = new MovieFragment_otgtv();
                break;
            case FRAGMENT_MID_OTGTV:
                newFragment = new MidFragment_otgtv();
                break;
            // An unmatched code only logs and leaves null as the result, for example
            // FRAGMENT_NOTICE (0), which no case handles.
            default:
                Log.d(TAG, "Unhandle case");
                break;
        }

        return newFragment;
    }

}
