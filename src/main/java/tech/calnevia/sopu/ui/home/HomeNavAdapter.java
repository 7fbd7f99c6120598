/*
 * Fills a grid of navigation entries, where each entry is a map holding a drawable resource id
 * under "uri" and a label under "name". Binding decodes the drawable to a Bitmap, crops it to a
 * circle through BitmapTools, and sets the image height from one column of the GridLayoutManager.
 * Taps report the adapter position through OnItemClickListener, which each cell captures when it
 * is created.
 */
package tech.calnevia.sopu.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tech.calnevia.sopu.R;
import tech.calnevia.sopu.common.BitmapTools;

public class HomeNavAdapter extends RecyclerView.Adapter<HomeNavAdapter.ViewHolder> {
    private Context context;

    /**
     * Read at bind time for the grid width and span count that size each image.
     */
    GridLayoutManager glm;

    private List<Map<String,Object>> mNavList ;

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClicked(View view, int pos);
    }

    /**
     * Cells that already exist keep the listener they were built with, so call this before the
     * grid is first shown.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    public HomeNavAdapter(Context context, List<Map<String,Object>> navList, GridLayoutManager glm) {
        this .mNavList = navList;
        this.context = context;
        this.glm = glm;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_nav_staggered_formal_item, parent, false);
        return new ViewHolder(view, mOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        HashMap<String,Object> navItem = (HashMap<String,Object>)mNavList.get(position);
        // Unboxes an Integer resource id. A missing "uri" key yields null, which throws
        // NullPointerException here.
        int uri  = (int)navItem.get("uri");
        String name  = (String) navItem.get("name");
        viewHolder.itemImg.setImageResource(R.drawable.loading3);

        ImageView imgView = viewHolder.itemImg;
        // Converted to a Bitmap because getCircleBitmap takes a bitmap, not a resource id.
        Bitmap bitmap = BitmapTools.drawable2Bitmap( context.getResources(),uri);
        // fit the image height to one grid column, minus padding and margins
        ViewGroup.LayoutParams lp = viewHolder.itemImg.getLayoutParams();
        // With a 1080 px wide grid and 4 spans, s is 270. With 10 px left padding and a 5 px left
        // margin, the height becomes 270 - 20 - 10 = 240. The cast below requires the image's
        // layout params to be MarginLayoutParams.
        int s = glm.getWidth()/glm.getSpanCount();
        lp.height = s - viewHolder.itemImg.getPaddingLeft() * 2 -
                ((ViewGroup.MarginLayoutParams)lp).leftMargin * 2;
        imgView.setImageBitmap(BitmapTools.getCircleBitmap(bitmap));
        viewHolder.itemTitle.setText(name);
    }


    @Override
    public int getItemCount() {
        return mNavList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView itemImg;
        TextView itemTitle;

        public ViewHolder(View itemView, final OnItemClickListener onClickListener) {
            super(itemView);
            itemImg = itemView.findViewById(R.id.itemImg);
            itemTitle = itemView.findViewById(R.id.itemTitle);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        // Same guard as in the video grid: a position that is no longer valid is
                        // ignored.
                        int pos = getAdapterPosition();
                        if(pos != RecyclerView.NO_POSITION){
                            onClickListener.onItemClicked(v, pos);
                        }

                    }
                }
            });
        }
    }

}
