/*
 * Feeds a RecyclerView from a list of string-keyed maps and substitutes one placeholder row when
 * the list is null or empty. getItemCount and getItemViewType apply the same emptiness test, so
 * the single placeholder position reports EMPTY_ITEM and every position of a non-empty list
 * reports FORMAL_ITEM.
 */
package tech.calnevia.sopu.ui.discovery;

import android.util.Log;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StaggeredAdapter extends RecyclerView.Adapter {
  private List<Map<String, Object>> list= new ArrayList<>(50);
  private static final String TAG =StaggeredAdapter.class.getSimpleName();
  private static final int FORMAL_ITEM = 1000;
  private static final int EMPTY_ITEM = 1001;

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    Log.d(TAG,"======onCreateViewHolder");
    // Ignores viewType, so placeholder and data rows get the same holder type.
    return StaggeredFormalViewHolder.newInstance(parent);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    Log.d(TAG,"======onBindViewHolder");
    StaggeredGridLayoutManager.LayoutParams mLayoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    if(list==null||list.size()==0){
      mLayoutParams.setFullSpan(true);
    }else {
      mLayoutParams.setFullSpan(false);
    }

  }

  @Override
  public int getItemCount() {
    Log.d(TAG,"=====getItemCount");
    if(list==null||list.size()==0){
      // Null and empty lists both yield one row; for example setData(null) gives a count of 1.
      return 1;
    }
    return list.size();
  }

  @Override
  public int getItemViewType(int position) {
    Log.d(TAG,"===getItemViewType");
    if(list==null||list.size()==0){
      return EMPTY_ITEM;
    }
    return FORMAL_ITEM;
  }

  public void setData(List<Map<String,Object>> list){
    this.list=list;

  }
}
