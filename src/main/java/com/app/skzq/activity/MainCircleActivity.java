/*
 * Shows a pull-to-refresh list of posts for one fixed post bar, requested page by page through
 * getData and handled in updateUI under case number 1. A pull resets to page 1 and replaces the
 * list. Reaching the last row appends the next page, but only when the previous page held at least
 * 10 posts; the head_foot flag carries this replace-or-append choice from the trigger to updateUI.
 * When the first post after a replace has a big picture, it is taken out of the list and its image
 * is shown in the header view instead. The post button opens login or the release screen, and a
 * result code of 1 from that screen reloads the list.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.adapter.GroupListAdapter;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TPost;
import com.app.skzq.common.CommonMenuActivity;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.ApplicationUtil;
import com.app.skzq.util.DownloadPicUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

@SuppressWarnings("unchecked")
public class MainCircleActivity extends CommonMenuActivity {
    /**全局UI图片显示配置**/
    public static DisplayImageOptions options;
    private ImageView headImg;
    private PullToRefreshListView ptrList;
    /**
     * Posts shown by the list; after initView it is only cleared, appended to or trimmed in place,
     * never reassigned, and each change is followed by notifyDataSetChanged.
     */
    List<TPost> data;
    /**
     * pageNO is the page the next getDongtaiData call asks for, starting at 1; lastSize is the
     * number of posts in the latest successful page, and it stays 0 until the first one arrives.
     */
    int pageNO = 1, lastSize;
    private GroupListAdapter adapter;
    /**
     * True when the next response should replace the list (first load, pull to refresh, return
     * from posting); false when it should be appended (last row reached).
     */
    boolean head_foot = true;
    /**
     * Holds the big-picture post that updateUI moved out of data and into the header image.
     */
    private TPost headPost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The drawer is attached and given the layout before super.onCreate; initView runs
        // afterwards and uses inherited views such as circle_ll and title_tv.
        mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND,
                Position.LEFT);
        mMenuDrawer.setContentView(R.layout.activity_main_circle);
        super.onCreate(savedInstanceState);
        ApplicationUtil.addActivity(this);
        initView();
    }

    private void initView() {
        // This tab is the current screen, so its tab button is disabled and drawn as selected.
        circle_ll.setClickable(false);
        title_tv.setText("圈子");
        circle_iv.setImageResource(R.drawable.maintab_circle_selected);
        ptrList = (PullToRefreshListView) findViewById(R.id.mainCircle_ptrList);
        ImageView postImg = (ImageView) findViewById(R.id.circle_post_iv);
        data = new ArrayList<TPost>();
        adapter = new GroupListAdapter(this, data);
        ptrList.setAdapter(adapter);
        // head_foot starts true, so the reply to this first request replaces the empty list.
        getDongtaiData();

        final ListView lv = ptrList.getRefreshableView();
        View headView = getLayoutInflater().inflate(R.layout.circle_header,
                null);
        headImg = (ImageView) headView
                .findViewById(R.id.circle_header_imageview);
        //图片显示配置
        MainCircleActivity.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_default) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.image_default)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.image_default) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .considerExifParams(true) // 设置图片的EXIF是否考虑
                .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build(); // 设置图片的解码类型
        // 添加headerview
        lv.addHeaderView(headView);
        ptrList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull resets to page 1 and marks the reply as a replacement.
                head_foot = true;
                pageNO = 1;
                getDongtaiData();

            }
        });
        postImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                // Posting requires a signed-in user, so without WelcomeActivity.USER the login
                // screen opens instead.
                if (WelcomeActivity.USER == null) {
                    intent = new Intent(MainCircleActivity.this,
                            LoginRegisterActivity.class);
                } else {
                    intent = new Intent(MainCircleActivity.this,
                            ReleaseActivity.class);
                    // The same fixed post bar id that getDongtaiData sends, so a new post lands in
                    // the list shown here.
                    intent.putExtra("postbarid",
                            "PB_20160521180719563_005d4efb-3b10-4d54-9189-75ab2105828c");
                    intent.putExtra("postbarname", "天津");
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Request code 1 is the one onActivityResult checks before reloading.
                startActivityForResult(intent, 1);
            }
        });
        ptrList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                head_foot = false;
                // A page shorter than 10 posts is treated as the last one; because lastSize is 0
                // before any reply, paging is also blocked until a full page has loaded.
                if (lastSize < 10) {
                    Toast.makeText(MainCircleActivity.this, "没有更多数据了",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // pageNO is advanced before the request, and head_foot is already false, so
                    // the reply is appended.
                    pageNO++;
                    getDongtaiData();
                }
            }
        });
        ptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v,
                                    int postition, long arg3) {
                // The reported position is lowered by one, only results above zero go on, and the
                // post is read at postition - 1. Example: a tap reported at 2 becomes 1 and opens
                // data.get(0); taps reported at 0 or 1 do nothing.
                postition = postition - 1;
                if (postition > 0) {
                    Intent intent = new Intent(
                            MainCircleActivity.this,
                            GroupPostsActivity.class);
                    intent.putExtra("postid", data.get(postition - 1)
                            .getPostId());
                    intent.putExtra("posttitle", data
                            .get(postition - 1).getTitle());
                    intent.putExtra("userlogo", data
                            .get(postition - 1).getUserLogo());
                    intent.putExtra("time",
                            String.valueOf(data.get(postition - 1)
                                    .getPostDate().getTime()));
                    intent.putExtra("username", data
                            .get(postition - 1).getUserName());
                    intent.putExtra("postbarname", data
                            .get(postition - 1).getPostBarName());
                    intent.putExtra("readcount",
                            data.get(postition - 1).getReadNum()
                                    .toString());
                    intent.putExtra("replycount",
                            data.get(postition - 1).getReplyNum()
                                    .toString());
                    intent.putExtra("followcount",
                            data.get(postition - 1).getFollowNum()
                                    .toString());
                    intent.putExtra("summary", data
                            .get(postition - 1).getSummary());
                    intent.putExtra("userid",
                            data.get(postition - 1).getUserId());
                    intent.putExtra("postbarid",
                            data.get(postition - 1).getPostBarId());
                    // An empty image address sends an empty imgurl; otherwise the first address
                    // returned by GroupListAdapter.getImgAddress is appended to the getImage URL.
                    if (data.get(postition - 1).getImgAddress()
                            .equals("")) {
                        intent.putExtra("imgurl", "");
                    } else {
                        intent.putExtra("imgurl",
                                ApiUrls.buildUrl("getImage")
                                        + GroupListAdapter.getImgAddress(data
                                        .get(postition - 1)
                                        .getImgAddress()).get(0));
                    }
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 1; any other result leaves the list
        // unchanged.
        if (requestCode == 1 && resultCode == 1) {
            head_foot = true;
            pageNO = 1;
            getDongtaiData();
        }
    }

    final void getDongtaiData() {
        // Sends the page number and the fixed post bar id to post_getPostsByCircle; case number 1
        // routes the reply to updateUI or updateUINoData.
        HashMap<String, String> mapData = new HashMap<String, String>();
        mapData.put("PAGENO", String.valueOf(pageNO));
        mapData.put("POSTBARID",
                "PB_20160521180719563_005d4efb-3b10-4d54-9189-75ab2105828c");
        getData(this, ApiUrls.buildUrl("post_getPostsByCircle"), mapData, 1, false);
    }

    @Override
    protected void updateUI(int caseNum, String result) {
        if (caseNum == 1) {
            ReturnData returnData = JSON.parseObject(result, ReturnData.class);
            // Only return code 0001 changes the list; any other code just ends the refresh
            // indicator.
            if (returnData.getRETURN_CODE().equals("0001")) {
                if (head_foot) {
                    // On a replace, the old posts are dropped and the header is hidden, so the
                    // check below looks again at the first new post.
                    data.clear();
                    headImg.setVisibility(View.GONE);
                }
                List<TPost> dataTemp = JSON.parseArray(returnData.getDATA(),
                        TPost.class);
                // Read by the last-item listener to decide whether another page may exist.
                lastSize = dataTemp.size();
                data.addAll(dataTemp);
                adapter.notifyDataSetChanged();
                ptrList.onRefreshComplete();
            } else {
                ptrList.onRefreshComplete();
            }
        }
        // Runs on every call, not only case 1. If the header is hidden and the first post has a
        // big picture, that post moves from the list into the header: the part of its image
        // address before the first '|' is loaded into headImg, the post is removed from data, and
        // the header is shown. Otherwise the header stays hidden.
        if (headImg.getVisibility() == View.GONE && data.size() > 0) {
            if (data.get(0).getIsBigPic() == 1) {
                headPost = data.get(0);
                DownloadPicUtils.getGuessScorePan(data.get(0).getImgAddress()
                        .split("\\|")[0], headImg);
                data.remove(0);
                headImg.setVisibility(View.VISIBLE);
            } else {
                headImg.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    protected void updateUINoData(int caseNum){
    	super.updateUINoData(caseNum);
    	switch (caseNum) {
		case 1:
			// Ends the refresh indicator for case 1 when the request returned no data.
			ptrList.onRefreshComplete();
			break;
		default:
			break;
		}
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking, paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("圈子");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("圈子");
    }
}
