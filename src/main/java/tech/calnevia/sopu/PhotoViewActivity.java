/*
 * Shows a full-screen, swipeable gallery of images whose URLs arrive in the launching intent, and
 * saves the current page's image to the public Pictures folder. onCreate reads the extras
 * (initShowphoto) before it builds the views (initView), because the adapter, the page counter and
 * the button label all read urls and currPage. Each page is an ImageView filled by Glide; once its
 * image is ready, a PhotoViewAttacher adds zoom and closes the activity on a tap. The download
 * button loads the current URL again as a Bitmap, writes it as a JPEG, adds it to MediaStore and
 * broadcasts a media scan.
 */
package tech.calnevia.sopu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bravin.btoast.BToast;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.komi.slider.SliderConfig;
import com.komi.slider.SliderUtils;
import com.komi.slider.position.SliderPosition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends FragmentActivity {

    private SliderConfig mConfig;

    private ViewPager viewPager;
    private TextView textView;
    private PagerAdapter pagerAdapter;
    Button downloadBtn;
    /**
     * Holds the ImageView of each page the adapter has created. Views are added in instantiateItem
     * and removed in destroyItem, so the list tracks only pages the pager still holds.
     */
    private ArrayList<ImageView> mList;
    private ArrayList<PhotoViewAttacher> paList;
    private int[] imageIds = new int[]{
            R.drawable.pu2,
            R.drawable.pu4,
            R.drawable.pu3
    };//放置所有图片的id
    /**
     * Zero-based page to open first, taken from the "showphoto" extra; it defaults to 0 when the
     * extra is absent.
     */
    private int currPage = 0;
    /**
     * Image URLs from the "urls" extra. The pager has one page per entry, and the download button
     * indexes this list by the pager's current item.
     */
    private ArrayList<String> urls;
    /**
     * When true, the pager gets a white background in initView.
     */
    private boolean isGif = false;
    String TAG = "PhotoViewActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置全屏显示
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题  如果有的话
        // Window flags and requestWindowFeature above both have to come before setContentView;
        // Android rejects a window feature that is requested after content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_view);
        // The extras must be read before initView, which calls urls.size() and uses currPage; in
        // the other order urls would still be null.
        initShowphoto();
        initView();

    }
