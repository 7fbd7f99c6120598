/*
 * Feeds a RecyclerView with a scrolling score. List entries whose "type" is "ZYAD" become ad rows
 * that load a banner, and every other entry becomes a page row that loads the image at its "img"
 * URL. A page row first fetches its image as a bitmap only to learn its size, then loads it again
 * into the ImageView, capped at 1080 px wide. Once a page shows, its listener sets margins and tap
 * actions and may call startScroll, so the Context must be a ScoreViewActivity and the list must
 * hold HashMap instances.
 */
package tech.calnevia.sopu.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import tech.calnevia.sopu.R;
import tech.calnevia.sopu.ScoreViewActivity;

public class ScoreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String TAG="ScoreListAdapter";

    private Context context;
    /**
     * Kept by reference from the caller; getItemCount reads its size on each call, and positions
     * in it are the adapter positions.
     */
    private LinkedList<Map<String, Object>> mlist;


    /**
     * 图片加载计数
     */
    private int loadCount=0;

    //列表项类型
    final static public int TYPE_SCORE_IMG          =0;
    /**
     * Returned by getItemViewType for ad entries and matched in both onCreateViewHolder and
     * onBindViewHolder; TYPE_SCORE_IMG covers every other entry.
     */
    final static public int TYPE_ZYAD_INTERACTIVEAD =1;



    public ScoreListAdapter(Context context, LinkedList<Map<String, Object>> list) {
        this.context = context;
        this.mlist = list;
    }

    @Override
    public int getItemViewType(int position) {
        // The cast needs each element to be a HashMap. An entry is an ad only when it has a "type"
        // key whose value equals the string "ZYAD"; a null value under that key would throw.
        HashMap objData  = (HashMap) mlist.get(position);


        //插入广告
        if( objData.containsKey("type") && objData.get("type").equals("ZYAD") ){

            return TYPE_ZYAD_INTERACTIVEAD;

        }


        return TYPE_SCORE_IMG;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        View v = null;

        // Any view type other than the two constants leaves viewHolder null. The last case needs
        // no break because nothing follows it.
        switch (viewType){

            case TYPE_ZYAD_INTERACTIVEAD:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.zy_inter_ad_item, viewGroup, false);
                viewHolder = new ScoreListAdapter.ZYInterViewHolder(v);

                break;
            case TYPE_SCORE_IMG:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.score_img_item, viewGroup, false);
                viewHolder = new ScoreListAdapter.ImgViewHolder(v);
        }

        return viewHolder;
    }

    /**
     * 加载图片, 目前使用Glide
     */
    private void bindImg( ImgViewHolder holder , int position){

        // The holder and position are copied to finals for the nested Glide callbacks, which
        // compare position_final with the holder's layout position to drop results that arrive
        // after the holder was rebound.
        HashMap objData  = (HashMap) mlist.get(position);
        final ImgViewHolder holder_glide_final  = holder;
        final int position_final = position;

        //页码显示
        int color    = context.getResources().getColor(R.color.colorPrimary);
        // The numerator is position+1 and the denominator is the item count minus one, so position
        // 2 in a list of 11 items reads "第 3/10 页".
        holder.scorePage.setText(Html.fromHtml(
                "<font color='#f56000'>↓</font>" +
                        " 第<font color='"+color+"'> "+ (position+1) + "</font>" +
                        "/" +
                        "<font color='#999999'>"+(getItemCount()-1)+"</font>"  +
                        " 页" +
                        " <font color='#f56000'>↓</font>"));


        // Reset to the placeholder first, because a recycled holder may still show the previous
        // page's image or still be loading it.
        Glide.with(context).clear(holder.scoreImg);
        holder.scoreImg.setImageResource(R.drawable.imgph);
        // An entry without an "img" key, or with an empty URL below, shows the error image and
        // starts no load; an "img" key holding null would throw at toString.
        if( !objData.containsKey("img") ){
            holder.scoreImg.setImageResource(R.drawable.imgerr);
            return;
        }

        final String finalImgURL=objData.get("img").toString();
        if( finalImgURL.isEmpty() ){
            holder.scoreImg.setImageResource(R.drawable.imgerr);
            return ;
        }


        //加载新图片的fadein效果
        final DrawableCrossFadeFactory drawableCrossFadeFactory =
                new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true).build();
        //Glide参数
        RequestOptions glideOptions = new RequestOptions().placeholder(R.drawable.imgph);

        //预加载，确定图片尺寸
        Glide.with(context).asBitmap().load(finalImgURL).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // The error image goes only to a holder that is still bound to this page.
                if (holder_glide_final.getLayoutPosition() != position_final) return;
                holder_glide_final.scoreImg.setImageResource(R.drawable.imgerr);
            }

            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // A holder recycled for another page while this probe ran keeps that page.
                if (holder_glide_final.getLayoutPosition() != position_final) return;
                int imgWidth = bitmap.getWidth();
                int imgHeight = bitmap.getHeight();
                int resizeWidth=imgWidth;
                int resizeHeight=imgHeight;
                // Worked example: a 2160x3000 bitmap gives ratio 0.5 and an override of 1080x1500,
                // which keeps the aspect ratio. Anything 1080 px wide or narrower loads at its
                // source size.
                if( imgWidth > 1080  ){
                    resizeWidth=1080;
                    float ratio= (float) resizeWidth/imgWidth;
                    resizeHeight=(int)(imgHeight*ratio);

                }else{
                    //尺寸不需要做调整
                    resizeWidth=Target.SIZE_ORIGINAL;
                    // Target.SIZE_ORIGINAL makes the image load at its source size.
                    resizeHeight=Target.SIZE_ORIGINAL;
                }


                // Second request for the same URL, this time as a Drawable into the ImageView,
                // with a 10 s timeout, the cross-fade and the size worked out above; the probe
                // bitmap itself is never shown.
                Glide.with(context)
                        .load(finalImgURL)
                        .timeout(10000)
                        .placeholder(R.drawable.imgph)
                        .error(R.drawable.imgerr)
                        .apply(glideOptions)
                        .transition(DrawableTransitionOptions.with(drawableCrossFadeFactory))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC) //默认使用自动缓存
                        .override(resizeWidth,resizeHeight)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                // Returning false lets Glide put the error drawable into the view
                                // as usual.
                                return false;
                            }

                            // Runs before Glide sets the drawable, and the false returned below
                            // lets it still do so; this hook only adjusts the row's layout and
                            // listeners.
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                int imgWidth = resource.getIntrinsicWidth();
                                int imgHeight = resource.getIntrinsicHeight();
                                int screenWidth = ScreenTools.getScreenWidth(context);

                                //设置imageview的值
                                LinearLayout.LayoutParams imgViewLayoutParams =
                                        new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT );

                                // FIT_XY stretches the drawable over the view, whose height
                                // follows the image through WRAP_CONTENT and adjustViewBounds
                                // below.
                                holder_glide_final.scoreImg.setScaleType(ImageView.ScaleType.FIT_XY);


                                //显示页面
                                if( position_final == 0 ){
                                    int statusHeight= ScreenTools.getStatusHeight(context);
                                    int titleHeight = ScreenTools.dip2px(context,50);
                                    // The first page's label is pushed down by the status bar
                                    // height plus 20 px plus 50 dp, with 100 px side margins. For
                                    // example, a 72 px status bar and 50 dp = 150 px give a 242 px
                                    // top margin. Other pages reset to plain params because
                                    // holders move between positions.
                                    int topMargin   = statusHeight + 20 + titleHeight;

                                    //首页页码下移，避开状态栏和标题栏
                                    LinearLayout.LayoutParams mark = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT );
                                    mark.setMargins(100,topMargin,100,0);
                                    mark.gravity= Gravity.CENTER_HORIZONTAL;

                                    holder_glide_final.scorePage.setLayoutParams(mark);
                                }else{
                                    holder_glide_final.scorePage.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT ));
                                }

                                int imgMargin=10;
                                if( position_final == getItemCount()-1 ){
                                    // Only the last item gets a bottom margin of 95% of the screen
                                    // height. Integer division comes first, so a 2340 px screen
                                    // gives 23 * 95 = 2185 px.
                                    int topMargin = ScreenTools.getScreenHeight(context) / 100 * 95;
                                    imgViewLayoutParams.setMargins(0,imgMargin,0,topMargin);
                                }else{
                                    imgViewLayoutParams.setMargins(0,imgMargin,0,0);
                                }


                                holder_glide_final.scoreImg.setAdjustViewBounds(true);
                                holder_glide_final.scoreImg.setLayoutParams(imgViewLayoutParams);

                                holder_glide_final.scoreImg.invalidate();
                                holder_glide_final.scoreImg.postInvalidate();
                                holder_glide_final.scorePage.setVisibility(View.VISIBLE);

                                //打开相册
                                holder_glide_final.scoreImg.setOnClickListener(new View.OnClickListener() {
                                    // A tap opens the gallery at this page's position.
                                    @Override
                                    public void onClick(View v) {
                                        ((ScoreViewActivity)context).openGallery(position_final);
                                    }
                                });

                                //长按手势
                                holder_glide_final.scoreImg.setOnLongClickListener(new View.OnLongClickListener() {
                                    // Returning true consumes the long press, so the tap listener
                                    // does not also fire.
                                    @Override
                                    public boolean onLongClick(View v) {

                                        ((ScoreViewActivity)context).toggleControlView();

                                        return true;
                                    }
                                });


                                //已经显示完成的话，开始自动滚屏
                                loadCount++;
                                // loadCount is never reset, so it counts every successful page
                                // load this adapter makes. startScroll is called when that count
                                // equals the item count, and also each time page 0 finishes
                                // loading.
                                if( loadCount == getItemCount() ){
                                    ((ScoreViewActivity)context).startScroll();
                                }

                                if( position_final == 0 ){
                                    ((ScoreViewActivity)context).startScroll();
                                }

                                return false;
                            }
                        }).into(holder_glide_final.scoreImg);


            }
        });


    }


    /**
     * 广告, 绑定ViewHolder
     */
    private void bindZYInterAD(final ZYInterViewHolder holder, int position){

        // Both branches make the same call, loading the banner into adCon; this needs the Context
        // to be an Activity.
        if( position < getItemCount()-1 ) {
             common.loadZYBannerAD((Activity)context,holder.adCon);
        }else{
            common.loadZYBannerAD((Activity)context,holder.adCon);
        }



    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type is recomputed from the data, so the casts below rely on onCreateViewHolder
        // having built the matching holder class for the same type.
        int         itemType = this.getItemViewType(position);

        switch (itemType){
            case TYPE_ZYAD_INTERACTIVEAD:
                bindZYInterAD( (ZYInterViewHolder) holder, position);
                break;
            case TYPE_SCORE_IMG:
                bindImg((ImgViewHolder) holder, position);
        }

    }


    @Override
    public int getItemCount() {

        return mlist.size();
    }


    //广告容器ViewHolder
    static class ZYInterViewHolder extends RecyclerView.ViewHolder{

        FrameLayout adCon;
        public ZYInterViewHolder( View itemView) {
            super(itemView);
            adCon = itemView.findViewById(R.id.adCon);
        }
    }


    //滚屏乐谱的ViewHolder
    static class ImgViewHolder extends RecyclerView.ViewHolder{
        /**
         * Looked up once per inflated row; every later bind reuses these references.
         */
        ImageView scoreImg;
        TextView  scorePage;
        public ImgViewHolder( View itemView) {
            super(itemView);
            scoreImg = itemView.findViewById(R.id.scoreImg);
            scorePage = itemView.findViewById(R.id.scorePage);
        }
    }

}
