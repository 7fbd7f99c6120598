/*
 * Shows the games tab as a three-column staggered grid of games plus a banner ad. onCreateView
 * inflates fragment_game, stores context, and runs init. init first calls initViews, which builds
 * the grid on gameList, wires the click handler and loads a banner. It then calls getGameData,
 * which starts HXADGameH5. When the callback reports success, the banner loads again, the JSON
 * adList is flattened into gameList, and the adapter is notified. Clicking a tile starts
 * HXADActivityGame with that game's url, id and js, and the host must be an Activity for the casts
 * used throughout.
 */
package tech.calnevia.sopu.ui.discovery.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.ads.nativ.NativeAD;
import com.qq.e.o.ads.v2.ads.nativ.NativeADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.qq.e.o.d.m.gi;
import com.qq.e.o.game.HXADActivityGame;
import com.qq.e.o.game.HXADGameH5;
import com.qq.e.o.game.data.Hxms;
import com.qq.e.o.game.interfaces.HXInterfaceGameInit;
import com.qq.e.o.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import tech.calnevia.sopu.R;
import tech.calnevia.sopu.common.ScreenTools;

/**
 * A simple {@link Fragment} subclass.
 */
public class GameFragment extends Fragment {

    /**
     * Set in onCreateView and cast to Activity by the ad, Glide and init code, so it must be an
     * Activity.
     */
    Context context;
    View root;
    RecyclerView gameCon;
    ViewGroup gameBannerAdCon,gameBannerAdConEnd;
    String  TAG = "gameFragment";
    ActionBar actionBar;
    private LinearLayout defaultActionBar;

    GameAdapter adapter;