private void initShowphoto() {
    Intent intent = getIntent();
    currPage = intent.getIntExtra("showphoto",0);
    urls = intent.getStringArrayListExtra("urls");
    isGif  = intent.getBooleanExtra("isGif",false);
}
    private void initSlider() {
        mConfig = new SliderConfig.Builder()
                .secondaryColor(0xFFFF00FF)
                .position(SliderPosition.LEFT)
                .edge(false)
                .build();
        SliderUtils.attachActivity(this, mConfig);
    }

    private void initView() {
        viewPager = findViewById(R.id.ViewPager);
        if(isGif) {
            viewPager.setBackgroundColor(Color.WHITE);
        }
        textView = findViewById(R.id.text);

        downloadBtn = findViewById(R.id.downloadBtn);
        // Labels the button with the one-based page number, e.g. currPage 0 shows (1). After this
        // first label, onPageSelected keeps the number in step.
        downloadBtn.setText("下载本页("+(currPage+1)+")");
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Uses the pager's live index rather than currPage, because currPage is set only at
               // start.
               String url=urls.get(viewPager.getCurrentItem());
                Log.e(TAG, "downloadBtn onClick pos and url: "+viewPager.getCurrentItem()+"---"+url);
               save(url);

            }
        });

        mList = new ArrayList<>();
        paList = new ArrayList<PhotoViewAttacher>();
        // Gives one page per URL. Each page is a new ImageView, created when the pager needs it
        // and removed when the pager discards it.
        pagerAdapter = new PagerAdapter() {



            @Override
            public int getCount() {
                return urls.size();
            }


            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                // Declared final so the Glide listener below can wrap this same view in a
                // PhotoViewAttacher.
                final ImageView imageView = new ImageView(PhotoViewActivity.this);
                // The loading drawable shows in the page until the image arrives.
                RequestOptions options=new RequestOptions().placeholder(R.drawable.loading3);
                Glide.with(PhotoViewActivity.this).load(urls.get(position).toString()).apply(options)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                // Returning false leaves the failure to Glide's default handling
                                // of the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {

                                // The attacher is created only after a successful load. A page
                                // whose image fails stays a plain view that cannot zoom and does
                                // not close on tap.
                                PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
                                // Both a tap outside the image (view tap) and a tap on it (photo
                                // tap) finish the activity.
                                attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                                    @Override
                                    public void onViewTap(View view, float v, float v1) {
                                        PhotoViewActivity.this.finish();
                                    }
                                });
                                attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                                    @Override
                                    public void onPhotoTap(View view, float v, float v1) {
                                        PhotoViewActivity.this.finish();
                                    }
                                });
                                attacher.update();

                                // Returning false lets Glide still place the drawable into
                                // imageView.
                                return false;
                            }


                        }).into(imageView);

                // The view is added to the container and returned as the page key;
                // isViewFromObject matches them by identity.
                container.addView(imageView);
                mList.add(imageView);

                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                mList.remove(object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view==object;
            }

        };
        viewPager.setAdapter(pagerAdapter);
        // Opens at the requested page. The counter is set by hand on the next line, because the
        // page listener is added afterwards and does not see this first selection.
        viewPager.setCurrentItem(currPage);
        // Shows the one-based position over the total, e.g. index 2 of 5 URLs reads 3/5.
        textView.setText((currPage+1) + "/"+urls.size());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {

                textView.setText((position+1) + "/"+urls.size());
                int pos = (position+1);
                downloadBtn.setText("下载本页("+pos+")");

                viewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Fetches the URL again as a Bitmap through Glide and passes it to saveImage when it is ready.
     * If the load fails, nothing is saved and no toast is shown.
     */
    private void save(String url) {
        Glide.with(this)
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                        //将Bitmap保存到存储器
                        saveImage(resource);
                    }
                });
    }


    private void saveImage(Bitmap bitmap) {

        // The name has only ten variants, JPEG_down0.jpg to JPEG_down9.jpg, so a later save can
        // reuse a name and replace an earlier file in the same folder.
        String fileName = "JPEG_down" + new Random().nextInt(10) + ".jpg";
        // Files go into a "test" subfolder of the public Pictures directory.
        File path =new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +"/test");
        if (!path.exists()) {
            boolean created =path.mkdirs();
            // If the folder cannot be created, the method returns with no toast.
            if(!created)return;
        }
        //文件
        File file = new File(path, fileName);
        String filepath = file.getAbsolutePath();
        //将要保存的图片文件
        try {
            //输出流用于写入数据
            OutputStream outputStream = new FileOutputStream(file);
            //用位图的compress保存文件
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            //关闭输出流
            outputStream.close();
            // Also inserts the image into the media store through the application's content
            // resolver, with fileName as its title.
            MediaStore.Images.Media.insertImage(this.getApplication().getContentResolver(), file.getAbsolutePath(), fileName, null);

        } catch (Exception e) {
            //打印异常信息
            e.printStackTrace();
            // Any exception while writing or inserting ends here. The error toast names the
            // one-based current page, and the media scan is skipped.
            BToast.error(this)
                    .text("本页("+(viewPager.getCurrentItem() + 1)+")保存失败")
                    .show();
            return;
        }
        //调用下面的方法更新图库
        galleryAddPic(filepath);
        // The toast reads the pager's page when the save finishes, which can differ from the page
        // tapped if the user swiped while the bitmap was loading.
        BToast.success(this)
                .text("本页("+(viewPager.getCurrentItem() + 1)+")已保存到相册")
                .show();


    }

    /**
     * Broadcasts a media-scanner request for the saved path, so gallery apps can list the file.
     */
    private void galleryAddPic(String fileName) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(fileName);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }


    /**
     * Moves the pager to page 0, 1 or 2 for the matching input; any other value leaves the page
     * unchanged.
     */
    public void setSelect(int i) {
        // 根据选项，设置对应页面显示
        switch (i) {
            case 0:

                viewPager.setCurrentItem(0);

                break;
            case 1:

                viewPager.setCurrentItem(1);

                break;
            case 2:

                viewPager.setCurrentItem(2);

                break;


        }
    }
}
