/*
 * Shows the thumbnails of a list of images in a RecyclerView, inflating each cell from the layout
 * id its caller chooses.
 */
package tech.calnevia.sopu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import tech.calnevia.sopu.R;
import tech.calnevia.sopu.model.Image;

/**
 * Grid of the chosen images. It shows the list it is given, which its screen reorders and
 * shortens in place before notifying it.
 */
public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.ViewHolder> {
    private Context mContext;
    /**
     * The caller's own list, not a copy, so changes to it show once the caller notifies the
     * adapter.
     */
    private ArrayList<Image> mImages;
    /**
     * Any layout given here must hold an ImageView with id iv_image, which the holder looks up.
     */
    private int mLayoutId;

    public SelectedImageAdapter(Context context, ArrayList<Image> images, int layoutId) {
        mContext = context;
        mImages = images;
        mLayoutId = layoutId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Glide loads the thumbnail file into the cell, replacing what a recycled cell showed.
        Glide.with(mContext).load(new File(mImages.get(position).getThumbPath())).into(holder.mImage);
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImage;

        ViewHolder(View view) {
            super(view);
            mImage = view.findViewById(R.id.iv_image);
        }
    }
}
