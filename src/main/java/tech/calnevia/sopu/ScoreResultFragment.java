/*
 * Shows a paged list of score search results and opens a tapped score in ScoreViewActivity. A
 * caller passes text to doSearch, which clears the list and starts the refresh header; the refresh
 * and load-more listeners set action and call getSearchData. getSearchData fetches 20 records per
 * page from a remote JSON API and turns each into a row map in listData, the list the adapter
 * wraps. The response callbacks share action, currentPage and noMoreData to decide whether to
 * clear or append rows and when paging stops. Two more methods scrape HTML search pages into the
 * same list.
 */
package tech.calnevia.sopu;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import tech.calnevia.sopu.common.AppKeyGen;
import tech.calnevia.sopu.common.BaseFragment;
import tech.calnevia.sopu.common.IconTools;
import tech.calnevia.sopu.common.MyListAdapter;
import tech.calnevia.sopu.common.common;

/**
 * A simple {@link BaseFragment} subclass.
 */
public class ScoreResultFragment extends BaseFragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    View view;
    /**
     * Either "refresh" or "loadmore", set by the refresh-layout listeners before each fetch;
     * response callbacks and finishLoad read it to decide whether to clear rows and which finish
     * call to make.
     */
    private String action = "refresh";
    RefreshLayout refreshLayout = null;
    private ListView resultList;
    /**
     * Rows for the list view, each a Map; setList builds the adapter over this same list, so
     * changes show after notifyDataSetChanged.
     */
    private LinkedList listData = new LinkedList();
    private MyListAdapter adapter;
    /**
     * Zero-based page index; a request skips currentPage * 20 records, and it advances only when a
     * full page of 20 arrives.
     */
    private int currentPage = 0;
    private String searchTxt = "";
    private TextView resultText;
    /**
     * Set once a page returns fewer than 20 records; while true getSearchData sends nothing, and
     * only onRefresh clears it.
     */
    private boolean noMoreData = false;

    /**
     * Request queue used by searchGangqinpu.
     */
    RequestQueue queue;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ScoreResultFragment.
     */
    public static ScoreResultFragment newInstance(String param1, String param2) {
        // The two parameters travel in the arguments bundle so that onCreate can read them back.
        ScoreResultFragment fragment = new ScoreResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ScoreResultFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // onCreateView assigns a new queue to this field again.
        queue = Volley.newRequestQueue(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_score_result, container, false);

        queue = Volley.newRequestQueue(getContext());
        // The init methods look up children of the inflated view, so view must be assigned first.
        initViews();
        return view;
    }


    private void initViews() {
        initResultTextView();

        initRefreshView();

        // resultList must exist before setList runs; initListView calls setList itself, and the
        // call after it builds a second adapter over the same listData.
        initListView();

        setList();
    }

    private void initResultTextView() {
        resultText = view.findViewById(R.id.searchResultText);
    }

    private void initListView() {
        resultList = view.findViewById(R.id.resultList);

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is a map whose "data" entry is the JSONObject stored in getSearchData;
                // ad rows carry no "data" entry and open nothing.
                HashMap<String, Object> hashMap = (HashMap<String, Object>) parent.getItemAtPosition(position);
                JSONObject item = (JSONObject) hashMap.get("data");
                if (item == null) return;

                try {
                    // The key is written into the JSONObject held by the row, so the row keeps it
                    // after the click.
                    item.put("from", "native");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(getContext(), ScoreViewActivity.class);
                Bundle bundle = new Bundle();
                // ScoreViewActivity receives the record as a JSON string under the "data" extra.
                intent.putExtra("data", item.toString());

                startActivity(intent);
            }
        });

        setList();
    }

    private void initRefreshView() {
        refreshLayout = view.findViewById(R.id.refreshLayout);

        // Material-style spinner shown while a pull-to-refresh is in progress.
        MaterialHeader header = new MaterialHeader(view.getContext());
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh starts paging from page 0 and clears noMoreData so
                // getSearchData will send the request.
                action = "refresh";
                currentPage = 0;
                noMoreData = false;

                getSearchData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more keeps currentPage, which the previous full-page response has already
                // advanced.
                action = "loadmore";
                getSearchData();
            }
        });
    }

    private void setList() {
        adapter = new MyListAdapter(view.getContext(), listData);
        resultList.setAdapter(adapter);
    }

    String searchTitle = "";
    private void getSearchData() {
        // Once the last page has been seen, no further request is made.
        if(noMoreData)return;
        //当输入的关键字多于1个时，只搜索第一个关键字
        String[] s = searchTxt.split(" ");
        // An empty searchTxt splits into one empty element, so searchTitle becomes empty; "moon
        // river" gives "moon".
        if(s.length == 1) {
            searchTitle = searchTxt;
        }else {
            searchTitle = s[0];
        }

        Log.e("searchText", "--"+searchTxt+"--");

        // Example: currentPage 2 gives start 40, so records 41 to 60 are requested.
        int start = currentPage * 20;
        // The filter matches records whose name, info or artist is like searchTitle, newest first
        // by createdAt, 20 at a time, and asks the API to include typePointer and subtypePointer.
        String url = common.mapUrl("https://d.apicloud.com/mcm/api/score?filter={\"where\":{\"or\":[{\"name\":{\"like\":\"" + searchTitle + "\"}},{\"info\":{\"like\":\"" + searchTitle + "\"}},{\"artist\":{\"like\":\"" + searchTitle + "\"}}]},\"order\":\"createdAt DESC\",\"skip\":" + start + ",\"limit\":20,\"include\":[\"typePointer\",\"subtypePointer\"]}");
        Log.d("url:", url);

        // Each request carries the app id and a key produced by AppKeyGen.genAppKey.
        OkHttpUtils.get()
                .addHeader("X-APICloud-AppId", AppKeyGen.appId)
                .addHeader("X-APICloud-AppKey", AppKeyGen.genAppKey())
                .url(url)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);

                        // onAfter follows both success and error, so the refresh or load-more
                        // animation is finished in either case.
                        finishLoad();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        finishLoad();

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A response that arrives after the fragment is detached is dropped.
                        if (getContext() == null) return;
                        if (action.equals("refresh")) {
                            // A refresh replaces the list; a load-more leaves existing rows and
                            // appends.
                            listData.clear();
                        } else if (action.equals("loadmore")) {

                        }
                        JSONObject json = new JSONObject();

                        try {
                            final JSONArray ar = new JSONArray(response);
                            // An empty page shows a no-results message and adds no rows, not even
                            // an ad row.
                            if(ar.length() == 0){
                                resultText.setText("未找到相关结果！");
                                resultText.setVisibility(View.VISIBLE);
                            }else {
                                //添加广告
                                addAd();
                                for (int i = 0; i < ar.length(); i++) {
                                    JSONObject jo = ar.getJSONObject(i);

                                    // getString and getInt throw JSONException when a key is
                                    // missing, which ends the loop in the catch block and skips
                                    // the adapter update and paging steps below.
                                    String title = jo.getString("name");
                                    String info = jo.getString("info");
                                    String scoreId = jo.getString("id");
                                    String singer = jo.getString("artist");
                                    Integer visited = jo.getInt("visited");

                                    Map<String, Object> data = new HashMap<String, Object>();
                                    data.put("title", title);
                                    data.put("info", info);
                                    data.put("id", scoreId);
                                    data.put("artist", singer);
                                    data.put("visited", visited);
                                    data.put("searchTxt", searchTxt);
                                    data.put("from", "native");

                                    // A null or absent pic stores an empty string instead of an
                                    // object.
                                    if(jo.isNull("pic") ) {
                                        data.put("img", "");
                                    }else {
                                        JSONObject img = jo.getJSONObject("pic");
                                        data.put("img", img);
                                    }

                                    Map<String, Object> listItem = new HashMap<>();
                                    // The icon is picked from the name of the record's type
                                    // object, mapped through IconTools.getTypeEn.
                                    String typeEn = IconTools.getTypeEn(jo.getJSONObject("type").getString("name"));
                                    listItem.put("icon", IconTools.getIcon(typeEn, getContext()));
                                    // The whole record is kept under "data" for the click listener
                                    // to pass on.
                                    listItem.put("data", jo);
                                    listItem.put("searchTxt", searchTxt);

                                    listData.add(listItem);
                                }
                            }

                            adapter.notifyDataSetChanged();
                            if (action.equals("refresh")) {
                                // Example: 13 records means a last page, so paging stops; exactly
                                // 20 advances currentPage so the next load-more skips 20 more.
                                if(ar.length() < 20){
                                    refreshLayout.finishRefreshWithNoMoreData();
                                    noMoreData = true;
                                }else {
                                    currentPage = currentPage + 1;
                                    refreshLayout.finishRefresh(0);
                                }
                            }else if(action.equals("loadmore")) {
                                if(ar.length() < 20){
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    noMoreData = true;
                                }else {
                                    currentPage = currentPage + 1;
                                    refreshLayout.finishLoadMore(0);
                                }
                            }
                        } catch (JSONException e) {
                            System.out.println(e.toString());
                        }
                    }
                });
        // Runs right after the request is queued, before any response, so a message shown by an
        // earlier search is hidden until the new response decides.
        resultText.setVisibility(View.GONE);

    }

    public void doSearch(String text) {
        // An empty text clears the list, shows a prompt and stops any running animation; other
        // text resets the list and triggers autoRefresh, which fires the refresh listener and so
        // getSearchData.
        searchTxt = text;
        if(searchTxt.isEmpty()){
            listData.clear();
            adapter.notifyDataSetChanged();
            resultText.setText("您还未输入搜索关键字！");
            resultText.setVisibility(View.VISIBLE);
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore(0);
        }else {
            // currentPage is reset here as well as in onRefresh, but noMoreData is reset only
            // there.
            currentPage = 0;
            listData.clear();
            adapter.notifyDataSetChanged();
            resultText.setVisibility(View.GONE);
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Empties the rows and hides the message without touching paging state.
     */
    public void clearData() {
        listData.clear();
        resultText.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    protected void hideInput() {
        // Needs an attached activity; if its decor view has not been created yet, the keyboard is
        // left as it is.
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = this.getActivity().getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void scrollToTop() {
        // Animates the list back to its first row.
        resultList.smoothScrollToPosition(0);
    }

    private void addAd() {
        // On API level 27 (O_MR1) no ad row is added.
        if(android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            return;
        }
        Map<String, Object> listItem = new HashMap<>();
        // Ad rows have no "data" entry, which the click listener treats as a row that opens
        // nothing.
        listItem.put("isAD", true);
        listItem.put("type", "AD");
        listData.add(listItem);
    }

    /**
     * Paging state for the HTML search; the total starts at 10 and is replaced by the page count
     * read from each response.
     */
    int gangqinpuCurrPage = 0;
    int gangqinpuTotalPage = 10;
    private void searchGangqinpu() {
        // The page number is bumped before the request, so the first call asks for page 1, and no
        // request is made once the current page equals the total.
        if(gangqinpuCurrPage == gangqinpuTotalPage) {
            return;
        }else {
            gangqinpuCurrPage++;
        }

        Log.e("gangqinpuCurrPage", gangqinpuCurrPage+"");

        String wd = searchTitle;
        try {
            // The search term is percent-encoded as GB2312; if that charset is unsupported the raw
            // term is used.
            wd = URLEncoder.encode(wd, "GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://soso.gangqinpu.com/tosearch.aspx?searchtype=1&searchname="+wd+"&currentPage="+gangqinpuCurrPage;
        Log.e("searchQupuVolley url",url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                finishLoad();
                Log.e("volley res",res);
                Document doc = Jsoup.parse(res);
                // Each element with class list_searh is one search hit.
                Elements result = doc.select(".list_searh");

                Element form1 = doc.selectFirst("#form1");
                Element pagerEle = form1.selectFirst("p[align=left]");
                Log.e("pagerEle", pagerEle.text());
                String pageText = pagerEle.text();
                // The total page count is the text between two marker characters in the pager
                // paragraph; Integer.parseInt throws if that text is not a whole number.
                Pattern pattern = Pattern.compile("(?<=共).*?(?=页)");
                Matcher matcher = pattern.matcher(pageText);

                if(matcher.find()) {
                    gangqinpuTotalPage = Integer.parseInt(matcher.group(0));
                    Log.e("totalpage", gangqinpuTotalPage+"");
                }
                //添加广告
                addAd();
                for(int i=0; i< result.size(); i++) {
                    Element element = result.get(i);
                    Element pu_title = element.selectFirst(".pu_title");

                    String url = "";
                    String title = "";

                    // Each hit's title and link come from the first anchor inside its .search_url
                    // element.
                    Element a = pu_title.selectFirst(".search_url").selectFirst("a");
                    title = a.text();
                    url = a.attr("href");

                    Log.e("name",title);
                    Log.e("url", url);

                    // Rows from this source have an empty icon and a record holding only name, url
                    // and "from".
                    JSONObject item = new JSONObject();
                    try {
                        item.put("name", title);
                        item.put("url", url);
                        item.put("from", "gangqinpu.com");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("icon", "");
                    data.put("data", item);
                    data.put("searchTxt", searchTitle);

                    listData.add(data);
                    Log.e("listData size", listData.size()+"");
                }
                // Rows are appended even on later pages; nothing here clears listData.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                finishLoad();
                Log.e("VolleyError", error.toString());
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0,  DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));//设置超时时间为500秒，不重试
        queue.add(stringRequest);
    }

    int qupuCurrPage = 0;
    /**
     * Fetches a second site's search page with Jsoup on the calling thread, falling back to a
     * plain URL stream, and only logs the result; then it requests the page again through
     * OkHttpUtils.
     */
    private void searchQupu123() {
        //当输入的关键字多于1个时，只搜索第一个关键字
        String[] s = searchTxt.split(" ");
        if(s.length == 1) {
            searchTitle = searchTxt;
        }else {
            searchTitle = s[0];
        }

        String url = "http://www.qupu123.com/Search?keys="+searchTitle;
        Connection con = Jsoup.connect(url);
        con.userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/28.0.1500.95 Safari/537.36");
        con.timeout(5000);
        try {
            Document doc = con.get();
            Log.e("document", doc.html());
        } catch (IOException e) {
            try {
                Document document = Jsoup.parse(new URL(url).openStream(), "UTF-8", url);
                Log.e("document", document.html());
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        Log.e("qupu123 url:", url);
        // OkHttpUtils.initClient replaces the client shared by every later OkHttpUtils call,
        // including getSearchData, with one that does not follow redirects.
        OkHttpClient httpClient = new OkHttpClient().newBuilder().followRedirects(false).followSslRedirects(false).build();
        OkHttpUtils.initClient(httpClient);
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("exception:", e.toString());
                    }

                    @Override
                    public void onResponse(String searchRes, int id) {
                        Log.e("searchRes", searchRes);
                        if (action.equals("refresh")) {
                            listData.clear();
                        } else if (action.equals("loadmore")) {

                        }

                        Document doc = Jsoup.parse(searchRes);

                        // Rows come from the first table body under .opern_list; the name is in
                        // the second cell and the artist in the fourth.
                        Element opern_list = doc.selectFirst(".opern_list");
                        Element tbody = opern_list.selectFirst("tbody");
                        Elements trs = tbody.select("tr");

                        try {
                            // The same response is also parsed as a JSON array; if it is not one,
                            // the JSONException skips every row and all paging steps.
                            final JSONArray ar = new JSONArray(searchRes);

                            //添加广告
                            addAd();
                            for (int i = 0; i < trs.size(); i++) {
                                Element e = trs.get(i);
                                Elements tds = e.select("td");
                                Element scoreNameTd = tds.get(1);
                                String scoreName = scoreNameTd.text();
                                Element scoreArtistName = tds.get(3);
                                String scoreArtist = scoreArtistName.text();

                                Integer visited = 0;

                                Log.e("scoreName", scoreName);
                                Log.e("scoreArtist", scoreArtist);

                                Map<String, Object> listItem = new HashMap<>();
                                String typeEn = IconTools.getTypeEn("吉他");
                                IconTools.getIcon(typeEn, getContext());
                                listItem.put("icon", "");
                                listItem.put("searchTxt", searchTxt);

                                listData.add(listItem);
                            }

                            adapter.notifyDataSetChanged();
                            if (action.equals("refresh")) {
                                // Paging here counts the JSON array's length and advances
                                // qupuCurrPage, not currentPage.
                                if(ar.length() < 20){
                                    refreshLayout.finishRefreshWithNoMoreData();
                                }else {
                                    qupuCurrPage = qupuCurrPage + 1;
                                    refreshLayout.finishRefresh(0);
                                }
                            }else if(action.equals("loadmore")) {
                                if(ar.length() < 20){
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                }else {
                                    qupuCurrPage = qupuCurrPage + 1;
                                    refreshLayout.finishLoadMore(0);
                                }
                            }
                        } catch (JSONException e) {
                            System.out.println(e.toString());
                        }

                    }
                });

    }

    /**
     * Ends whichever animation matches the current action; any other action value leaves both
     * running.
     */
    private void finishLoad() {
        if(action == "refresh") {
            refreshLayout.finishRefresh();
        }else if(action == "loadmore") {
            refreshLayout.finishLoadMore();
        }
    }
}
