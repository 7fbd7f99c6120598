/*
 * Shows a mixed list of maps as rows, picking the row kind from the map's "type": an ad slot, a
 * score row or a news/video row, each with its own layout. Binding copies the map's fields into
 * the row's views as HTML, and every row, ads included, reports clicks to the listener with its
 * current position and the type code it was bound with.
 */
package tech.calnevia.sopu.ui.discovery.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

import tech.calnevia.sopu.R;
import tech.calnevia.sopu.common.MyListAdapter;

/**
 * Rows of news, videos and scores, each a map whose "type" picks the row: "AD" an ad slot,
 * "score" a score, anything else a video or news item. A click reports the row's type code.
 */
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_AD = 1000;
    public static final int TYPE_NEWS = 1001;
    public static final int TYPE_SCORE = 1002;
    private List<Map<String, Object>> list;
    private Context context;
    /**
     * Null until set; clicks are then ignored.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClicked(View view, int position, int type);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public NewsAdapter(Context mContext, List<Map<String, Object>> mList) {
        this.list = mList;
        this.context = mContext;
    }

    @Override
    public int getItemViewType(int position) {
        Object type = list.get(position).get("type");
        // "AD" is matched in any case, so "ad" or "Ad" is an ad, but "score" only in lower case:
        // "Score" falls through to a news row, as does a missing type.
        if (type != null && type.toString().toUpperCase().equals("AD")) {
            return TYPE_AD;
        } else if ("score".equals(type)) {
            return TYPE_SCORE;
        }
        return TYPE_NEWS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The three codes map to ad_item, list_item and video_list_item, and binding looks up view
        // ids of that layout.
        int layout = viewType == TYPE_AD ? R.layout.ad_item
                : viewType == TYPE_SCORE ? R.layout.list_item : R.layout.video_list_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map<String, Object> map = list.get(position);
        final int type = getItemViewType(position);
        View itemView = holder.itemView;
        // Score rows need "icon" to hold a Bitmap or the cast fails; ad rows get no data at all,
        // only the click listener below.
        if (type == TYPE_SCORE) {
            ((ImageView) itemView.findViewById(R.id.scoreImg)).setImageBitmap((Bitmap) map.get("icon"));
            setText(itemView, R.id.scoreTitle, map.get("name"));
            setText(itemView, R.id.scoreInfo, map.get("info"));
            setText(itemView, R.id.scoreType, map.get("scoretype"));
            setText(itemView, R.id.scoreSubtype, map.get("subtype"));
            setText(itemView, R.id.scoreVisited, map.get("visited"));
        } else if (type == TYPE_NEWS) {
            setText(itemView, R.id.videoTitle, map.get("title"));
            setText(itemView, R.id.videoInfo, map.get("info"));
            setText(itemView, R.id.videoFrom, map.get("from"));
            // "pic" must be a String; it passes through MyListAdapter.parseURL before loading,
            // with loading1 shown until the image arrives.
            Glide.with(context).load(MyListAdapter.parseURL((String) map.get("pic"))).placeholder(R.drawable.loading1)
                    .into((ImageView) itemView.findViewById(R.id.videoImg));
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so rows moved by inserts or removals report
                // where they are now; NO_POSITION, for a row being removed, is skipped.
                int pos = holder.getAdapterPosition();
                if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClicked(v, pos, type);
                }
            }
        });
    }

    /**
     * Values are rendered as HTML, so tags in the text are formatted; a missing value gives an
     * empty text.
     */
    private void setText(View itemView, int id, Object text) {
        ((TextView) itemView.findViewById(id)).setText(Html.fromHtml(text == null ? "" : text.toString()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class RowViewHolder extends RecyclerView.ViewHolder {
        RowViewHolder(View itemView) {
            super(itemView);
        }
    }
}