    /**
     * This is the same list instance the adapter holds. A successful init refills it and notifies
     * the adapter, so a recreated view shows each game once.
     */
    List<Map<String,Object>> gameList = new ArrayList<>();
    /**
     * Holds the most recently created banner; every listener's onSuccess shows whatever this field
     * holds at callback time.
     */
    BannerAD bannerAD = null;
    public GameFragment() {
        Log.e(TAG, "new frag: " );
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_game, container, false);
        context = getContext();
        init();
        return root;
    }
    private void init() {
        initViews();
        // Only exceptions thrown while starting init are caught here; the callbacks run later,
        // outside this try.
        try {
            getGameData();
        }catch (Exception e){

        }
    }

    /**
     * Runs the same init as getGameData but only logs the result, leaving gameList and the grid
     * unchanged.
     */
    private void getGameData1() {
        Log.e("getGameData", "getGameData" );
        HXADGameH5.getInstance().init((Activity) getContext(), 2,  new HXInterfaceGameInit() {
            @Override
            public void initSuccess(String adList) {
                Log.e("getGameData", "initSuccess" );
                Log.e("getGameData", adList );
            }

            @Override
            public void initFail() {
                Log.e("getGameData", "initFail" );
            }
        });
    }

    private  void getGameData(){
        Log.e("initData", "initData" );
        HXADGameH5.getInstance().init((Activity) getContext(), 2, new HXInterfaceGameInit() {
            @Override
            public void initSuccess(String adList) {
                // Loads the banner again once init succeeds, skipping API 27 as initViews does.
                if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
                    try {
                        loadHXAD(gameBannerAdCon);
                    }catch (Exception e){
                        Log.e(TAG, "initAD: " + e.getMessage());
                    }
                }
                // adList is parsed as a JSON array of Hxms, and each element holds a list of gi
                // entries read through getGs.
                Hxms[] gameInfo = (Hxms[]) JsonUtil.parseArray(adList,Hxms.class);
                Log.e("initSuccess", "initSuccess" );
                Log.e("game", adList );
                // The groups are flattened in order; for example, two groups holding 4 and 5
                // entries leave 9 maps, with the first group's 4 entries at indices 0 to 3.
                gameList.clear();
                for (int i=0; i<gameInfo.length;i++){
                    Log.e("list-"+i, "" +gameInfo[i].toString());
                    List<gi> gs = gameInfo[i].getGs();
                    for(int j=0;j<gs.size();j++){
                        gi gInfo = gs.get(j);
                        // These keys must match the ones the adapter reads ("url", "name") and the
                        // click handler reads ("gameurl", "gameid", "gamejs").
                        HashMap<String, Object> game = new HashMap<>();
                        game.put("url",gInfo.getGiu());
                        game.put("name",gInfo.getGn());
                        game.put("gameurl",gInfo.getGu());
                        game.put("gamejs",gInfo.getGjs());
                        // The click handler unboxes this value with an (int) cast, so getGun must
                        // return an Integer.
                        game.put("gameid",gInfo.getGun());
                        Log.e("gameinfo-"+i, "" +gInfo.toString());
                        gameList.add(game);
                    }
                }
                // A full refresh is used because the list contents were replaced wholesale.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void initFail() {
                Log.e("initFail", "initFail" );
            }
        });
    }


    private void initViews() {
        gameCon  = root.findViewById(R.id.gameCon);
        StaggeredGridLayoutManager manager =new  StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        gameCon.setLayoutManager(manager);

        // The adapter gets this same gameList instance, so the adapter positions used in clicks
        // are indices into gameList.
        adapter = new GameAdapter(context,gameList);
        adapter.setOnItemClickListener(new GameAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(View v, int position) {
                Log.e("clickPosition", ""+position );
                String game_url = (String) gameList.get(position).get("gameurl");
                String game_name = (String) gameList.get(position).get("name");
                // Throws if the stored gameid is null or not an Integer.
                int game_id = (int) gameList.get(position).get("gameid");
                String gamejs =  (String) gameList.get(position).get("gamejs");

                Log.e("gameinfo", "" +gameList.get(position));

                Intent intent = new Intent(context, HXADActivityGame.class);
                intent.putExtra("url",game_url);
                intent.putExtra("id",game_id);
                intent.putExtra("js",gamejs);
                // Started through the fragment, so the fragment's host Activity launches the game
                // screen.
                GameFragment.this.startActivity(intent);
            }
        });
        gameCon.setAdapter(adapter);

        gameBannerAdCon = root.findViewById(R.id.gameBannerAdCon);

        // No banner is requested on API 27 (O_MR1); on other levels a load failure is only logged.
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
            try {
                loadHXAD(gameBannerAdCon);
            }catch (Exception e){
            Log.e(TAG, "initAD: " + e.getMessage());
            }
        }
    }
    private void initActionBar() {
        // Requires the host to be an AppCompatActivity; the cast throws otherwise.
        actionBar = ((AppCompatActivity)context).getSupportActionBar();
        defaultActionBar = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.actionbar_default_layout, null);
        // getSupportActionBar returns null when the activity has no action bar, and nothing is set
        // up then.
        if(actionBar != null) {
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            actionBar.setCustomView(defaultActionBar,layoutParams);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // setDisplayOptions overwrites every flag at once, so the title and home settings
            // from the two calls above are cleared here.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            // ActionBarTitle must exist in actionbar_default_layout for the title text to be set.
            TextView title = defaultActionBar.findViewById(R.id.ActionBarTitle);
            title.setText("游戏");
        }
    }
    private void loadHXAD(ViewGroup container){
        BannerADListener bannerADListener ;
        bannerADListener= new BannerADListener() {

            @Override
            public void onFailed(int i, AdError adError) {

            }

            @Override
            public void onSuccess(int i) {
                bannerAD.showAD();
            }

            @Override
            public void onADPresent() {

            }

            @Override
            public void onADClicked() {

            }

            @Override
            public void onADClosed() {

            }
        };
        // The new banner replaces the field without destroying the previous one.
        bannerAD = new BannerAD(( Activity) context, container,   0, bannerADListener);
        bannerAD.loadAD();
    }
    private void showXHNativeAD(ViewGroup container) {
        NativeADListener nativeADListener = new NativeADListener() {

            @Override
            public void onSuccess(int index, View view) {
                Log.e("showXHNativeAD", index +"" );
            }

            @Override
            public void onFailed(int code, AdError adError) {
                Log.e("showXHNativeAD", code +" "+ adError );
            }

            @Override
            public void onADPresent() {
                Log.e("showXHNativeAD", "onADPresent" );
            }

            @Override
            public void onADClicked() {
                Log.e("showXHNativeAD", "onADClicked" );
            }

            @Override
            public void onADClosed() {
                Log.e("showXHNativeAD", "onADClosed" );
            }

            @Override
            public void onPreload() {
                Log.e("showXHNativeAD", "onPreload" );
            }
        };

        // Screen width in pixels as reported by ScreenTools.
        int width = ScreenTools.getScreenWidth(context);
        ScreenTools.px2dip(context,width);
        // Picks an index from 0 to styles.length - 1, which is 0 to 4 for the five entries, and
        // passes that index itself as the style argument below.
        int styleIndex = new Random().nextInt(styles.length);
        Log.e("random", ""+styleIndex );
        NativeAD nativeAD = new NativeAD(( Activity) context, container,0, 100, styleIndex, nativeADListener);
        nativeAD.loadAD();
    }
    /**
     * showXHNativeAD reads only the length of this array.
     */
    int[]styles ={2,3,6,7,9};
}
