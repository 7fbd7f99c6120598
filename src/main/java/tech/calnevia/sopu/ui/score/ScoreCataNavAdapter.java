/*
 * Shows a grid of cells built from a list of maps, each with a title from its "name" entry and a
 * circle-cropped image that Glide loads from its "url" entry. onBindViewHolder sizes each image
 * from the shared GridLayoutManager's width and span count, then starts the load with a
 * placeholder, an error image and a cross-fade. The click listener is handed to each ViewHolder as
 * it is created. It should therefore be set through setOnItemClickListener before the RecyclerView
 * creates holders, since holders made earlier keep the old listener.
 */
package tech.calnevia.sopu.ui.score;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tech.calnevia.sopu.R;

public class ScoreCataNavAdapter extends RecyclerView.Adapter<ScoreCataNavAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so changes the caller makes to the list show up in
     * getItemCount and binding once the adapter is notified.
     */
    private List<Map<String, Object> > mNavList;
    private ScoreCataNavAdapter.OnItemClickListener mOnItemClickListener;
    /**
     * Read only at bind time to derive each image's height from the grid's current width and span
     * count.
     */
    GridLayoutManager glm;
    /**
     * Must be an Activity, because onBindViewHolder casts it for Glide.with.
     */
    private Context context;
    public interface OnItemClickListener {
        void onItemClicked(View view, int pos);
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
    public ScoreCataNavAdapter(Context context, List<Map<String, Object>> navList, GridLayoutManager glm) {
        this.mNavList = navList;
        this.context = context;
        this.glm = glm;
    }
    @NonNull
    @Override
    public ScoreCataNavAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView itself adds the item view to the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_nav_staggered_formal_item, parent,false);
        // The listener is captured now, so a holder keeps whichever listener was set when it was
        // created.
        return new ScoreCataNavAdapter.ViewHolder(view, mOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ScoreCataNavAdapter.ViewHolder holder, final int position) {
        // Each element must actually be a HashMap, since another Map type throws
        // ClassCastException here, and "url" and "name" must hold Strings or null.
        HashMap item = (HashMap) mNavList.get(position);
        String imgUrl = (String) item.get("url");
        String title = (String) item.get("name");
        // Puts a loading image on the recycled view before the new request starts.
        holder.itemImg.setImageResource(R.drawable.loading3);
        ImageView imgView = holder.itemImg;
        context.getResources();
        ViewGroup.LayoutParams lp =  holder.itemImg.getLayoutParams();
        // Makes the image height one span's width less twice the left padding and twice the left
        // margin; for example a width of 1080 with 3 spans, padding 8 and margin 6 gives 360 - 16
        // - 12 = 332. The cast requires the item layout to give the image margin layout params.
        lp.height = glm.getWidth() / glm.getSpanCount() - (2 * holder.itemImg.getPaddingLeft()) - (2 * ((ViewGroup.MarginLayoutParams) lp).leftMargin);
        // Fades between the placeholder and the loaded image over 300 ms.
        DrawableCrossFadeFactory drawableCrossFadeFactory = //交叉淡入
                new DrawableCrossFadeFactory.Builder(300)
                        .setCrossFadeEnabled(true)
                        .build();
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.circleCrop()
                .placeholder(R.drawable.loading1);
        // Gives up after 5 seconds and shows imgerr on failure; SIZE_ORIGINAL decodes at the
        // source image's full size instead of the view's size.
        Glide.with((Activity)context)
                .load(imgUrl)
                .timeout(5 * 1000)
                .placeholder(R.drawable.loading1)
                .error(R.drawable.imgerr)
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.with(drawableCrossFadeFactory))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e("Glide", "loadFailed");
                        // Returning false lets Glide still put the error drawable into the view
                        // itself.
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Log.e("Glide", "load Succeed");
                        imgView.setBackgroundColor(0xCCCCCC);
                        // On success the scale type switches to FIT_XY, so the cropped image is
                        // stretched to the view bounds.
                        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                        return false;
                    }
                })
                .into(holder.itemImg);
        holder.itemTitle.setText(title);
    }

    @Override
    public int getItemCount() {
        // Reflects the caller's list size at the moment of the call.
        return mNavList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView itemImg;
        TextView  itemTitle;
        public ViewHolder(View view, final OnItemClickListener onClickListener) {
            super(view);
            itemImg  = view.findViewById(R.id.itemImg);
            itemTitle = view.findViewById(R.id.itemTitle);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are ignored when no listener was set at creation.
                    if (null != onClickListener) {
                        int position = getAdapterPosition();
                        // A click that arrives while the item is being removed or rebound has no
                        // adapter position, so it is dropped rather than reported as -1.
                        if(position != RecyclerView.NO_POSITION) {
                            onClickListener.onItemClicked(view, position);
                        }
                    }
                }
            });

        }
    }
}
