/*
 * Builds one row per search result for an AdapterView. Each list entry is a HashMap holding the
 * search text under "searchTxt", a JSONObject of fields under "data" and an asset icon name under
 * "icon". getView reuses rows through a ViewHolder stored as the view's tag and sets a rounded
 * icon: from the assets when "pic" is null, otherwise downloaded. It then highlights the search
 * text in red in the title and info; a JSONException while reading fields is only logged, leaving
 * the texts empty.
 */
package tech.calnevia.sopu.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tech.calnevia.sopu.R;

public class SearchListAdapter extends BaseAdapter{

    private LinkedList<Map<String, Object>> list;
    private Context context;
    /**
     * Overwritten by every getView call, so it only holds the data of the row built last.
     */
    private JSONObject data;


    public SearchListAdapter(Context context,LinkedList<Map<String, Object>> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder ;
        if(convertView == null){
            // Inflated without a parent, so root layout params from the XML are not applied. The
            // holder goes into the tag so later calls with this convertView skip the findViewById
            // look-ups.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item,null);
            holder = new ViewHolder();
            holder.scoreImg     = convertView.findViewById(R.id.scoreImg);
            holder.scoreTitle   = convertView.findViewById(R.id.scoreTitle);
            holder.scoreInfo    = convertView.findViewById(R.id.scoreInfo);
            holder.scoreVisited = convertView.findViewById(R.id.scoreVisited);

            convertView.setTag(holder);

        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        //每项getView相关操作的实现...
        HashMap objData  = (HashMap) list.get(position);

        String title    ="";
        String info     ="";
        String visited  ="";
        // Every entry needs a non-null "searchTxt"; it is matched as a literal, case-sensitive
        // substring when highlighting.
        String search   =objData.get("searchTxt").toString();

        data=new JSONObject();
        // A download still running for the row's previous item must not land on this one.
        holder.scoreImg.setTag(null);
        try {

            //数据提取
            data            = (JSONObject)objData.get("data");
            title           = data.get("name").toString();
            info            = data.get("info").toString();
            String writer   = data.get("artist").toString();
            visited         = data.get("visited").toString();

            //是否有LOCO的个人头像，渲染圆角
            holder.scoreImg.setImageResource(R.drawable.loading1);

            // isNull is true both when "pic" is missing and when it holds JSON null; only then is
            // the local icon used.
            if (data.isNull("pic")) {

                //使用内置的本地图片
                String imgName=objData.get("icon").toString() ;

                if( imgName.isEmpty() ){
                    //加载默认图片
                    holder.scoreImg.setImageResource(R.drawable.puico);
                }else {
                    Bitmap icon = IconTools.getAssetImg(context, imgName);

                    // Corner radius 20 here, and 30 for downloaded images.
                    Bitmap icon_ROUND= BitmapTools.getRoundedCornerBitmap(icon,20);

                    final Drawable imgDrawable = BitmapTools.bitmap2Drawable(icon_ROUND);
                    holder.scoreImg.setImageBitmap(icon_ROUND);



                }

            }else{
                //下载网络图片
                String imgUrl=data.getJSONObject("pic").getString("url");
                if( !imgUrl.isEmpty() ) {

                    final DownImage downImage = new DownImage(imgUrl);
                    final ViewHolder viewHolder=holder;
                    // The DownImage is stored as the tag so its callback can tell whether this row
                    // still wants the result.
                    holder.scoreImg.setTag(downImage);

                    downImage.loadImage(new DownImage.ImageCallBack() {

                        @Override
                        public void getDrawable(Drawable drawable) {
                            // Compared by identity: once the row is rebound, the tag is null or
                            // another DownImage, and this result is dropped.
                            if (viewHolder.scoreImg.getTag() != downImage) return;

                            Bitmap imgBitmap_ROUND=BitmapTools.getRoundedCornerBitmap(BitmapTools.drawable2Bitmap(drawable),30);
                            Drawable imgDrawable = BitmapTools.bitmap2Drawable(imgBitmap_ROUND);
                            viewHolder.scoreImg.setImageBitmap(imgBitmap_ROUND);

                        }
                    });

                }else{

                    //加载默认图片
                    holder.scoreImg.setImageResource(R.drawable.puico);
                }

            }






        } catch (JSONException e) {
            e.printStackTrace();
        }


        //匹配项目着色
        //标题
        String titleKeyWordHtml  = title.replace(search,"<font color='#FF0000'>" + search + "</font>");
        //信息
        String infoKeyWordHtml  = ( info != "" && info != null && !TextUtils.isEmpty(info) ) ? info.replace(search,"<font color='#FF0000'>" + search + "</font>") : title;

        // Both texts go through Html.fromHtml, and the second setText replaces the first. When
        // info is empty, the info line shows the plain title instead.
        holder.scoreTitle.setText(Html.fromHtml(title));
        //匹配项目着色
        holder.scoreTitle.setText(Html.fromHtml(titleKeyWordHtml));
        holder.scoreInfo.setText(Html.fromHtml(infoKeyWordHtml));

        holder.scoreVisited.setText(visited);


        return convertView;
    }

    class ViewHolder {
        public ImageView scoreImg;
        public TextView scoreTitle;
        public TextView scoreInfo;
        public TextView scoreVisited;

    }
}
