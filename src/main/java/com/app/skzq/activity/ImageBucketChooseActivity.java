/*
 * Loads every image path from the media store, newest first, into a grid where taps toggle
 * selection up to the count the caller passes in. Selected paths live in checkedPaths, and the
 * title's right button shows the count and, when tapped, appends one ImageItem per selected path
 * to the reply screen's static list before closing.
 */
package com.app.skzq.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.skzq.R;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.photoalbum.ImageItem;
import com.app.skzq.util.MyAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复选图: 相册中的图片多选, 最多 can_add_image_size 张. 完成后加入 ReplyActivity.mDataList,
 * 结束本页回到原来的回复页.
 */
public class ImageBucketChooseActivity extends CommonActivity {
	List<String> imagePaths = new ArrayList<String>();// 相册中所有图片路径
	List<String> checkedPaths = new ArrayList<String>();// 选中的图片路径
	/**
	 * Defaults to 0 when the extra is missing, in which case every tap only shows the limit toast.
	 */
	int canAddSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.image_bucket_choose);
		super.onCreate(savedInstanceState);
		canAddSize = getIntent().getIntExtra("can_add_image_size", 0);
		commonTitle_title_tv.setText("相册");
		commonTitle_right_tv.setVisibility(View.VISIBLE);
		updateDoneText();
		loadImages();

		GridView gridView = (GridView) findViewById(R.id.imageBucket_gridView);
		gridView.setAdapter(new ImageAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = imagePaths.get(position);
				// Deselecting always works, while selecting only works below the limit; e.g. with
				// a limit of 3 and 3 chosen, a fourth tap toasts and changes nothing.
				if (checkedPaths.contains(path)) {
					checkedPaths.remove(path);
				} else if (checkedPaths.size() < canAddSize) {
					checkedPaths.add(path);
				} else {
					Toast.makeText(ImageBucketChooseActivity.this, "最多选择" + canAddSize + "张图片",
							Toast.LENGTH_SHORT).show();
				}
				updateDoneText();
				// Updates the tapped cell directly instead of refreshing the whole grid.
				view.findViewById(R.id.itemImageBucket_check_tv).setVisibility(
						checkedPaths.contains(path) ? View.VISIBLE : View.GONE);
			}
		});

		// 完成: 选中的图片加入回复页
		commonTitle_right_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (String path : checkedPaths) {
					ImageItem item = new ImageItem();
					item.sourcePath = path;
					ReplyActivity.mDataList.add(item);
				}
				ReplyActivity.isOutScreen = true;
				finish();
			}
		});
	}

	private void updateDoneText() {
		commonTitle_right_tv.setText("完成(" + checkedPaths.size() + "/" + canAddSize + ")");
	}

	/** 读取相册中所有图片, 新的在前 */
	private void loadImages() {
		// Sorting by _ID descending puts the most recently added images first; column 0 is DATA,
		// the file path.
		Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media._ID + " desc");
		if (cur == null) {
			return;
		}
		while (cur.moveToNext()) {
			imagePaths.add(cur.getString(0));
		}
		cur.close();
	}

	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImageBucketChooseActivity.this).inflate(
						R.layout.item_image_bucket, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.itemImageBucket_image);
			// A recycled cell still shows its previous image, so the placeholder is set before the
			// async load starts.
			imageView.setImageResource(R.drawable.image_default);
			new MyAsyncTask(imagePaths.get(position), imageView).execute(imageView);
			// The check mark is recomputed from checkedPaths so that a recycled cell never shows
			// another image's selection.
			convertView.findViewById(R.id.itemImageBucket_check_tv).setVisibility(
					checkedPaths.contains(imagePaths.get(position)) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
