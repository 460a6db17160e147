/*
 * Lets the user compose a reply to a post as HTML-escaped text with emoji tags appended from a
 * grid, and attach up to ten images. Chosen images live in the static mDataList shared with the
 * image picker; initPicView redraws ten fixed thumbnail slots from it each time the list may have
 * changed. Sending runs in two steps: replyPost posts the text through getData with request code
 * 1, then updateUI, if images are attached, uploads them on a Timer thread using the address and
 * reply id the server returned. postHandler receives the upload result on the main thread and
 * closes the screen. While isUploadPic is true, back and outside taps only show a toast.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.adapter.EmojiAdapter;
import com.app.skzq.bean.EmojiInfo;
import com.app.skzq.bean.PicListInfo;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TPost;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.photoalbum.ImageItem;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.EmojiUtil;
import com.app.skzq.util.HttpUtil;
import com.app.skzq.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen state is spread across the view fields, the three slot lists and the static image list
 * below, so any change to slot counts must touch all of them together.
 */
public class ReplyActivity extends CommonActivity {
	EditText text = null;
	RelativeLayout rl2 = null;
	ImageView choose_pic = null;
	ImageView choose_emoji = null;
	HorizontalScrollView hscroll = null;
	GridView gridview = null;
	EmojiAdapter adapter = null;

	Intent intent = null;
	
	ImageView pic0 ;
	ImageView pic1 ;
	ImageView pic2 ;
	ImageView pic3 ;
	ImageView pic4 ;
	ImageView pic5 ;
	ImageView pic6 ;
	ImageView pic7 ;
	ImageView pic8 ;
	ImageView pic9 ;
	
	ImageView delete0 ;
	ImageView delete1 ;
	ImageView delete2 ;
	ImageView delete3 ;
	ImageView delete4 ;
	ImageView delete5 ;
	ImageView delete6 ;
	ImageView delete7 ;
	ImageView delete8 ;
	ImageView delete9 ;
	

	String imgAddress = "";
	String replyId = "";
	
	/**
	 * rllist, piclist and deletelist are index-aligned: entry i of each is the container,
	 * thumbnail and delete button of slot i, filled in that order by initView.
	 */
	List<RelativeLayout> rllist = new ArrayList<RelativeLayout>();
	List<ImageView> piclist = new ArrayList<ImageView>();
	List<ImageView> deletelist = new ArrayList<ImageView>();
	
	RelativeLayout pic_rl0;
	RelativeLayout pic_rl1;
	RelativeLayout pic_rl2 ;
	RelativeLayout pic_rl3 ;
	RelativeLayout pic_rl4;
	RelativeLayout pic_rl5;
	RelativeLayout pic_rl6 ;
	RelativeLayout pic_rl7;
	RelativeLayout pic_rl8;
	RelativeLayout pic_rl9;
	RelativeLayout out_rl = null;

	public static List<PicListInfo> data = null;
	/**
	 * When true, onResume calls initPicView so that images added to mDataList while another screen
	 * was in front are shown.
	 */
	public static boolean isOutScreen = false;

	List<EmojiInfo> emojiData =null;
	List<TPost> tpData =null;
	
	/**
	 * Static so the picker screen and this screen work on the same list; onCreate clears it so
	 * each new reply starts without images.
	 */
	public static List<ImageItem> mDataList = new ArrayList<ImageItem>();  //要上传的图片数据
	
	/**
	 * True from the moment the image upload is scheduled until its response reaches postHandler;
	 * back and the outside tap refuse to close the screen meanwhile.
	 */
	boolean isUploadPic = false;
	LoadingDialog dialog = null;
	
