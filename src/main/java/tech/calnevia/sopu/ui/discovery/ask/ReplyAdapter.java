/*
 * Adapts the activity's list of maps into two row kinds: "ad" markers and "ask" entries carrying a
 * reply JSONObject. getItemViewType maps the "type" value case-insensitively to TYPE_AD or
 * TYPE_ASK, defaulting to TYPE_ASK when the key is missing or unrecognised. onCreateViewHolder
 * inflates ad_item or reply_item to match, and onBindViewHolder dispatches on the same type. Reply
 * rows show author, content, date and a fixed icon. Ad rows start a native ad load into their
 * container on every bind, and clicks on reply rows go to an optional listener with the current
 * adapter position.
 */
package tech.calnevia.sopu.ui.discovery.ask;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qq.e.o.ads.v2.ads.nativ.NativeAD;
import com.qq.e.o.ads.v2.ads.nativ.NativeADListener;
import com.qq.e.o.ads.v2.error.AdError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import tech.calnevia.sopu.R;
import tech.calnevia.sopu.common.ScreenTools;
import tech.calnevia.sopu.common.common;

public class ReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Distinct view type ids returned by getItemViewType and switched on when creating and binding
     * rows.
     */
    public static final int TYPE_AD = 1000;
    public static final int TYPE_ASK = 1001;
    /**
     * Not copied: the owner mutates this list and calls notifyDataSetChanged.
     */
    private List<Map<String,Object>> list;
    private Context context;
    private OnItemClickListener mOnItemClickListener;
    public interface OnItemClickListener
    {
        void onItemClicked(View v, int position);
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
    public ReplyAdapter(Context context, List<Map<String,Object>> list){
        this.list = list;
        this.context = context;
    }
    /**
     * NativeAD gets one of these styles, picked at random.
     */
    int[] styles = new int[] {2, 3, 6, 7, 9};
    @Override
    public int getItemViewType(int position) {
        // The cast requires each entry to be a HashMap, as the activity creates them.
        HashMap<String,Object> map = (HashMap<String, Object>) list.get(position);
        String type = "ask";
        if(map.containsKey("type")){
            type = map.get("type").toString();
        }
        // For example "ad" upper-cases to "AD" and gives TYPE_AD; anything else ends as TYPE_ASK.
        if(type.toUpperCase().equals("AD")){
            return TYPE_AD;
        }
        if(type.toUpperCase().equals("ASK")){
            return TYPE_ASK;
        };
        return TYPE_ASK;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_AD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_item, parent, false);
                return new ADViewHolder(view);
            case TYPE_ASK:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reply_item, parent, false);
                return new ASKViewHolder(view,mOnItemClickListener);
        }
        return null;
    }
    View view;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Type is recomputed from the data, so the holder cast below matches as long as the entry
        // has not changed type since the holder was created.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_AD:
                bindAD((ADViewHolder) holder, position);
                break;
            case TYPE_ASK:
                bindAsk((ASKViewHolder) holder, position);
                break;
        }
    }

    /**
     * Runs on every bind, so a recycled ad row scrolled back into view starts a new ad load into
     * the same container.
     */
    private void bindAD(ADViewHolder holder, int position) {
        Log.e("askbindAD","bindAD" );
        //华信
        showHXNativeAD(holder.adCon);
    }

    private void bindAsk(ASKViewHolder holder, int position) {
        Log.e("bindAsk","bindAsk");
        // An entry without "data" leaves obj null and the row shows the defaults: anonymous label
        // (with a trailing space), empty content and empty info.
        HashMap<String,Object> map = (HashMap<String, Object>) list.get(position);
        JSONObject obj = (JSONObject) map.get("data");
        Log.e("obj",String.valueOf(obj));
        String nickname = "匿名用户 ";
        String content = "";
        String info = "";
        if(obj!=null){
            try {
                // Uses the reply user's nickname as is; if "user" is absent or null, the
                // placeholder label stays.
                if(!obj.isNull("user")){
                    nickname = obj.getJSONObject("user").getString("nickname");
                }
                content = obj.getString("content");
                if(content == null || content.equals("null")){
                    content = "";
                }
                info = common.parseDate(obj.getString("createdAt"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        holder.replyUser.setText(nickname);
        holder.replyContent.setText(content);
        holder.replyInfo.setText(info);
        holder.itemImg.setImageResource(R.drawable.ic_reply_0);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ASKViewHolder extends RecyclerView.ViewHolder {
        TextView replyUser;
        TextView replyContent;
        TextView replyInfo;
        ImageView itemImg;
        /**
         * The listener is captured when the holder is created, so setOnItemClickListener only
         * affects holders created afterwards.
         */
        public ASKViewHolder(View itemView, final OnItemClickListener onClickListener) {
            super(itemView);
            replyUser = itemView.findViewById(R.id.replyUser);
            replyContent = itemView.findViewById(R.id.replyContent);
            replyInfo = itemView.findViewById(R.id.replyInfo);
            itemImg = itemView.findViewById(R.id.itemImg);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        // Position can be NO_POSITION while the list is being laid out again; such
                        // clicks are dropped.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            onClickListener.onItemClicked(v, position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Holds the ad_item container that showHXNativeAD fills.
     */
    class ADViewHolder extends RecyclerView.ViewHolder{
        ViewGroup adCon;
        public ADViewHolder(View itemView) {
            super(itemView);
            adCon = itemView.findViewById(R.id.adCon);
        }
    }

    /*
    * 显示华信广告
    * */
    private NativeAD nativeAD = null;
    /**
     * The one-element array lets the listener, built before the ad exists, reach the NativeAD
     * created below; nativeAD is overwritten on each bind, so onSuccess shows this row's own ad
     * rather than whichever row loaded last.
     */
    private void showHXNativeAD(ViewGroup container) {
        // the ad this row loads; nativeAD holds the latest row's
        final NativeAD[] rowAD = new NativeAD[1];
        NativeADListener nativeADListener = new NativeADListener() {
            @Override
            public void onSuccess(int ret, View view) {
                Log.e("askNativeOnSuccess",""+ret);
                rowAD[0].showAD();
            }

            @Override
            public void onFailed(int ret, AdError error) {
                Log.e("askNativeonFailed",""+ret+" "+error);
            }

            @Override
            public void onADPresent() {
                Log.e("askNativeonADPresent","onADPresent");
            }

            @Override
            public void onADClicked() {
                Log.e("askNativeononADClicked","onADClicked");
            }

            @Override
            public void onADClosed() {
                Log.e("askNativeononADClosed","onADClosed");
            }

            @Override
            public void onPreload() {
                Log.e("ASKshowNativeonPreload","onPreload");
            }
        };
        //获取屏幕宽度，单位像素
        int screenWidth = ScreenTools.getScreenWidth(context);
        //广告显示宽度，单位dp
        int dipWidth = ScreenTools.px2dip(context,screenWidth);
        // Index runs from 0 to 4 over styles; for example r = 2 picks style 6.
        int r = new Random().nextInt(styles.length);
        Log.e("random",""+r);
        // Casting context to Activity requires the adapter to be constructed with an Activity, as
        // AskViewActivity does.
        nativeAD = new NativeAD((Activity) context, container, 0, 0, styles[r], nativeADListener);
        rowAD[0] = nativeAD;
        nativeAD.loadAD();
    }
}
