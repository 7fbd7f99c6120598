/*
 * Adapts a linked list of row maps to a ListView with three row layouts: ad rows, video rows and
 * score rows. getItemViewType reads each map's "type" key, and getView uses that kind to take the
 * cached holder from a recycled view's tag and to fill the row. Ad rows get a new native ad loaded
 * into their container. Video rows show HTML text and a rounded image loaded by Glide. Score rows
 * read a JSONObject under "data", load an icon or a downloaded picture, and highlight search
 * terms.
 */
package tech.calnevia.sopu.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.miui.zeus.mimo.sdk.BannerAd;
import com.miui.zeus.mimo.sdk.TemplateAd;
import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.ads.nativ.NativeAD;
import com.qq.e.o.ads.v2.ads.nativ.NativeADListener;
import com.qq.e.o.ads.v2.error.AdError;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import tech.calnevia.sopu.R;

public class MyListAdapter extends BaseAdapter {
    /**
     * Log tag used only by the banner interaction listener.
     */
    String TAG = "myFragment";
    /**
     * Each element must be a HashMap because getItemViewType and getView cast to it. The adapter
     * keeps the caller's list itself, so changes to that list affect getCount and getView
     * directly.
     */
    private LinkedList<Map<String, Object>> list;

    private Context context;
    /**
     * Reassigned for every score row that getView fills, so it holds only the last bound row's
     * data.
     */
    private JSONObject data;

    /**
     * View type ids must run from 0 to TYPE_COUNT - 1, because ListView uses them as indexes into
     * its per-type pools of recycled rows.
     */
    private static final int TYPE_AD = 0;
    private static final int TYPE_SCORE = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_COUNT = 3;


    /**
     * The native ad styles; showXHNativeAD picks one of them at random.
     */
    int[] styles = {2, 3, 6, 7, 9};

    @Override
    public int getItemViewType(int position) {
        HashMap d = (HashMap) list.get(position);

        String type;
        if (d.containsKey("type")) {
            type = d.get("type").toString();
        } else {
            // A map with no "type" key is drawn as a score row.
            type = "score";
        }
        // The compare ignores case, and anything that is not ad or video becomes a score row: "Ad"
        // gives TYPE_AD, "video" gives TYPE_VIDEO, "song" gives TYPE_SCORE.
        if (type.toUpperCase().equals("AD"))
            return TYPE_AD;
        else if (type.toUpperCase().equals("VIDEO")) {
            return TYPE_VIDEO;
        } else {
            return TYPE_SCORE;
        }
    }


    @Override
    public int getViewTypeCount() {
        // With one pool per kind, a convertView passed back to getView comes from a row of the
        // same kind, so its tag holds the matching holder class.
        return TYPE_COUNT;
    }

