/*
 * Binds a list of game maps into tiles of a RecyclerView, each showing an image and a name. The
 * list is kept by reference, so the owner can refill it and call notifyDataSetChanged to update
 * the tiles. onCreateViewHolder inflates game_staggered_formal_item and hands the current click
 * listener to the new holder. onBindViewHolder reads the "url" and "name" strings from the row's
 * map, loads the image with Glide and sets the name. A tile click goes from the holder to
 * OnItemClickListener together with the adapter position.
 */
package tech.calnevia.sopu.ui.discovery.game;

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
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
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

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.ViewHolder> {
    private Context context;
    /**
     * Assigned directly from the constructor argument, so changes the caller makes to that list
     * are seen by getItemCount and onBindViewHolder.
     */
    private  List<Map<String,Object>> mGameList;
    /**
     * Must be set before holders are created: onCreateViewHolder passes it into each holder, and
     * holders made earlier keep the value they received.
     */
    private OnItemClickListener mOnItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClicked(View v,int position);
    }
    public GameAdapter(Context context, List<Map<String,Object>> data){
        mGameList = data;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.game_staggered_formal_item, parent,false);
        ViewHolder holder = new ViewHolder(view,mOnItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Every list entry must be a HashMap, because a different Map type makes this cast throw
        // ClassCastException.
        HashMap<String,Object> g_info = (HashMap<String, Object>) mGameList.get(position);

        String gameimg_url = (String) g_info.get("url");
        String gamename = (String) g_info.get("name") ;

        // Resets the image first so a recycled holder does not briefly show the previous row's
        // picture.
        holder.gameImage.setImageResource(R.drawable.loading3);
        final ImageView imgView = holder.gameImage;
        // Fades in over 300 ms; with cross-fade enabled, the placeholder fades out while the
        // loaded image fades in.
        DrawableCrossFadeFactory drawableCrossFadeFactory = new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true).build();
        // Sets the same placeholder as the builder call below, so the tile shows loading1
        // whichever setting applies.
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.loading1);

        // The context must be an Activity, and the request is tied to that Activity's lifecycle.
        Glide.with((Activity) context)
                .load(gameimg_url)
                .timeout(5000)
                .placeholder(R.drawable.loading1)
                .error(R.drawable.imgerr)
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.with(drawableCrossFadeFactory))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e("Glide", "loadFailed");
                        // Returning false lets Glide go on and show the imgerr drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Log.e("Glide", "load Succeed");
                        imgView.setBackgroundColor(0xccCCCC);
                        // These minimum sizes and the FIT_XY stretch are set on the view itself,
                        // so a recycled holder keeps them for later rows.
                        imgView.setMinimumWidth(150);
                        imgView.setMinimumHeight(300);
                        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                        // Returning false lets Glide put the resource into imgView using the
                        // cross-fade transition.
                        return false;
                    }
                }).into(imgView);
        holder.gameName.setText(gamename);
    }

    @Override
    public int getItemCount() {
        return mGameList.size();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView gameImage;
        TextView gameName;
        public ViewHolder(@NonNull View itemView,final OnItemClickListener onClickListener) {
            super(itemView);
            // Both ids must exist in the inflated item layout, or the fields stay null and binding
            // fails.
            gameImage = itemView.findViewById(R.id.gameImg);
            gameName = itemView.findViewById(R.id.gameName);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the listener captured when the holder was created; when it is null,
                    // clicks do nothing.
                    if(onClickListener != null){
                        int position = getAdapterPosition();
                        // Position is NO_POSITION while the item is being removed or a data change
                        // is waiting for layout, and the click is dropped in that case.
                        if(position != RecyclerView.NO_POSITION){
                            onClickListener.onItemClicked(v,position);
                        }
                    }
                }
            });
        }

    }
}
