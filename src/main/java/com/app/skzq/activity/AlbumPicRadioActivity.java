/*
 * Lets the user pick one image and hands its path back to the caller with result code 101 under
 * the extra checkedImgPaths. A grid shows a camera tile first and then thumbnails for the paths
 * from ImageUtils. Tapping a thumbnail returns its path at once. The camera tile starts image
 * capture, and onActivityResult saves the returned bitmap to a cache file and returns that file's
 * path the same way. The adapter reads the activity's imagePaths field on every call, so the list
 * assigned in onCreate replaces the empty one set in initView.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.app.skzq.R;
import com.app.skzq.util.ImageUtils;
import com.app.skzq.util.MyAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class AlbumPicRadioActivity extends Activity implements View.OnClickListener {

	private GridView gridView;           //图片显示
	/**
	 * Grid positions are offset by one against this list, because position 0 is the camera tile.
	 */
	List<String> imagePaths;        //图片路径
    private int state = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_picradio);
        initView();
        
        // Runs before getImagePaths, which then supplies the list the grid shows.
        ImageUtils.loadImages(getContentResolver());
        imagePaths = ImageUtils.getImagePaths();
	}
	
	private void initView(){
		//给控件赋值
		gridView = (GridView)findViewById(R.id.albumpicradio_gridView);
		ImageView returnImg = (ImageView) findViewById (R.id.albumpicradio_return_image);
		
		imagePaths = new ArrayList<String>();
		
		//设置监听
		returnImg.setOnClickListener(this);         //返回
		
		gridView.setAdapter(new AlbumBaseAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	      @Override
	      public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
	    	  //第一项打开相机拍照
	    	  if(position==0){
	    		  // Request code 1 is the one onActivityResult checks for.
	    		  Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    		  startActivityForResult(intent, 1);
	    	  }else{
	    		  // Positions are shifted by one: with three paths the grid has four cells, and
	    		  // tapping position 2 returns imagePaths.get(1).
	    		  Intent intent = getIntent().putExtra("checkedImgPaths", imagePaths.get(position-1));
		          setResult(101, intent);
		          finish();
	    	  }
	      }
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//拍照返回: 照片存成文件, 同所选图片一样带回其路径
		Bitmap photo = data == null ? null : (Bitmap) data.getParcelableExtra("data");
		if (requestCode == 1 && resultCode == RESULT_OK && photo != null) {
			// The same cache file name is used every time, so each capture overwrites the previous
			// one.
			File file = new File(getCacheDir(), "camera.jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				setResult(101, getIntent().putExtra("checkedImgPaths", file.getPath()));
				finish();
			} catch (IOException e) {
				// On failure the activity stays open with no result set.
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.albumpicradio_return_image:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	private class AlbumBaseAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// One extra cell for the camera tile at position 0.
			return imagePaths.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;  
			// Rows are inflated once and then recycled, and the ViewHolder stored as the view's
			// tag saves repeated findViewById calls.
			if (convertView == null) {
				convertView=LayoutInflater.from(AlbumPicRadioActivity.this).inflate(R.layout.item_album_picradio,null);   
               
				holder = new ViewHolder(convertView);  
				convertView.setTag(holder);  
               } else {  
            	   holder = (ViewHolder) convertView.getTag();  
               }  
			holder.initView(position); 
			
			return convertView;   
		}

		private class ViewHolder {  
			private ImageView imageView;
            
            public ViewHolder(View itemView) {  
            	imageView = (ImageView) itemView.findViewById(R.id.itemAlbumPicRadio_image);
            	imageView.setTag(state);
            }  
    
            private void initView(int position) {  
            	if(position==0){
            		imageView.setImageResource(R.drawable.camera_album);
            	}else{
            		// Each bind starts a new task for the path at position-1, which loads into the
            		// possibly recycled view.
            		MyAsyncTask task = new MyAsyncTask(imagePaths.get(position-1),imageView);  
    				task.execute(imageView); 
            	}
            }  
		}
	}
}