	Handler postHandler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.reply);
		super.onCreate(savedInstanceState);
		intent = getIntent();
		initView();
		// The text box and the shared image list are reset before initPicView so the slots start
		// with only the empty add slot visible.
		text.setText("");
		mDataList.clear();
		initPicView();
		commonTitle_title_tv.setText("话题");
		commonTitle_right_tv.setText("发布");
		commonTitle_right_tv.setVisibility(View.VISIBLE);
		
		emojiData = new ArrayList<EmojiInfo>();
		tpData =new ArrayList<TPost>();
		
		// EmojiImgAddress and EmojiName are read as parallel arrays by index, so EmojiName must be
		// at least as long as EmojiImgAddress.
		for(int i =0;i<EmojiUtil.EmojiImgAddress.length;i++){
			EmojiInfo info = new EmojiInfo();
			info.setEmoji_draw(EmojiUtil.EmojiImgAddress[i]);
			info.setEmoji_tag(EmojiUtil.EmojiName[i]);
			emojiData.add(info);
		}
		adapter = new EmojiAdapter(ReplyActivity.this, emojiData);
		gridview.setAdapter(adapter);

		data = new ArrayList<PicListInfo>();
		// The picture and emoji buttons share the panel rl2 and switch it between the thumbnail
		// strip and the emoji grid, showing only one at a time.
		choose_pic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rl2.setVisibility(View.VISIBLE);
				hscroll.setVisibility(View.VISIBLE);
				gridview.setVisibility(View.GONE);
			}
		});
		choose_emoji.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rl2.setVisibility(View.VISIBLE);
				hscroll.setVisibility(View.GONE);
				gridview.setVisibility(View.VISIBLE);
			}
		});
		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag is always appended to the end of the text, not inserted at the cursor,
				// and the whole text is replaced.
				text.setText(text.getText().toString()+emojiData.get(position).getEmoji_tag());
			}
		});
		
		// Runs on the main thread, so the Timer upload thread hands its result here as message 33
		// before any view or toast is touched.
		postHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 33:
					ReturnData re_data = JSON.parseObject(String.valueOf(msg.obj), ReturnData.class);
					// Cleared before the return code is checked, so after a failed upload the user
					// may leave the screen again.
					isUploadPic =false;
					if(re_data.getRETURN_CODE().equals("0001")){
						Toast.makeText(ReplyActivity.this, "回帖成功", Toast.LENGTH_LONG).show();						
						dialog.dismiss();
						Intent intent = new Intent(ReplyActivity.this,GroupPostsActivity.class);
						// Result code 2 is sent back with an intent naming GroupPostsActivity, the
						// same as the no-image path in updateUI.
						setResult(2, intent);
						ReplyActivity.this.finish();
					}else{
						Toast.makeText(ReplyActivity.this, "网络异常", Toast.LENGTH_SHORT).show();						
					}
					break;
				}
			}
		};

		// Tapping outside the dialog area closes the screen unless an upload is in progress.
		out_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isUploadPic){
					Toast.makeText(ReplyActivity.this, "正在上传图片，请稍后", Toast.LENGTH_LONG).show();
				}else{
					finish();
				}
			}
		});
	}

	public void sendClick(View v){
		
		// Only an exactly empty string is rejected; text made only of spaces is sent.
		if(text.getText().toString().equals("")){
			Toast.makeText(ReplyActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(ReplyActivity.this, "正在回帖，请稍后", Toast.LENGTH_SHORT).show();
			replyPost();
		}
	}
	
	private void initView() {
		out_rl = (RelativeLayout) findViewById(R.id.out_rl);
		text = (EditText) findViewById(R.id.text);
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		choose_pic = (ImageView) findViewById(R.id.choose_pic);
		choose_emoji = (ImageView) findViewById(R.id.choose_emoji);
		hscroll = (HorizontalScrollView) findViewById(R.id.hscroll);
		gridview = (GridView) findViewById(R.id.gridview);
		
		pic_rl0 = (RelativeLayout) findViewById(R.id.pic_rl0);
		pic_rl1 = (RelativeLayout) findViewById(R.id.pic_rl1);
		pic_rl2 = (RelativeLayout) findViewById(R.id.pic_rl2);
		pic_rl3 = (RelativeLayout) findViewById(R.id.pic_rl3);
		pic_rl4 = (RelativeLayout) findViewById(R.id.pic_rl4);
		pic_rl5= (RelativeLayout) findViewById(R.id.pic_rl5);
		pic_rl6= (RelativeLayout) findViewById(R.id.pic_rl6);
		pic_rl7= (RelativeLayout) findViewById(R.id.pic_rl7);
		pic_rl8= (RelativeLayout) findViewById(R.id.pic_rl8);
		pic_rl9= (RelativeLayout) findViewById(R.id.pic_rl9);
		
		pic0= (ImageView) findViewById(R.id.pic0);
		pic1= (ImageView) findViewById(R.id.pic1);
		pic2= (ImageView) findViewById(R.id.pic2);
		pic3= (ImageView) findViewById(R.id.pic3);
		pic4= (ImageView) findViewById(R.id.pic4);
		pic5= (ImageView) findViewById(R.id.pic5);
		pic6= (ImageView) findViewById(R.id.pic6);
		pic7= (ImageView) findViewById(R.id.pic7);
		pic8= (ImageView) findViewById(R.id.pic8);
		pic9= (ImageView) findViewById(R.id.pic9);
		
		delete0= (ImageView) findViewById(R.id.delete0);
		delete1= (ImageView) findViewById(R.id.delete1);
		delete2= (ImageView) findViewById(R.id.delete2);
		delete3= (ImageView) findViewById(R.id.delete3);
		delete4= (ImageView) findViewById(R.id.delete4);
		delete5= (ImageView) findViewById(R.id.delete5);
		delete6= (ImageView) findViewById(R.id.delete6);
		delete7= (ImageView) findViewById(R.id.delete7);
		delete8= (ImageView) findViewById(R.id.delete8);
		delete9= (ImageView) findViewById(R.id.delete9);
		

		rllist.add(pic_rl0);
		rllist.add(pic_rl1);
		rllist.add(pic_rl2);
		rllist.add(pic_rl3);
		rllist.add(pic_rl4);
		rllist.add(pic_rl5);
		rllist.add(pic_rl6);
		rllist.add(pic_rl7);
		rllist.add(pic_rl8);
		rllist.add(pic_rl9);
		
		piclist.add(pic0);
		piclist.add(pic1);
		piclist.add(pic2);
		piclist.add(pic3);
		piclist.add(pic4);
		piclist.add(pic5);
		piclist.add(pic6);
		piclist.add(pic7);
		piclist.add(pic8);
		piclist.add(pic9);
		
		deletelist.add(delete0);
		deletelist.add(delete1);
		deletelist.add(delete2);
		deletelist.add(delete3);
		deletelist.add(delete4);
		deletelist.add(delete5);
		deletelist.add(delete6);
		deletelist.add(delete7);
		deletelist.add(delete8);
		deletelist.add(delete9);

	}
	private void initPicView(){
		
		// Every slot is first reset to the placeholder image and hidden, so slots freed by a
		// deletion do not keep an old thumbnail.
		for(int i =0;i<10;i ++){
			piclist.get(i).setImageResource(R.drawable.picture_no_bg);
			deletelist.get(i).setVisibility(View.GONE);
			rllist.get(i).setVisibility(View.GONE);
		}
		
		// With no images, slot 0 is shown without its delete button and serves only as the add
		// button.
		if(mDataList.size() == 0){
			rllist.get(0).setVisibility(View.VISIBLE);
			deletelist.get(0).setVisibility(View.GONE);
			for(int i = 1;i <10;i ++){
				rllist.get(i).setVisibility(View.GONE);
			}
		}else{
			// For 1 to 9 images, slots 0 to size-1 show thumbnails with delete buttons and slot
			// size stays blank as the next add button. For example, with 3 images, slots 0-2 show
			// thumbnails, slot 3 is blank and slots 4-9 stay hidden.
			if(mDataList.size()>=1&&mDataList.size()<=9){
				for(int i =0;i<mDataList.size();i++){
					rllist.get(i).setVisibility(View.VISIBLE);
					deletelist.get(i).setVisibility(View.VISIBLE);
					
					// A path whose file no longer exists keeps the placeholder, but its slot and
					// delete button still show.
					if(new File(mDataList.get(i).sourcePath).exists()){
						piclist.get(i).setImageBitmap(decodeThumbnail(mDataList.get(i).sourcePath));
					}
				}
				rllist.get(mDataList.size()).setVisibility(View.VISIBLE);
				deletelist.get(mDataList.size()).setVisibility(View.GONE);
			}else{
				for(int i =0;i<mDataList.size();i++){
					rllist.get(i).setVisibility(View.VISIBLE);
					deletelist.get(i).setVisibility(View.VISIBLE);
					if(new File(mDataList.get(i).sourcePath).exists()){
						piclist.get(i).setImageBitmap(decodeThumbnail(mDataList.get(i).sourcePath));
					}
				}
			}
		}
	}
	/**
	 * The number of images the picker may still add, clamped at zero: 7 chosen gives 3, and 12
	 * would give 0 rather than -2.
	 */
	private int getAvailableSize() {
	    int availSize = 10 - mDataList.size();
	    if (availSize >= 0) {
	    	return availSize;
	    }
	    return 0;
	}
	/**
	 * The three intent extras come from the screen that started this one; WelcomeActivity.USER
	 * must already be set, since its id and name are read here.
	 */
	private void replyPost(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("POSTBARID", intent.getStringExtra("postbarid"));
		params.put("USERID", WelcomeActivity.USER.getUserId());
		params.put("USERNAME", WelcomeActivity.USER.getName());
		params.put("CONTENT", getPtag());
		params.put("POSTID", intent.getStringExtra("postid"));
		params.put("TOUSERID", intent.getStringExtra("userid"));
		// PHOTO carries only the number of attached images; the files themselves are sent later by
		// the upload in updateUI.
		params.put("PHOTO", String.valueOf(mDataList.size()));
		params.put("ISMESSAGE", "0");
		// Request code 1 is the value updateUI checks to recognise this reply's response.
		getData(this, ApiUrls.buildUrl("reply_publish"), params, 1, true);
	}
	@Override
	protected void updateUI(int requestCode, String data) {
		// A return code other than 0001 is ignored here, with no message and the screen left open.
		if(requestCode == 1){
			ReturnData re_data = JSON.parseObject(data, ReturnData.class);
			if(re_data.getRETURN_CODE().equals("0001")){
				if(mDataList.size() != 0){     //有图片要上传				
					// The reply response's DATA holds imgAddress and replyId, which the upload
					// needs to attach the images to this reply.
					JSONObject json = JSON.parseObject(re_data.getDATA());
					imgAddress = json.getString("imgAddress");
					replyId = json.getString("replyId");
					isUploadPic = true;					
					dialog = new LoadingDialog(ReplyActivity.this);
					// Delay 0 starts the upload at once, but on the Timer's own thread, so the
					// blocking HTTP call stays off the main thread.
					new Timer().schedule(new TimerTask() {
						
						@Override
						public void run() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("IMGADDRESS", imgAddress);
							params.put("REPLYID", replyId);
							Map<String, List<String>> files = new HashMap<String, List<String>>();
							List<String> filesName = new ArrayList<String>();
							// Paths are added in list order, the same order getPtag numbers its
							// img0, img1 placeholders.
							for(int i = 0;i<mDataList.size();i++){
								filesName.add(mDataList.get(i).sourcePath);
							}
							files.put("PHOTO", filesName);
							String re_data = HttpUtil.uploadFiles(ApiUrls.buildUrl("uploadImage"), params, files);
							Message message = new Message();
			                message.what = 33;
			                message.obj = re_data;
			                postHandler.sendMessage(message);
						}
					}, 0);
				}else{
					Intent intent = new Intent(ReplyActivity.this,GroupPostsActivity.class);
					setResult(2, intent);
					ReplyActivity.this.finish();
				}
			}
		}
		
	}
	
	/**
	 * 获得P标签形式的内容
	 */
	private String getPtag(){
		// The typed text is escaped with TextUtils.htmlEncode so characters such as < and & are
		// shown as text, not parsed as markup. For example, "a<b" with two images gives the styled
		// p holding a&lt;b, followed by <p><img0/></p><p><img1/></p>.
		StringBuilder sb = new StringBuilder();
		String top = "<p style='color:#646464;font-size:14px;line-height:1.5'>";
		String end = "</p>";
		String content = text.getText().toString();
		sb.append(top+TextUtils.htmlEncode(content)+end);
		// One placeholder per image, numbered from 0, so the count always matches the PHOTO count
		// sent in replyPost.
		for(int i =0;i<mDataList.size();i++){
			String img = "<p><img"+i+"/></p>";
			sb.append(img);
		}
		return sb.toString();
		
	}
	
	/**
	 * All ten picClick handlers are identical. They open the album picker, tell it the caller is a
	 * reply and pass how many more images fit; REORDER_TO_FRONT brings an existing picker instance
	 * forward instead of stacking a new one.
	 */
	public void picClick0(View v){
		Intent intent = new Intent(ReplyActivity.this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "reply");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());
		startActivity(intent);
	}
	public void picClick1(View v){
		Intent intent = new Intent(ReplyActivity.this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "reply");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());
		startActivity(intent);
	}
	public void picClick2(View v){
		Intent intent = new Intent(ReplyActivity.this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "reply");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());
		startActivity(intent);
	}
	public void picClick3(View v){
		Intent intent = new Intent(ReplyActivity.this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "reply");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());
		startActivity(intent);
	}
	public void picClick4(View v){
		Intent intent = new Intent(ReplyActivity.this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "reply");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());
		startActivity(intent);
	}
	public void picClick5(View v){
		Intent intent = new Intent(ReplyActivity.this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "reply");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());
		startActivity(intent);
	}
	public void picClick6(View v){
		Intent intent = new Intent(ReplyActivity.this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "reply");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());
		startActivity(intent);
	}
	public void picClick7(View v){
		Intent intent = new Intent(ReplyActivity.this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "reply");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());
		startActivity(intent);
	}
	public void picClick8(View v){
		Intent intent = new Intent(ReplyActivity.this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "reply");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());
		startActivity(intent);
	}
	public void picClick9(View v){
		Intent intent = new Intent(ReplyActivity.this, ImageBucketChooseActivity.class);
		intent.putExtra("from", "reply");
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("can_add_image_size", getAvailableSize());
		startActivity(intent);
	}
	/**
	 * Removing index i shifts later images down one place, so after the redraw slot i shows the
	 * image that followed. For example, deleteClick1 on [A,B,C] leaves [A,C].
	 */
	public void deleteClick0(View v){
		mDataList.remove(0);
		initPicView();
	}
	public void deleteClick1(View v){
		mDataList.remove(1);
		initPicView();
	}
	public void deleteClick2(View v){
		mDataList.remove(2);
		initPicView();
	}
	public void deleteClick3(View v){
		mDataList.remove(3);
		initPicView();
	}
	public void deleteClick4(View v){
		mDataList.remove(4);
		initPicView();
	}
	public void deleteClick5(View v){
		mDataList.remove(5);
		initPicView();
	}
	public void deleteClick6(View v){
		mDataList.remove(6);
		initPicView();
	}
	public void deleteClick7(View v){
		mDataList.remove(7);
		initPicView();
	}
	public void deleteClick8(View v){
		mDataList.remove(8);
		initPicView();
	}
	public void deleteClick9(View v){
		mDataList.remove(9);
		initPicView();
	}
	/**
	 * Decodes a reduced copy for a slot thumbnail. BitmapFactory may return null for a file it
	 * cannot decode, and setImageBitmap then shows no image.
	 */
	private Bitmap decodeThumbnail(String path) {
		 BitmapFactory.Options newOpts = new BitmapFactory.Options();  
           
	    // 按1/10采样解码缩略图
		newOpts.inSampleSize = 10;  
		return BitmapFactory.decodeFile(path, newOpts);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed by returning true, so none reaches the default handling; back
		// closes the screen only when no upload is running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isUploadPic){
				Toast.makeText(ReplyActivity.this, "正在上传图片，请稍后", Toast.LENGTH_LONG).show();
			}else{
				ReplyActivity.this.finish();
			}
			
		}
		return true; 
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning from the picker resumes this screen, which is where images it added to
		// mDataList get drawn.
		if (isOutScreen) {
			initPicView();
		}
		// The page-start and resume analytics calls are paired with the page-end and pause calls
		// in onPause under the same page name.
		MobclickAgent.onPageStart("回复");  
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("回复"); 
		MobclickAgent.onPause(this);
	}
}
