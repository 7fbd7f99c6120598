/*
 * Lists every image in the device's media store, newest first, in a three-column grid and keeps an
 * ordered choice of them. The choice starts from the images passed under "selected_images";
 * tapping a cell adds the image at the end or removes it, redraws that cell and updates the
 * confirm button's count. The preview button opens PreviewImageActivity with the choice, and
 * confirm returns it as the result and closes the screen.
 */
package tech.calnevia.sopu.ui;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import tech.calnevia.sopu.R;
import tech.calnevia.sopu.model.Image;
import tech.calnevia.sopu.utils.TDevice;
import tech.calnevia.sopu.widget.recyclerview.SpaceGridItemDecoration;

/**
 * Picker of the device's images. It starts from the choice under "selected_images"; a tap chooses
 * or drops an image, the preview button shows the chosen ones, and the confirm button returns
 * them, in the order they were chosen, under "EXTRA_RESULT".
 */
public class SelectImageActivity extends BaseActivity {

    private ArrayList<Image> mImages = new ArrayList<>();
    /**
     * The choice in the order chosen; shared by the grid's check marks, the preview and the
     * result, and matched to the grid by path rather than by object.
     */
    private ArrayList<Image> mSelectImages = new ArrayList<>();
    private Button mConfirmBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_image;
    }

    @Override
    protected void init() {
        // Images rebuilt from the intent are new objects, which is why indexOfSelected compares
        // paths.
        ArrayList<Image> selected = getIntent().getParcelableArrayListExtra("selected_images");
        if (selected != null) {
            mSelectImages.addAll(selected);
        }
        // Loaded before the adapter is attached, so the grid's first layout already sees all
        // images.
        loadImages();

        RecyclerView imageRv = findViewById(R.id.rv_image);
        imageRv.setLayoutManager(new GridLayoutManager(this, 3));
        imageRv.addItemDecoration(new SpaceGridItemDecoration((int) TDevice.dipToPx(getResources(), 1)));
        imageRv.setAdapter(new ImageAdapter());

        mConfirmBtn = findViewById(R.id.btn_confirm);
        mConfirmBtn.setOnClickListener(view -> {
            Intent data = new Intent();
            data.putParcelableArrayListExtra("EXTRA_RESULT", mSelectImages);
            setResult(RESULT_OK, data);
            finish();
        });
        findViewById(R.id.btn_preview).setOnClickListener(view -> {
            // With nothing chosen the preview button does nothing.
            if (!mSelectImages.isEmpty()) {
                Intent intent = new Intent(this, PreviewImageActivity.class);
                intent.putParcelableArrayListExtra("images", mSelectImages);
                startActivity(intent);
            }
        });
        // Shows the starting count, e.g. "完成(2)" when two images were passed in.
        updateCount();
    }

    /** The device's images, newest first. */
    private void loadImages() {
        // Columns 0 and 1 below follow this projection: file path, then display name.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty and the grid blank.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // The file path doubles as the thumbnail path, so the grid loads the full image files.
            mImages.add(new Image(cursor.getString(1), path, path));
        }
        cursor.close();
    }

    /** The position of the image in the choice, matched by path, or -1. */
    private int indexOfSelected(Image image) {
        for (int i = 0; i < mSelectImages.size(); i++) {
            if (mSelectImages.get(i).getPath().equals(image.getPath())) {
                return i;
            }
        }
        return -1;
    }

    private void updateCount() {
        mConfirmBtn.setText("完成(" + mSelectImages.size() + ")");
    }

    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(SelectImageActivity.this)
                    .inflate(R.layout.select_image_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Image image = mImages.get(position);
            Glide.with(SelectImageActivity.this).load(new File(image.getThumbPath())).into(holder.mImage);
            // A cell is checked whenever its path is in the choice, so recycled cells show the
            // right state.
            holder.mSelect.setChecked(indexOfSelected(image) >= 0);
            holder.itemView.setOnClickListener(view -> {
                // The index is looked up again at tap time, since the choice may have changed
                // since binding.
                int index = indexOfSelected(image);
                if (index >= 0) {
                    mSelectImages.remove(index);
                } else {
                    mSelectImages.add(image);
                }
                // Redraws only this cell so its check box follows the choice.
                notifyItemChanged(holder.getAdapterPosition());
                updateCount();
            });
        }

        @Override
        public int getItemCount() {
            return mImages.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView mImage;
            CheckBox mSelect;

            ViewHolder(View view) {
                super(view);
                mImage = view.findViewById(R.id.iv_image);
                mSelect = view.findViewById(R.id.cb_select);
            }
        }
    }
}
