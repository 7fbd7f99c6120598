package tech.calnevia.sopu.common;

import android.content.Context;

import java.util.LinkedList;
import java.util.Map;

/**
 * The video lists (video search results, related videos): MyListAdapter's video and ad rows. A row
 * whose "type" is not an ad is a video, since the video search rows carry no "type" at all.
 */
public class VideoListAdapter extends MyListAdapter {
    /** MyListAdapter's view types of an ad row and of a video row. */
    private static final int TYPE_AD = 0;
    private static final int TYPE_VIDEO = 2;

    public VideoListAdapter(Context context, LinkedList<Map<String, Object>> list) {
        super(context, list);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position) == TYPE_AD ? TYPE_AD : TYPE_VIDEO;
    }
}
