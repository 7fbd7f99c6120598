/*
 * Shows a list of strings in a RecyclerView, one recycler_view_item row per string, with the text
 * in its recycler_text view. The constructor keeps the caller's list, so getItemCount and binding
 * reflect whatever that list holds at the time.
 */
package tech.calnevia.sopu.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tech.calnevia.sopu.R;

public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.ViewHolder> {
    //定义Context
    private Context context;
    //定义数据集合
    private List<String> mList;
    //定义布局填充器
    private LayoutInflater mInflater;

    public class ViewHolder extends RecyclerView.ViewHolder {
        //控件
        public TextView mView;
        //构造函数
        public ViewHolder(View view){
            super(view);
            mView = view.findViewById(R.id.recycler_text);
        }

    }

    //构造函数
    public MyRecyclerAdapter(Context context , List<String> mList){
        // The context is used only to get the inflater.
        this.mInflater = LayoutInflater.from(context);
        this.mList = mList;
    }

    //重写getItemCount方法,返回数据集合的大小
    @Override
    public int getItemCount() {
        return mList.size();
    }

    //重写onCreateViewHolder方法，返回自定义的ViewHolder对象
    @Override
    public MyRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent without attaching gives the row the RecyclerView's layout
        // params and leaves attaching the row to the RecyclerView itself.
        View view = mInflater.inflate(R.layout.recycler_view_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.mView = view.findViewById(R.id.recycler_text);
        return holder;
    }

    //重写onBindViewHolder方法，将数据与界面进行绑定
    @Override
    public void onBindViewHolder(MyRecyclerAdapter.ViewHolder holder, final int position) {
        // Binding only sets the text, so a reused holder simply takes the new position's string.
        holder.mView.setText(mList.get(position));
    }


}
