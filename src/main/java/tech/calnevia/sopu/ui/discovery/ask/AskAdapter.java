/*
 * Shows a mixed list of question rows and native-ad rows in a RecyclerView, built from a list of
 * maps. getItemViewType reads each map's "type" entry, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder sends the row to bindAD or bindAsk. Question rows read their text
 * from a JSONObject stored under "data". Ad rows start a native ad load into their container,
 * using a style picked at random. The list is shared by reference, so the owner changes it and
 * then calls a notify method; taps on question rows go to the listener set through
 * setOnItemClickListener.
 */
package tech.calnevia.sopu.ui.discovery.ask;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class AskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Assigned, not copied, in the constructor, so items the caller adds or clears show up here
     * after a notify call.
     */
    private List<Map<String, Object>> list;
    public static final int TYPE_AD = 1000;
    public static final int TYPE_ASK = 1001;
    private OnItemClickListener mOnItemClickListener;
    private NativeAD nativeAD;
    /**
     * Style codes for the native ad constructor; each ad row picks one at random, so each of the
     * five indexes is equally likely.
     */
    int[] styles = {2, 3, 6, 7, 9};
    private Context context;
    /**
     * Shared by all calls to onCreateViewHolder; each new inflation overwrites it.
     */
    View view;
    public interface OnItemClickListener {
        void onItemClicked(View v, int position);
    }

    /**
     * Only holders created after this call get the listener, because ASKViewHolder keeps the
     * reference it was given at construction.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public AskAdapter(Context mContext, List<Map<String, Object>> mList){
        this.list = mList;
        this.context = mContext;
    }

    @Override
    public int getItemViewType(int position) {
        // Each entry must be a HashMap at runtime, or this cast throws ClassCastException. A
        // missing "type" key counts as "ask", and the match ignores case: "Ad" gives TYPE_AD,
        // while any other value, such as "video", falls back to TYPE_ASK.
        HashMap map = (HashMap) list.get(position);
        String type = "ask";
        if (map.containsKey("type")){
            type = map.get("type").toString();
        }
        if (type.toUpperCase().equals("AD")){
            return TYPE_AD;
        }else if (type.toUpperCase().equals("ASK")){
            return TYPE_ASK;
        }else {
            return TYPE_ASK;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only these two codes, so the null return below is not reached.
        switch (viewType) {
            case TYPE_AD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_item, parent, false);
                return new ADViewHolder(view);
            case TYPE_ASK:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ask_item, parent, false);
                return new ASKViewHolder(view, mOnItemClickListener);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the list, so the cast is right only if the list has
        // not changed without a notify since the holder was created.
        switch (getItemViewType(position)) {
            case TYPE_AD:
                bindAD((ADViewHolder) holder, position);
                break;
            case TYPE_ASK:
                bindAsk((ASKViewHolder) holder, position);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ASKViewHolder extends RecyclerView.ViewHolder {
        TextView askName, askContent, askInfo;
        public ASKViewHolder(View itemView, final OnItemClickListener onClickListener) {
            super(itemView);
            askName = itemView.findViewById(R.id.askName);
            askContent = itemView.findViewById(R.id.askContent);
            askInfo = itemView.findViewById(R.id.askInfo);

            // 给ViewHolder的根布局设置监听器
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        // NO_POSITION appears while an item is being removed or before layout
                        // settles; skipping it avoids passing an index that no longer matches the
                        // list.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            // 使用接口调用传入的OnItemClick
                            onClickListener.onItemClicked(v, position);
                        }
                    }
                }
            });
        }
    }


    /**
     * A new ad load starts on every bind, so a recycled ad row asks for a new ad each time it is
     * bound. Any exception thrown while creating or loading the ad is caught and dropped, and the
     * container is left as it was.
     */
    private void bindAD(final ADViewHolder holder, final int position) {
        Log.e("askbindAD", "bindAD");
        try {
            showHXNativeAD(holder.adCon);
        } catch (Exception e) {
        }
    }

    private void bindAsk(final ASKViewHolder holder, final int position) {
        Log.e("bindAsk", "bindAsk");
        HashMap map = (HashMap) list.get(position);
        JSONObject obj = (JSONObject) map.get("data");
        Log.e("obj", String.valueOf(obj));
        String askName = "";
        String askContent = "";
        String userName = "";
        String askCreateAt = "";

        // With no "data" object, all four strings stay empty and the row shows blank text plus
        // whatever parseDate returns for "".
        if (obj != null) {
            try {
                // getString throws when a key is missing, which jumps to the outer catch and skips
                // the user lookup. A record with no "createdAt" therefore shows its name and
                // content but no user name.
                askName = obj.getString("name");
                askContent = obj.getString("content");
                askCreateAt = obj.getString("createdAt");
                // A JSON null content comes back from getString as the text "null", which is
                // blanked here.
                if (askContent == null || askContent.equals("null")) {
                    askContent = "";
                }

                // 昵称为空时使用用户名；昵称读取失败时为空，用户名读取失败时保留昵称
                try {
                    // isNull is true both for a missing "user" key and for a JSON null, so either
                    // case shows the fixed anonymous label.
                    if (obj.isNull("user")) {
                        userName = "匿名用户";
                    } else {
                        userName = obj.getJSONObject("user").getString("nickname");
                        String username = obj.getJSONObject("user").getString("username");
                        // Example: nickname "" with username "li" shows "li"; a nickname of "null"
                        // is treated the same way.
                        if (userName == null || userName.equals("null") || userName.equals("")) {
                            userName = username;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        holder.askName.setText(askName);
        holder.askContent.setText(askContent);
        // Joins the user name and the parsed date with two spaces.
        holder.askInfo.setText(userName + "  " + common.parseDate(askCreateAt));
    }

    class ADViewHolder extends RecyclerView.ViewHolder {
        ViewGroup adCon;

        public ADViewHolder(View itemView) {
            super(itemView);
            // Container that the native ad view is rendered into.
            adCon = itemView.findViewById(R.id.adCon);
        }
    }

    private void showHXNativeAD(ViewGroup container) {
        // the ad this row loads; nativeAD holds the latest row's
        final NativeAD[] rowAD = new NativeAD[1];
        NativeADListener listener = new NativeADListener() {
            @Override
            public void onSuccess(int count, View nativeAdView) {
                // 1、广告加载成功需要调用该方法才可真正展示广告。
                Log.e("askNativeOnSuccess", count + "");
                // Reading the array rather than the field keeps this callback tied to its own ad
                // after another row replaces nativeAD.
                rowAD[0].showAD();
            }

            @Override
            public void onFailed(int code, AdError error) {
                // 广告加载失败，提供具体的失败原因。
                Log.e("askNativeonFailed", code + " " + error);
            }

            @Override
            public void onADPresent() {
                // 2、广告展示成功，不需要调用任何方法。
                Log.e("askNativeonADPresent", "onADPresent");
            }

            @Override
            public void onADClicked() {
                // 3、广告点击时;
                Log.e("askNativeononADClicked", "onADClicked");
            }

            @Override
            public void onADClosed() {
                // 4、广告关闭时
                Log.e("askNativeononADClosed", "onADClosed");
            }

            @Override
            public void onPreload() {
                Log.e("ASKshowNativeonPreload", "onPreload");
            }
        };

        int screenWidth = ScreenTools.getScreenWidth(context);
        ScreenTools.px2dip(context, screenWidth);
        int height = 0;

        Random r = new Random();
        // nextInt(5) gives 0 to 4; for example, 2 picks style 6.
        int random = r.nextInt(styles.length);
        Log.e("random", random + "");
        // The context is cast to Activity, so the adapter must be built with an Activity; a
        // non-Activity context throws ClassCastException here, which bindAD then swallows.
        nativeAD = new NativeAD((Activity) context, container, 0, height, styles[random], listener);
        rowAD[0] = nativeAD;
        nativeAD.loadAD();
    }
}