    public MyListAdapter(Context context, LinkedList<Map<String, Object>> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the views of a list_item row, so findViewById runs once per inflated row rather than
     * on every bind.
     */
    class ViewHolder{
        ImageView scoreImg;
        TextView scoreTitle;
        TextView scoreInfo;
        TextView scoreType;
        TextView scoreSubtype;
        TextView scoreVisited;
    }

    class ADViewHolder{
        ViewGroup adCon;
    }

    class VideoViewHolder{
        TextView videoTitle;
        TextView videoInfo;
        TextView videoFrom;
        ImageView videoImg;
    }


    /**
     * Each ad load replaces these fields, so they point to the most recent ad made by this
     * adapter, not to one ad per row.
     */
    private BannerAD bannerAD;
    private NativeAD nativeAD;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

       Log.e("getView pos:",position+"") ;

        ViewHolder holder = null;
        ADViewHolder adViewHolder = null;
        VideoViewHolder videoViewHolder = null;
        HashMap m = (HashMap) list.get(position);
        int layoutId = getItemViewType(position);
        // A recycled view already carries its holder in its tag, which was set when the view was
        // inflated below.
        if(convertView!=null) {
            Log.e("getView convertView:"," not null");

            switch (layoutId) {
                case TYPE_AD:
                    adViewHolder = (ADViewHolder) convertView.getTag();
                    break;
                case TYPE_SCORE:
                    holder = (ViewHolder) convertView.getTag();
                    break;
                case TYPE_VIDEO:
                    videoViewHolder = (VideoViewHolder) convertView.getTag();
                default:
                    break;
            }
        }else{
            Log.e("getView convertView:","null");

            // On first use of a row, inflate the layout for its kind, look up its views once and
            // store the holder in the tag.
            switch (layoutId) {
                case TYPE_AD:
                    convertView = LayoutInflater.from(context).inflate(R.layout.ad_item, null);
                    adViewHolder = new ADViewHolder();

                    adViewHolder.adCon = convertView.findViewById(R.id.adCon);
                    convertView.setTag(adViewHolder);
                    break;
                case TYPE_SCORE:
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
                    holder = new ViewHolder();
                    holder.scoreImg = convertView.findViewById(R.id.scoreImg);
                    holder.scoreTitle = convertView.findViewById(R.id.scoreTitle);
                    holder.scoreInfo = convertView.findViewById(R.id.scoreInfo);
                    holder.scoreType = convertView.findViewById(R.id.scoreType);
                    holder.scoreSubtype = convertView.findViewById(R.id.scoreSubtype);
                    holder.scoreVisited = convertView.findViewById(R.id.scoreVisited);
                    convertView.setTag(holder);
                    break;
                case TYPE_VIDEO:
                    convertView = LayoutInflater.from(context).inflate(R.layout.video_list_item, null);
                    videoViewHolder = new VideoViewHolder();
                    videoViewHolder.videoTitle = convertView.findViewById(R.id.videoTitle);
                    videoViewHolder.videoInfo = convertView.findViewById(R.id.videoInfo);
                    videoViewHolder.videoFrom= convertView.findViewById(R.id.videoFrom);
                    videoViewHolder.videoImg = convertView.findViewById(R.id.videoImg);
                    convertView.setTag(videoViewHolder);
                default:
                    break;
            }


        }


        switch (layoutId) {
            case TYPE_AD:
                // A new native ad is created and loaded each time an ad row is bound, including
                // when a recycled ad row scrolls back into view.
                showXHNativeAD(adViewHolder.adCon);
                break;
            case TYPE_SCORE:
                break;
            case TYPE_VIDEO:
                String videoTitle = (String)m.get("title");
                String videoInfo = (String)m.get("info");
                String videoPic = parseURL((String)m.get("pic"));
                String videoUrl = (String)m.get("url");
                String videoFrom = (String)m.get("from");
                videoViewHolder.videoTitle.setText(Html.fromHtml(videoTitle));
                videoViewHolder.videoInfo.setText(Html.fromHtml(videoInfo));
                // The source name is wrapped in a font tag so Html.fromHtml renders it styled.
                videoViewHolder.videoFrom.setText(Html.fromHtml("源自 : <font style='color:#ff0000;opacity: 0.5;'>"+videoFrom+"</font>"));
                // Corners are rounded with a radius of 30 px, the transformed image is cached on
                // disk, and the memory cache stays on.
                RequestOptions options = RequestOptions
                        .bitmapTransform(new RoundedCorners(30))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .skipMemoryCache(false);

                // Both callbacks return false, so Glide still updates the ImageView itself on
                // success and on failure.
                Glide.with(context).load(videoPic).apply(options).placeholder(R.drawable.loading1)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {


                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                return false;
                            }
                        })
                        .into(videoViewHolder.videoImg);
            default:
                break;
        }
        // Only score rows get past this point, so holder is set from here on.
        if(layoutId==TYPE_VIDEO || layoutId==TYPE_AD)
            return convertView;

        data = new JSONObject();
        // A download still running for the row's previous item must not land on this one.
        holder.scoreImg.setTag(null);
        // These defaults stay when a JSON read fails: a missing "name" throws before anything else
        // is read, which leaves all the texts empty.
        String name = "";
        String info = "";
        String artist = "";
        String visited = "";
        String type = "";
        String subtype = "";



        try {
            data = (JSONObject) m.get("data");
            name = data.get("name").toString();
            info = data.get("info").toString();
            artist = data.get("artist").toString();
            // A missing or null "visited" is shown as "0".
            visited = data.isNull("visited")?"0":data.get("visited").toString();
            // The pointer field wins over the plain one, and each is an object whose "name" is
            // used: {"typePointer":{"name":"Pop"},"type":{"name":"Rock"}} gives "Pop".
            if (!data.isNull("typePointer")) {
                type = data.getJSONObject("typePointer").getString("name");
            }else if (!data.isNull("type")) {
                type = data.getJSONObject("type").getString("name");
            }
            if(!data.isNull("subtypePointer")) {
                subtype = data.getJSONObject("subtypePointer").getString("name");
            }else if(!data.isNull("subtype")) {
                subtype = data.getJSONObject("subtype").getString("name");
            }
            // Without "pic", the map's "icon" entry names an asset image that is cropped to a
            // circle; an empty name falls back to the default drawable.
            if(data.isNull("pic")) {

                String icon = m.get("icon").toString();
                if (!icon.isEmpty()) {
                    Bitmap iconBitmap = IconTools.getAssetImg(context, icon);
                    Bitmap circleBitmap = BitmapTools.getCircleBitmap(iconBitmap);
                    holder.scoreImg.setImageBitmap(circleBitmap);
                } else {
                    holder.scoreImg.setImageResource(R.drawable.puico);
                }
            }else{
                String pic  = data.getJSONObject("pic").getString("url");
                if(!pic.isEmpty()){
                    DownImage downImage = new DownImage(pic);
                    // the callback needs an effectively final reference to the holder
                    ViewHolder finalHolder = holder;
                    // The tag marks which download owns the ImageView; a later bind of this row
                    // clears or replaces it.
                    holder.scoreImg.setTag(downImage);
                    downImage.loadImage(new DownImage.ImageCallBack() {
                        @Override
                        public void getDrawable(Drawable drawable) {
                            // A finished download whose row has since been rebound is dropped here
                            // instead of overwriting the row's current picture.
                            if (finalHolder.scoreImg.getTag() != downImage) return;
                            Bitmap b=  BitmapTools.drawable2Bitmap(drawable);
                            Bitmap out = BitmapTools.getRoundedCornerBitmap(b,30);
                            BitmapTools.bitmap2Drawable(out);
                            finalHolder.scoreImg.setImageBitmap(out);
                        }
                    });
                }else{
                    holder.scoreImg.setImageResource(R.drawable.puico);
                }
            }

        }catch (JSONException e){

        }

        // Only the presence of these keys matters; searchTxt also supplies the terms, and search
        // wins when both keys are present.
        boolean isSearch =  m.containsKey("searchTxt");
        boolean isFav =  m.containsKey("isFav");

        if(isSearch) {
            String txt = m.get("searchTxt").toString();
            // Terms are split on single spaces, and each one is wrapped in a red font tag in name,
            // info and artist: searchTxt "rain" turns "Purple rain" into "Purple <font
            // color='#FF0000'>rain</font>".
            String[] ss = txt.split(" ");

            for(int i=0;i<ss.length;i++){
                name=name.replace(ss[i], "<font color='#FF0000'>" + ss[i] + "</font>");
                info=info.replace(ss[i], "<font color='#FF0000'>" + ss[i] + "</font>");
                artist=artist.replace(ss[i], "<font color='#FF0000'>" + ss[i] + "</font>");
            }
            // Search rows always get a leading dash, even when the subtype is empty.
            subtype = "-"+subtype;
        }else if(isFav){
            // Favourite rows get the dash only for a non-blank subtype: " " gives "", and "Live"
            // gives "-Live".
            subtype = subtype.trim().isEmpty()?"":"-"+subtype;
        }else {
            // Plain rows hide the type but keep the subtype as read.
            type = "";
        }

        // An empty info falls back to the name, which is already highlighted if this is a search
        // row.
        if(info == "" || info == null || TextUtils.isEmpty(info)) {
            info = name;
        }
        // fromHtml turns the inserted font tags into colored spans, while type, subtype and
        // visited are set as plain text.
        holder.scoreTitle.setText(Html.fromHtml(name));
        holder.scoreInfo.setText(Html.fromHtml(info));
        holder.scoreType.setText(type);
        holder.scoreSubtype.setText(subtype);
        holder.scoreVisited.setText(visited);




        return convertView;
    }

    /**
     * Banner ad kept between fetchAd calls so the previous one can be destroyed before a new one
     * loads.
     */
    BannerAd mBannerAd;

    /**
     * The context must be an Activity, because it is cast when passed to the BannerAD constructor;
     * the listener only logs.
     */
    private void showBannerAD(ViewGroup viewGroup){
        BannerADListener bannerADListener = new BannerADListener() {
            @Override
            public void onSuccess(int i) {
                Log.e("showBannerAD",i+"showBannerAD");
            }

            @Override
            public void onFailed(int i, AdError adError) {
                Log.e("showBannerAD",i+"onFailed"+adError.getErrorMsg());
            }

            @Override
            public void onADPresent() {
                Log.e("showBannerAD","onADPresent");
            }

            @Override
            public void onADClicked() {
                Log.e("showBannerAD","onADClicked");
            }

            @Override
            public void onADClosed() {
                Log.e("showBannerAD","onADClosed");
            }
        };
        bannerAD = new BannerAD((Activity)context, viewGroup, 0, bannerADListener) ;
        bannerAD.loadAD();
    }

    /**
     * Builds a native ad in a randomly chosen style from styles and loads it into viewGroup. Like
     * showBannerAD, it casts the context to an Activity, and its listener only logs.
     */
    private void showXHNativeAD(ViewGroup viewGroup) {
        NativeADListener nativeADListener = new NativeADListener() {
            @Override
            public void onSuccess(int i, View view) {
                Log.e("showXHNativeAD",""+i);

            }

            @Override
            public void onFailed(int i, AdError adError) {
                Log.e("showXHNativeAD",i+" "+adError);
            }

            @Override
            public void onADPresent() {
                Log.e("showXHNativeAD","onADPresent");
            }

            @Override
            public void onADClicked() {
                Log.e("showXHNativeAD","onADClicked");
            }

            @Override
            public void onADClosed() {
                Log.e("showXHNativeAD","onADClosed");
            }

            @Override
            public void onPreload() {
                Log.e("showXHNativeAD","onPreload");
            }
        };

        int w = ScreenTools.getScreenWidth(context);
        ScreenTools.px2dip(context,w);
        int seed = new Random().nextInt(styles.length);
        Log.e("random",""+seed);
        // The random seed is an index into styles (0 to 4); the style is the value stored there.
        nativeAD = new NativeAD((Activity)context, viewGroup, 0, 100 , styles[seed], nativeADListener);
        nativeAD.loadAD();
    }

    TemplateAd mTemplateAd = null;

    private String templateAD_PosID = "YOUR_TEMPLATE_AD_POS_ID";

    /**
     * Loads a template ad; the show call runs from onAdLoaded, so it happens only after a
     * successful load.
     */
    private void loadAndShowTemplateAD(ViewGroup viewGroup){
        TemplateAd.TemplateAdLoadListener mTemplateAdLoadListener = new TemplateAd.TemplateAdLoadListener() {
            @Override
            public void onAdLoaded(){
                mTemplateAd.show(viewGroup, new TemplateAd.TemplateAdInteractionListener() {
                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdClick() {

                    }

                    @Override
                    public void onAdDismissed() {

                    }

                    @Override
                    public void onAdRenderFailed(int i, String s) {

                    }
                });

            }

            @Override
            public void onAdLoadFailed(int i, String s){

            }
        };
        mTemplateAd = new TemplateAd(context);
        // mTemplateAd is assigned before the load starts, so onAdLoaded finds it set when it calls
        // show.
        mTemplateAd.load(templateAD_PosID, mTemplateAdLoadListener);
    }

    private static final String BANNER_POS_ID = "YOUR_BANNER_POS_ID";


    /**
     * Destroys the banner from an earlier call before replacing the field, then shows the new
     * banner in the holder's container once it loads.
     */
    private void fetchAd(ADViewHolder holder){
        if (mBannerAd != null) {
            mBannerAd.destroy();
        }
        mBannerAd = new BannerAd(context);
        mBannerAd.loadAd(BANNER_POS_ID, new BannerAd.BannerLoadListener() {
            @Override
            public void onBannerAdLoadSuccess() {
                showAd(holder);
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {

            }
        });
    }

    /**
     * One listener is shared by every banner shown through showAd; it logs each event under TAG
     * except render failures.
     */
    private BannerAd.BannerInteractionListener mBannerInteractionListener = new BannerAd.BannerInteractionListener() {
        @Override
        public void onAdClick() {
            Log.d(TAG, "onAdClick");
        }

        @Override
        public void onAdShow() {
            Log.d(TAG, "onAdShow");
        }

        @Override
        public void onAdDismiss() {
            Log.d(TAG, "onAdDismiss");
        }

        @Override
        public void onRenderFail(int code, String msg) {
        }

        @Override
        public void onRenderSuccess() {
            Log.d(TAG, "onRenderSuccess");
        }
    };
    private void showAd(ADViewHolder holder) {
        // Uses the mBannerAd field as it is at the time of the call; fetchAd sets that field
        // before loading.
        mBannerAd.showAd(holder.adCon, mBannerInteractionListener);
    }


    public static String parseURL(String urlstring){
        if(urlstring==null)
            return "";
        String r=urlstring;
        String[] sp = urlstring.split("//");
        for(int p=0;p<sp.length;p++){
            if(p==0) {
                r = "http://";
            }else if(p!=sp.length-1) {
                r += sp[p] + "//";
            }else{
                r+=sp[p];
            }
        }
        r = r.replace("////","//");
        return r;
    }
}
