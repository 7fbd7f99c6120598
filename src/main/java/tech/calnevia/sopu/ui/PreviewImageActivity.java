/*
 * Shows the images passed under "images" in a swipeable pager, one ImageView per page loaded from
 * the image's file path, and keeps a "position/total" counter in step with the selected page.
 */
package tech.calnevia.sopu.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import tech.calnevia.sopu.R;
import tech.calnevia.sopu.model.Image;

/**
 * The picker's preview: the chosen images under "images", one page each, with an "i/n" count.
 * The two views are bound by the committed PreviewImageActivity_ViewBinding.
 */
public class PreviewImageActivity extends BaseActivity {

    ViewPager mViewPager;
    TextView mCount;

    private ArrayList<Image> mImages;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_image;
    }

    @Override
    protected void init() {
        mImages = getIntent().getParcelableArrayListExtra("images");
        // Each page's object is its own ImageView, so isViewFromObject compares the view with it
        // directly and destroyItem removes it from the pager.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PreviewImageActivity.this);
                // Loads the full file at the image's path, not its thumbnail path.
                Glide.with(PreviewImageActivity.this).load(new File(mImages.get(position).getPath())).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCount(position);
            }
        });
        // The first page is shown without a page change, so its count is set here: with 4 images
        // this shows "1/4", and selecting position 2 later shows "3/4".
        setCount(0);
    }

    /**
     * Positions are 0-based, hence the + 1.
     */
    private void setCount(int position) {
        mCount.setText((position + 1) + "/" + mImages.size());
    }
}
