// Stand-in for the lzy image picker (served by no registry): a grid of the image files the device holds (MediaStore and
// the app's external pictures dir); tapping marks up to selectLimit of them, "完成" returns them as EXTRA_RESULT_ITEMS.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;

public class ImageGridActivity extends Activity {
    private final ArrayList<ImageItem> images = new ArrayList<>();
    private final ArrayList<ImageItem> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadImages();
        ImagePicker picker = ImagePicker.getInstance();
        int size = getResources().getDisplayMetrics().widthPixels / 3;

        TextView done = new TextView(this);
        done.setId(android.R.id.button1);
        done.setPadding(30, 30, 30, 30);
        done.setText("完成");
        done.setOnClickListener(v -> {
            setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, selected));
            finish();
        });

        GridView grid = new GridView(this);
        grid.setId(android.R.id.list);
        grid.setNumColumns(3);
        BaseAdapter adapter = new BaseAdapter() {
            public int getCount() { return images.size(); }
            public Object getItem(int i) { return images.get(i); }
            public long getItemId(int i) { return i; }

            public View getView(int i, View view, ViewGroup parent) {
                ImageView iv = view != null ? (ImageView) view : new ImageView(ImageGridActivity.this);
                iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A selected image is only dimmed to 0.4 alpha, where the real picker shows a
                // check box on each image.
                iv.setAlpha(selected.contains(images.get(i)) ? 0.4f : 1f);
                if (picker.getImageLoader() != null)
                    picker.getImageLoader().displayImage(ImageGridActivity.this, images.get(i).path, iv, size, size);
                return iv;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, i, id) -> {
            ImageItem item = images.get(i);
            if (!selected.remove(item) && selected.size() < picker.getSelectLimit()) selected.add(item);
            done.setText("完成(" + selected.size() + "/" + picker.getSelectLimit() + ")");
            adapter.notifyDataSetChanged();
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(done);
        root.addView(grid, new LinearLayout.LayoutParams(-1, -1));
        setContentView(root);
    }

    /**
     * Lists MediaStore image paths newest first, then appends every plain file in the app's
     * external pictures directory; the real picker loads MediaStore images through a loader and
     * groups them into folders, which this stub does not.
     */
    private void loadImages() {
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) images.add(new ImageItem(c.getString(0)));
        } catch (RuntimeException e) {
            // no media store readable: only the app's own pictures
        }
        File[] files = getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) for (File f : files) if (f.isFile()) images.add(new ImageItem(f.getPath()));
    }
}
