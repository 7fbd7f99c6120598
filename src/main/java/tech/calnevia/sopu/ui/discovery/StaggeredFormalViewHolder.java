/*
 * Holds one inflated home_nav_staggered_formal_item cell for a RecyclerView, with no views of its
 * own bound.
 */
package tech.calnevia.sopu.ui.discovery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import tech.calnevia.sopu.R;

/**
 * The holder of StaggeredAdapter's cells: one home_nav_staggered_formal_item view.
 */
public class StaggeredFormalViewHolder extends RecyclerView.ViewHolder {

    public StaggeredFormalViewHolder(View itemView) {
        super(itemView);
    }

    public static StaggeredFormalViewHolder newInstance(ViewGroup parent) {
        // Inflated against the parent for its layout params but not attached, since the
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.home_nav_staggered_formal_item, parent, false);
        return new StaggeredFormalViewHolder(view);
    }
}
