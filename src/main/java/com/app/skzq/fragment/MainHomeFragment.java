/*
 * Shows one news tab as a pull-to-refresh list of posts, and the "which_channel" argument picks
 * the data source: 0 loads a banner carousel plus recommended posts, 1 loads subscribed posts, and
 * any other value loads that channel's posts. Each loader puts query values into the shared map
 * and calls getData, whose answer comes back through updateUI or updateUINoData by action number
 * (1 for the carousel, 2 for posts). Pulling down restarts at page 1 and replaces the list, while
 * reaching the last row fetches the next page and appends it. onResume reloads everything when
 * MainHomeActivity.isChange is set.
 */
package com.app.skzq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.activity.EditSubscribeActivity;
import com.app.skzq.activity.LoginRegisterActivity;
import com.app.skzq.activity.MainHomeActivity;
import com.app.skzq.activity.PostsActivity;
import com.app.skzq.activity.WelcomeActivity;
import com.app.skzq.adapter.MainHomeAdapter;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TCarousel;
import com.app.skzq.bean.TPost;
import com.app.skzq.common.CommonFragment;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.Localxml;
import com.app.skzq.util.ToastUtils;
import com.app.skzq.view.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class MainHomeFragment extends CommonFragment 
{
	private View rootView;
	private PullToRefreshListView ptrLv;
	private Button subscribe_btn;
	private MainHomeAdapter adapter;
	/**
	 * Query parameters reused by every request; keys set by an earlier call stay in it until they
	 * are overwritten.
	 */
	private HashMap<String, String> map;
	/**
	 * Created on the first item click and reused afterwards; each click overwrites every extra it
	 * sets.
	 */
	Intent intentPost;
	
	ArrayList<TPost> allPostList;
	Bundle bundle;
	AdView adView;
	
	String keyword;
	/**
	 * pageNO is the page last asked for, starting at 1; lastSize is the post count of the last
	 * successful page, -1 before any, and 0 stops further paging.
	 */
	int pageNO=1,lastSize=-1;
	/**
	 * True while the current posts request comes from a pull-down refresh, so updateUI replaces
	 * the posts instead of appending.
	 */
	boolean refreshLoad=false;
	Toast mToast;
	/**
	 * Page number saved before a refresh so a failed refresh can restore it.
	 */
	int lastPageNo;
	
//	广告栏点击监听
	private AdView.ImageCycleViewListener adViewListener = new AdView.ImageCycleViewListener() 
	{
        @Override
        public void onImageClick(int position, View imageView) 
        {
        	
        }
        @Override
        public void displayImage(String imageURL, ImageView imageView) 
        {
        	DownloadPicUtils.getAdImg(imageURL, imageView);
        }
    };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// The view is inflated once and kept; on later calls it is detached from its old parent
		// first, since a view can't be added to a second parent.
		if(rootView==null)
		{
			rootView=inflater.inflate(R.layout.fragment_home, null);
			initView();
		}
		else
		{
			ViewGroup parent=(ViewGroup)rootView.getParent();
			if(parent!=null)
			{
				parent.removeView(rootView);
			}
		}
		
		return rootView;
	}
	
	
