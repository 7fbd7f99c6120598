/*
 * Binds a list of video entries into RecyclerView grid cells, where each entry is a map with a
 * "pic" image URL and an HTML "title". onCreateViewHolder inflates a cell and gives it whatever
 * listener is stored at that moment. onBindViewHolder reads the entry at the bound position,
 * starts a Glide load of the picture, and sets the parsed title. Taps go back to the caller as the
 * adapter position through OnItemClickListener.
 */
package tech.calnevia.sopu.ui.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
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
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tech.calnevia.sopu.R;

public class HomeHotVideoAdapter extends RecyclerView.Adapter<HomeHotVideoAdapter.ViewHolder> {
    private Context context;

    GridLayoutManager glm;

    /**
     * Kept by reference from the constructor, not copied. The adapter reads it by position, so
     * changes the caller makes must be followed by the usual notify calls.
     */
    private List<Map<String,Object>> mList ;

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClicked(View view, int pos);
    }

    /**
     * Only cells created after this call get the listener, because each ViewHolder captures it in
     * its constructor. Set it before the list is first shown.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    public HomeHotVideoAdapter(Context context, List<Map<String,Object>> videoList, GridLayoutManager glm) {
        this .mList = videoList;
        this.context = context;
        this.glm = glm;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
        return new ViewHolder(view, mOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        Log.e("onBindViewHolder","onBindViewHolder");
        // Each element must really be a HashMap, or this cast throws ClassCastException. The "pic"
        // and "title" values must be Strings.
        HashMap<String,Object> item = (HashMap<String,Object>)mList.get(position);
        String pic  = (String) item.get("pic");
        String title  = (String) item.get("title");
        Log.e("onBindViewHolder",pic);
        Log.e("onBindViewHolder",title);
        ImageView imgView = viewHolder.itemImg;
        Log.e("hotvideoadapter","onBindViewHolder: "+ "pic:" + pic);
        // A 300 ms fade. Enabling cross fade also fades the placeholder out rather than drawing
        // the image on top of it.
        DrawableCrossFadeFactory factory=new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true).build();
        RoundedCorners roundedCorners= new RoundedCorners(20);
        //通过RequestOptions扩展功能
        //相当于GlideOptions.bitmapTransform()
        RequestOptions options=RequestOptions.bitmapTransform(roundedCorners)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)//设置缓存
                .skipMemoryCache(false);//是否跳过内存缓存
        // Glide ties the request to the context's lifecycle and replaces any earlier request on
        // the same ImageView, so a recycled cell does not keep loading its old picture. The image
        // is decoded at 300x200 pixels and rounded with a 20 pixel radius, and the disk cache
        // stores that transformed result.
        Glide.with(context)
                .load(pic)
                .placeholder(R.drawable.video)
                .apply(options)
                .transition(DrawableTransitionOptions.with(factory))
                .override(300,200)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e("Glide","loadFailed"+ e.getMessage());
                        // Returning false lets Glide carry on with its normal failure handling for
                        // the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Log.e("Glide","load Succeed");
                        imgView.setBackgroundColor(0xCCCCCC);
                        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                        // Returning false lets Glide still set the drawable into imgView with the
                        // cross-fade. FIT_XY stretches it to the view bounds.
                        return false;
                    }
                })
                .into(imgView);

        // The title is parsed as HTML, so its tags render as styled text and entities are decoded.
        viewHolder.itemText.setText(Html.fromHtml(title));
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView itemImg;
        TextView itemText;

        public ViewHolder(View itemView, final OnItemClickListener onClickListener) {
            super(itemView);
            itemImg = itemView.findViewById(R.id.itemImg);
            itemText = itemView.findViewById(R.id.itemText);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        // NO_POSITION means the item was removed or the data changed before layout
                        // caught up. The tap is then dropped instead of reporting a wrong index.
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
