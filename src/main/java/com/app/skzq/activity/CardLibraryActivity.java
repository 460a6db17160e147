/*
 * Shows the signed-in user's card collection as an expandable list: each group has one child, a
 * grid of that group's cards. On creation it requests the user's cards, and updateUI turns the
 * reply into groupList, groupMap and cardMap, plus an optional first group of face-down cards,
 * then attaches the adapter and expands every group. Tapping a face-down card sends a state
 * update, flips it with an animation, and raises the owned count here and in
 * PrizeExchangeActivity's map. Tapping any other card opens a detail dialog, and if that dialog
 * returns result 1 a share popup opens for the last tapped card. The adapters read the activity's
 * fields directly, and the static cardMap and updateAdapter are open to other classes.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TCard;
import com.app.skzq.bean.TUserCard;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.CardRotateAnimation;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.ShareUtils;
import com.app.skzq.util.ToastUtils;
import com.app.skzq.view.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardLibraryActivity extends CommonActivity {

	private ExpandableListView expandable;
	private RelativeLayout tips_relative;
	View maskV;
	private View parentV;

	/**
	 * Group names in the order they first appear in the card list, with turnCard inserted at index
	 * 0 when face-down cards exist; each index here is an expandable group position.
	 */
	private List<String> groupList;
	/**
	 * Group name mapped to that group's cards, kept in response order; the grid for a normal group
	 * indexes into this list.
	 */
	Map<String, List<TCard>> groupMap;
	/**
	 * User cards whose state was 0 at load time. Tapped entries switch to state 1 in place, so the
	 * list size and positions never change while the screen is open.
	 */
	List<TUserCard> unknownCard;
	/**
	 * Card id mapped to the number of face-up copies the user owns; every card in the catalogue
	 * starts at 0, and the map is rebuilt on each successful load.
	 */
	public static Map<String, Integer> cardMap;

	PopupWindow popupWindow;

	ExpandableBaseAdapter adapter;

	/**
	 * When another screen sets this, the next onResume refreshes the list once and clears it.
	 */
	public static boolean updateAdapter = false;
	/**
	 * Request parameters reused for every flip request; USERCARDID is overwritten on each tap.
	 */
	HashMap<String,String> hashMap;
	
	/**
	 * turnCard is both the title of the face-down group and the sentinel the adapters compare
	 * group names against to choose between unknownCard and groupMap.
	 */
	String turnCard = "我要翻牌",cardId,shareImg,shareTitle="欧洲杯球星卡免费送!集齐8张就能召唤iPhone6!";
	
	private Toast mToast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cardlibrary);
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		findViewById(R.id.cardLibrary_top).setBackgroundColor(ColorUtils.BG_FOUNDTITLE);

		commonTitle_title_tv.setText("卡牌库");

		expandable=(ExpandableListView) findViewById(R.id.cardLibrary_expandable);
		tips_relative=(RelativeLayout) findViewById(R.id.cardLibary_tips_relative);
		maskV=findViewById(R.id.cardLibrary_maskV);
		parentV=findViewById(R.id.cardLibrary_parentV);
		// With no user, no request is sent and no adapter is set, so the list stays empty apart
		// from the toast.
		if(WelcomeActivity.USER==null){
			mToast = ToastUtils.showToast(mToast, "您还没有登录,请返回登录", this);
		}else{
			HashMap<String, String> hashMap=new HashMap<String, String>();
			hashMap.put("USERID", WelcomeActivity.USER.getUserId());
			// Task id 1 routes the reply to case 1 of updateUI or updateUINoData.
			getData(this, ApiUrls.buildUrl("prizeExchange_getUserCards"), hashMap, 1, true);
		}

		// Returning true swallows group clicks, so groups cannot collapse; with the expandGroup
		// loop in updateUI, every grid stays visible.
		expandable.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2,
					long arg3) {
				return true;
			}
		});

	}

	@Override
	protected void updateUI(int whichTask, String response) {
		super.updateUI(whichTask, response);
		// Task 1 is the initial card load; task 2 is a flip request, whose reply is only logged.
		switch (whichTask) {
		case 1:
			ReturnData returnData = JSON.parseObject(response,
					ReturnData.class);
			switch (returnData.getRETURN_CODE()) {
			case "0001":
				JSONObject jsonObject=JSONObject.parseObject(returnData.getDATA());
				List<TCard> cardList=JSON.parseArray(jsonObject.getString("card"), TCard.class);
				List<TUserCard> userCardList=JSON.parseArray(jsonObject.getString("userCard"),TUserCard.class);
				groupMap=new HashMap<String, List<TCard>>();//卡牌信息数组
				groupList=new ArrayList<String>();//分组名列表
				cardMap=new HashMap<String, Integer>();//所有卡牌数组及每张卡牌的数目
				// Example: cards A (group X), B (group Y) and C (group X) give groupList [X, Y],
				// groupMap X->[A, C] and Y->[B], and cardMap with A, B and C all at 0.
				for(int i=0;i<cardList.size();i++){
					TCard tCard=cardList.get(i);
					String groupName=tCard.getGroupName();
					List<TCard> tempList=groupMap.get(groupName);
					if(tempList==null){
						groupList.add(groupName);
						tempList=new ArrayList<TCard>();
					}
					tempList.add(tCard);
					// Re-putting the same list reference is harmless and covers the case where the
					// list was just created.
					groupMap.put(groupName, tempList);
					cardMap.put(tCard.getCardId(), 0);
				}
				// Each user card with state 0 goes to unknownCard; every other one adds one to its
				// card's count. For example, two face-up A copies and one face-down B give A=2 and
				// unknownCard=[B].
				if(userCardList!=null && userCardList.size()!=0){
					unknownCard=new ArrayList<TUserCard>();
					for(int i=0;i<userCardList.size();i++){
						TUserCard tUserCard=userCardList.get(i);
						if(tUserCard.getState()==0){
							unknownCard.add(tUserCard);
						}else{
							Integer num=cardMap.get(tUserCard.getCardId())+1;
							cardMap.put(tUserCard.getCardId(), num);
						}
					}
				}
				// The face-down group goes first only when it has at least one card, which shifts
				// every other group down by one.
				if(unknownCard!=null && unknownCard.size()!=0){
					groupList.add(0,turnCard);
				}
				tips_relative.setVisibility(View.VISIBLE);
				adapter=new ExpandableBaseAdapter();
				expandable.setAdapter(adapter);
				// Each group holds exactly one child grid, so expanding all groups shows every
				// card.
				for(int i=0;i<groupList.size();i++){
					expandable.expandGroup(i);
				}
				break;
			default:
				mToast = ToastUtils.showToast(mToast, "拉取卡牌失败,请返回重试", this);
				System.out.println("RETURN_CODE():" + returnData.getRETURN_CODE());
				break;
			}
			break;
		case 2:
			ReturnData returnData2 = JSON.parseObject(response,
					ReturnData.class);
			// Local state was already updated in the click handler, so the reply is only logged.
			System.out.println("RETURN_CODE():" + returnData2.getRETURN_CODE());
			break;
		}
	}

	@Override
	protected void updateUINoData(int whichTask) {
		super.updateUINoData(whichTask);
		switch (whichTask) {
		case 1:
			mToast = ToastUtils.showToast(mToast, "拉取卡牌失败,请返回重试", this);
			break;
		case 2:
			System.out.println("--e2--");
			break;
		default:
			break;
		}
	}

	/**
	 * Every group has exactly one child, a grid of its cards. Views are built straight from
	 * groupList by position, and the item objects and ids returned below are placeholders.
	 */
	class ExpandableBaseAdapter extends BaseExpandableListAdapter{

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public int getChildrenCount(int arg0) {
			return 1;
		}

		@Override
		public Object getGroup(int arg0) {
			return null;
		}

		@Override
		public Object getChild(int arg0, int arg1) {
			return null;
		}

		@Override
		public long getGroupId(int arg0) {
			return 0;
		}

		@Override
		public long getChildId(int arg0, int arg1) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int position, boolean arg1, View convertView,
				ViewGroup arg3) {
			GroupViewHolder viewHolder=null;
			String groupName=groupList.get(position);
			// A recycled row keeps its holder in the tag, so views are looked up only when a row
			// is first inflated.
			if(convertView==null){
				convertView=LayoutInflater.from(CardLibraryActivity.this).inflate(R.layout.item_cardlibrary_group, null);
				viewHolder=new GroupViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(GroupViewHolder) convertView.getTag();
			}
			viewHolder.initView(groupName);
			return convertView;
		}

		@Override
		public View getChildView(int position, int arg1, boolean arg2, View convertView,
				ViewGroup arg4) {
			ChildViewHolder viewHolder=null;
			String groupName=groupList.get(position);
			if(convertView==null){
				convertView=LayoutInflater.from(CardLibraryActivity.this).inflate(R.layout.item_cardlibrary_child, null);
				viewHolder=new ChildViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ChildViewHolder) convertView.getTag();
			}
			viewHolder.initView(groupName);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return false;
		}

		private class GroupViewHolder{
			private TextView teamName_text;

			public GroupViewHolder(View view) {
				teamName_text=(TextView) view.findViewById(R.id.itemCardLibraryGroup_teamName_text);
			}

			private void initView(String groupName) {
				teamName_text.setText(groupName);
			}

		}

		private class ChildViewHolder{
			private NoScrollGridView nsGrid;

			public ChildViewHolder(View view) {
				nsGrid=(NoScrollGridView) view.findViewById(R.id.itemCardLibraryChild_nsGrid);
			}

			/**
			 * A fresh grid adapter on every bind means the grid always reads the current lists and
			 * counts. Calling notifyDataSetChanged on the outer adapter rebinds the children and
			 * so refreshes every grid.
			 */
			private void initView(String groupName) {
				ExpandableChildBaseAdapter adapter=new ExpandableChildBaseAdapter(groupName);
				nsGrid.setAdapter(adapter);
			}

		}
	}

	class ExpandableChildBaseAdapter extends BaseAdapter{

		String groupName;
		public ExpandableChildBaseAdapter(String groupName) {
			this.groupName=groupName;
		}

		/**
		 * The sentinel group counts face-down user cards; any other group counts its catalogue
		 * cards.
		 */
		@Override
		public int getCount() {
			if(groupName.equals(turnCard)){
				return unknownCard.size();
			}else{
				return groupMap.get(groupName).size();
			}
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder=null;
			if(convertView==null){
				convertView=LayoutInflater.from(CardLibraryActivity.this).inflate(R.layout.item_cardlibrary_childitem, null);
				viewHolder=new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			viewHolder.initView(position);
			return convertView;
		}

		class ViewHolder{
			ImageView card_image;
			private TextView cardNum_text;
			private View cardcover;

			public ViewHolder(View view) {
				card_image=(ImageView) view.findViewById(R.id.itemCardlibraryChildItem_card_image);
				cardNum_text=(TextView) view.findViewById(R.id.itemCardlibraryChildItem_cardNum_text);
				cardcover=view.findViewById(R.id.itemCardlibraryChildItem_cardcover);
			}

			private void initView(final int position) {

				// For a normal card, a count of 0 shows the cover over the image and hides the
				// badge; any other count hides the cover and shows the number. In the face-down
				// group, an image is loaded only for entries already flipped to state 1.
				if(!groupName.equals(turnCard)){
					TCard tCard=groupMap.get(groupName).get(position);
					DownloadPicUtils.getCardPic(tCard.getImgAddress(), card_image);
					Integer num=cardMap.get(tCard.getCardId());
					if(num==0){
						cardNum_text.setVisibility(View.GONE);
						cardcover.setVisibility(View.VISIBLE);
					}else{
						cardcover.setVisibility(View.GONE);
						cardNum_text.setText(num.toString());
						cardNum_text.setVisibility(View.VISIBLE);
					}
				}else{
					if(unknownCard.get(position).getState()==1){
						DownloadPicUtils.getCardPic(unknownCard.get(position).getImgAddress(), card_image);
					}
				}
				card_image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if(groupName.equals(turnCard)){
							final TUserCard tUserCard=unknownCard.get(position);
							if(tUserCard.getState()==0){
								//0翻牌1亮牌
								if(hashMap==null){
									hashMap=new HashMap<String, String>();
								}
								// Flip flow: send the state update as task 2, animate, load the
								// face image, then mark the card as state 1 locally without
								// waiting for the reply, so a second tap opens the detail dialog
								// instead of flipping again.
								hashMap.put("USERCARDID", tUserCard.getUserCardId());
								getData(CardLibraryActivity.this, ApiUrls.buildUrl("sign_updateUserCardState"), hashMap, 2, false);
								// The rotation pivot is the image centre; a 200x300 image pivots
								// at (100, 150).
								float addWidth=card_image.getWidth()/2.0f;
								float addHeight=card_image.getHeight()/2.0f;
								final CardRotateAnimation animation=new CardRotateAnimation(addWidth, addHeight,true);
								card_image.startAnimation(animation);
								DownloadPicUtils.getCardPic(tUserCard.getImgAddress(), card_image);
								tUserCard.setState(1);
								unknownCard.set(position, tUserCard);
								Integer num=cardMap.get(tUserCard.getCardId())+1;
								cardMap.put(tUserCard.getCardId(), num);
								// The prize screen's map may be null if that screen has not loaded
								// yet; when it exists, a card id it lacks starts at 1 instead of
								// being incremented.
								if(PrizeExchangeActivity.cardMap!=null){
									Integer cardNum=PrizeExchangeActivity.cardMap.get(tUserCard.getCardId());
									if(cardNum!=null){
										Integer realNum=cardNum+1;
										PrizeExchangeActivity.cardMap.put(tUserCard.getCardId(), realNum);

									}else{
										PrizeExchangeActivity.cardMap.put(tUserCard.getCardId(), 1);
									}
								}
								// The refresh redraws the count badges and covers in the normal
								// groups for the card just flipped.
								adapter.notifyDataSetChanged();
							}else if(tUserCard.getState()==1){
								Intent intent=new Intent(CardLibraryActivity.this,DialogCardDetailActivity.class);
								intent.putExtra("flag", 2);//2为卡池界面
								intent.putExtra("image", tUserCard.getImgAddress());
								intent.putExtra("cardNum", cardMap.get(tUserCard.getCardId()));
								intent.putExtra("cardId", tUserCard.getCardId());
								// These are kept so the share popup, opened after the dialog
								// returns, links to this card.
								cardId=tUserCard.getCardId();shareImg=tUserCard.getImgAddress();
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								// Request code 4 is the one onActivityResult checks.
								startActivityForResult(intent, 4);
							}
						}else{
							TCard tCard=groupMap.get(groupName).get(position);
							Intent intent=new Intent(CardLibraryActivity.this,DialogCardDetailActivity.class);
							intent.putExtra("flag", 2);//2为卡池界面
							intent.putExtra("image", tCard.getImgAddress());
							intent.putExtra("cardNum", cardMap.get(tCard.getCardId()));
							intent.putExtra("cardId", tCard.getCardId());
							cardId=tCard.getCardId();shareImg=tCard.getImgAddress();
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivityForResult(intent, 4);
						}

					}
				});
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 from the detail dialog opens the share sheet. The popup is built once and then
		// shown again, and the mask stays visible until the dismiss listener hides it.
		if(requestCode==4&&resultCode==1){
			if(popupWindow==null){
				ShowPopupWindow();
			}else{
				popupWindow.showAtLocation(parentV,Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
			}
			maskV.setVisibility(View.VISIBLE);
		}
	}

	private void ShowPopupWindow() {

		View view=LayoutInflater.from(this).inflate(R.layout.share_popupwindow, null);
		// Focusable plus outside-touchable with a non-null background lets a tap outside or the
		// back key dismiss the popup; on older Android versions the background is required for
		// outside taps to work.
		popupWindow=new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parentV, Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				maskV.setVisibility(View.GONE);
			}
		});
		view.findViewById(R.id.sharePopup_cancel_tv).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.sharePopup_weixin_ll).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each share target uses shareTitle, the image URL formed from the getImage
				// endpoint plus shareImg, and the card page URL with the remembered cardId as
				// CARDID.
				ShareUtils.shareToWechatPlain(CardLibraryActivity.this, shareTitle,shareTitle, ApiUrls.buildUrl("getImage")+shareImg, ApiUrls.buildUrl("card_getCardWithHtml")+"?CARDID="+cardId);
			}
		});
		view.findViewById(R.id.sharePopup_pengyouquan_ll).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ShareUtils.shareToWechatMomentsPlain(CardLibraryActivity.this, shareTitle, shareTitle, ApiUrls.buildUrl("getImage")+shareImg, ApiUrls.buildUrl("card_getCardWithHtml")+"?CARDID="+cardId);
			}
		});
		view.findViewById(R.id.sharePopup_weibo_ll).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// This target takes the text and the image only, so the card page URL is appended
				// to the title text.
				ShareUtils.shareToWeibo(CardLibraryActivity.this, shareTitle+ApiUrls.buildUrl("card_getCardWithHtml")+"?CARDID="+cardId, ApiUrls.buildUrl("getImage")+shareImg);
			}
		});
		view.findViewById(R.id.sharePopup_qq_ll).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ShareUtils.shareToQqPlain(CardLibraryActivity.this, shareTitle, shareTitle, ApiUrls.buildUrl("getImage")+shareImg, ApiUrls.buildUrl("card_getCardWithHtml")+"?CARDID="+cardId);
			}
		});
		view.findViewById(R.id.sharePopup_kongjian_ll).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ShareUtils.shareToQzonePlain(CardLibraryActivity.this, shareTitle,shareTitle, ApiUrls.buildUrl("getImage")+shareImg, ApiUrls.buildUrl("card_getCardWithHtml")+"?CARDID="+cardId);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is still null if the card load has not succeeded yet, but the flag is
		// cleared either way.
		if(updateAdapter){
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			updateAdapter=false;
		}
	    // Analytics page tracking; it is paired with the end call in onPause.
	    MobclickAgent.onPageStart("关于我们");
	    MobclickAgent.onResume(this);
	}
	
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("关于我们");
			MobclickAgent.onPause(this);
		}
}