//	控件、适配器初始化
	private void initView() 
	{
		ptrLv=(PullToRefreshListView)rootView.findViewById(R.id.fragmentHome_ptrLv);
		View view=LayoutInflater.from(getActivity()).inflate(R.layout.header_homefragment, null);
		subscribe_btn=(Button)rootView.findViewById(R.id.fragmentHome_addSubscribe_btn);
		
		adView=(AdView)view.findViewById(R.id.homeFragment_adView);
			
		ptrLv.getRefreshableView().addHeaderView(view);
		map=new HashMap<String, String>();
		allPostList=new ArrayList<TPost>();
		// The adapter holds this same list object, so later changes are made in place and followed
		// by notifyDataSetChanged.
		adapter=new MainHomeAdapter(getActivity(),allPostList);
			ptrLv.setAdapter(adapter);
			bundle=getArguments();
			// The first load runs here, once per inflated view; later loads come from onResume,
			// refresh and paging.
			chooseWhichToShow();
		
		adView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				int iWidth = adView.getWidth();
				// Keeps the banner at 48% of its width; for example, a width of 1000 px gives a
				// height of 480 px. The listener stays registered, so the height is set again
				// only when it changed (setting it asks for another layout pass).
				int iHeight = (int) (iWidth*0.48);
				ViewGroup.LayoutParams params = adView.getLayoutParams();
				if (params.height != iHeight) {
				params.height = iHeight;          
				adView.setLayoutParams(params);
				}
			}
		});
		
		subscribe_btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// Subscriptions need a logged-in user; without one the login screen opens instead.
				if(WelcomeActivity.USER == null){
					//No Account
					startActivity(new Intent(getActivity(), LoginRegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				}
				else{
					Intent intent=new Intent(getActivity(),EditSubscribeActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("keyword", keyword);
					startActivity(intent);
				}
			}
		});
		
		ptrLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and 1 are header rows, so position 2 maps to post index 0 and clicks
				// on the headers are ignored.
				if(position > 1)
				{
					int position_num = position -2;
					if(intentPost==null){
						intentPost=new Intent(getActivity(),PostsActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					}
					// The channel name comes from the page shown in the activity's view pager, not
					// from this fragment's argument.
					intentPost.putExtra("which_post", MainHomeActivity.userChannelList.get(MainHomeActivity.viewPager.getCurrentItem()).getName());
					intentPost.putExtra("date", String.valueOf(allPostList.get(position_num).getPostDate().getTime()));
					intentPost.putExtra("comefrom", allPostList.get(position_num).getSource());
					intentPost.putExtra("title", allPostList.get(position_num).getTitle());
					intentPost.putExtra("postId", allPostList.get(position_num).getPostId());
					intentPost.putExtra("label", allPostList.get(position_num).getLabel());
					intentPost.putExtra("followNum", ""+allPostList.get(position_num).getFollowNum());
					intentPost.putExtra("treadNum", ""+allPostList.get(position_num).getTreadNum());
					intentPost.putExtra("replyNum", ""+allPostList.get(position_num).getReplyNum());
					intentPost.putExtra("summary", allPostList.get(position_num).getSummary());
					intentPost.putExtra("postbarId", allPostList.get(position_num).getPostBarId());
					intentPost.putExtra("readNum", ""+allPostList.get(position_num).getReadNum());
					intentPost.putExtra("comefromurl", ""+allPostList.get(position_num).getSourceUrl());
					// imgAddress may hold several addresses joined by "|"; only the first one is
					// sent, prefixed with the getImage URL.
					if(allPostList.get(position_num).getImgAddress().equals("")){
						intentPost.putExtra("imgurl", "");
					}
					else
					{
						intentPost.putExtra("imgurl", ApiUrls.buildUrl("getImage")+getImgAddress(allPostList.get(position_num).getImgAddress()).get(0));
					}
					intentPost.putExtra("userid", allPostList.get(position_num).getUserId());
					startActivity(intentPost);	
				}
			}
		});
		//刷新
		ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() 
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				// A refresh restarts from page 1 but remembers the current page, so a failed
				// answer can put it back.
				refreshLoad=true;
				lastPageNo=pageNO;
				pageNO=1;
				switch (bundle.getInt("which_channel")) {
				case 0:
					getRecommendData();
					break;
				case 1:
					getSubscribeData();
					break;
				default:
					getPostsData();
					break;
				}
			}
		});
//		加载更多刷新内容监听
		ptrLv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() 
		{
			@Override
			public void onLastItemVisible() 
			{
				refreshLoad=false;
				// After a page came back empty, no more pages are asked for and a toast says there
				// is no more content.
				if(lastSize==0)
				{
					mToast=ToastUtils.showToast(mToast, "没有更多内容了", getActivity());
				}
				else
				{
					// The page is raised before the request; updateUI or updateUINoData lower it
					// again if the request fails.
					pageNO++;
					switch (bundle.getInt("which_channel")) 
					{
					case 0:
						getRecommendData();
						break;
					case 1:
						getSubscribeData();
						break;
					default:
						getPostsData();
						break;
					}
				}
			}
		});
		
	}
	

//	根据传进来的不同值选择显示的数据
	private void chooseWhichToShow() 
	{
		try 
		{
			// The stored subscription keyword is kept for the edit screen that the subscribe
			// button opens.
			keyword=Localxml.search(getActivity(), "keyword");
			switch (bundle.getInt("which_channel")) 
			{
			case 0:
				subscribe_btn.setVisibility(View.GONE);
				// Only the recommended tab asks for the carousel, under action 1.
				getData(getActivity(),ApiUrls.buildUrl("carousel_getCarousels"), null, 1, false);
				getRecommendData();
				break;
			case 1:
				subscribe_btn.setVisibility(View.VISIBLE);
				// Without a stored keyword nothing is loaded and the list stays empty.
				if(!Localxml.search(getActivity(), "keyword").isEmpty())
				{
					getSubscribeData();	
				}
				// Clearing the flag here keeps onResume from reloading again; in this method only
				// the subscription case clears it.
				MainHomeActivity.isChange=false;
				break;
			default:
				subscribe_btn.setVisibility(View.GONE);
				getPostsData();
				break;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
//	推荐新闻
	final void getRecommendData() 
	{
		map.put("PAGENO", String.valueOf(pageNO));
		getData(getContext(),ApiUrls.buildUrl("post_getRecommendPosts"), map, 2, false);
	}
//	订阅新闻数据
	final void getSubscribeData() 
	{
		if(WelcomeActivity.USER != null){
			
			map.put("PAGENO", String.valueOf(pageNO));
			map.put("USERID", WelcomeActivity.USER.getUserId());
			map.put("KEYWORD", Localxml.search(getActivity(), "keyword"));
			getData(getContext(),ApiUrls.buildUrl("post_getSubscribes"), map, 2, false);
			
		}else{
			// Logged out nothing is asked, so a pull ends here.
			ptrLv.onRefreshComplete();
		}
	}
//	分类新闻
	final void getPostsData() 
	{
		map.put("PAGENO", String.valueOf(pageNO));
		// The channel index from the argument also indexes the activity's channel list to find the
		// post bar id.
		map.put("POSTBARID", MainHomeActivity.userChannelList.get(bundle.getInt("which_channel")).getChannelId());
		map.put("TYPE", "0");//新闻
		getData(getContext(),ApiUrls.buildUrl("post_getNews"), map, 2, false);
	}
	
	
	@Override
	protected void updateUI(int action, String jsonString) 
	{
		super.updateUI(action, jsonString);
		List<?> subContent;
		ReturnData returnData;
		switch (action) 
		{
		case 1:
			// "0001" marks success; any other code, or an empty list, leaves the banner as it was.
			returnData=JSON.parseObject(jsonString, ReturnData.class);
			if(returnData.getRETURN_CODE().equals("0001"))
			{
				subContent=JSON.parseArray(returnData.getDATA(),TCarousel.class);
				if(subContent!=null&&!subContent.isEmpty())
				{
					// Titles and image addresses are built as parallel lists, one entry per
					// carousel item in answer order.
					ArrayList<String> imgs=new ArrayList<String>();
					ArrayList<String> titles=new ArrayList<String>();
					for(Object content:subContent)
					{
						imgs.add(((TCarousel)content).getImgAddress());
						titles.add(((TCarousel)content).getTitle());
					}
					adView.setImageResources(titles, imgs, adViewListener);
					adView.setVisibility(View.VISIBLE);
				}
			}
			break;
		case 2:
			returnData=JSON.parseObject(jsonString, ReturnData.class);
			if(returnData.getRETURN_CODE().equals("0001"))
			{
				subContent=JSON.parseArray(returnData.getDATA(),TPost.class);
				// An empty refresh answer keeps the old posts on screen; for example, a refresh
				// returning [] leaves the list unchanged and sets lastSize to 0, so paging stops.
				if(refreshLoad&&!subContent.isEmpty())
				{
					allPostList.clear();
				}
				allPostList.addAll((Collection<? extends TPost>) subContent);
				adapter.notifyDataSetChanged();
				lastSize=subContent.size();	
			}
			else
			{
				// On a failed code the page number is rolled back: a refresh restores the saved
				// page, and a load-more undoes its increment without going below 1.
				if(refreshLoad)
				{
					pageNO=lastPageNo;
				}
				else if(pageNO>1)
				{
					pageNO--;
				}
			}
			// The refresh indicator is ended only for refreshes, since load-more requests do not
			// start it.
			if(refreshLoad)
			{
				ptrLv.onRefreshComplete();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Splits a "|"-joined string into its parts. For "a|b" the loop appends 'a', adds "a" at the
	 * bar and clears the builder, then adds "b" at the last character, giving [a, b]. Empty parts
	 * before or between bars are kept ("|a" gives ["", "a"]), but a trailing bar adds no empty
	 * part ("a|" gives ["a"]), and an empty string gives an empty list.
	 */
	public static List<String> getImgAddress(String img)
	{
		StringBuilder sb=new StringBuilder();
		char [] imgs=img.toCharArray();
		List<String> list=new ArrayList<String>();
		for(int i=0;i<imgs.length;i++)
		{
			if(!String.valueOf(imgs[i]).equals("|"))
			{
				sb.append(imgs[i]);
				if(i==imgs.length-1)
				{
					list.add(sb.toString());
				}
			}
			else
			{
				list.add(sb.toString());
				sb.delete(0, sb.length());
			}
		}
		return list;
	}
	
	
	@Override
	protected void updateUINoData(int action) 
	{
		super.updateUINoData(action);
		switch (action) 
		{
		case 2:
			// Same as a failed answer in updateUI: the page goes back and a refresh ends.
			if(refreshLoad)
			{
				pageNO=lastPageNo;
				ptrLv.onRefreshComplete();
			}
			else if(pageNO>1)
			{
				pageNO--;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// When the flag is set, the list and paging restart and the tab's data is loaded again.
		if(MainHomeActivity.isChange)
		{
			allPostList.clear();
			adapter.notifyDataSetChanged();
			pageNO=1;
			chooseWhichToShow();
		}
		// In this fragment the banner becomes visible only after a non-empty carousel answer,
		// which only the recommended tab asks for.
		if(adView.getVisibility()==View.VISIBLE)
		{
			adView.startImageCycle();
		}
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		if(adView.getVisibility()==View.VISIBLE)
		{
			adView.pauseImageCycle();
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(adView.getVisibility()==View.VISIBLE)
		{
			adView.pauseImageCycle();
		}
	}

	
}
