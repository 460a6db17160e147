/*
 * Runs a sign-in lottery screen: it loads a campaign with twelve prizes from the server, lays them
 * out as slots, and spins a highlight around them that stops on the prize the server chose.
 * initView requests the user's points (code 4) and the campaign (code 1). The campaign reply fills
 * the slots and prizeMap, then requests recent winners (code 2) for the scrolling ticker. A start
 * click sends a draw request (code 3); its reply sets stopSlot, deducts points and posts handler
 * message 2. Message 2 computes the tick count and wakes the loop on the single-thread POOL, which
 * posts message 1 every sleepTime ms until the handler reaches the stop tick and shows the prize.
 * spinning, sleepTime and the slot counters are shared between the pool thread and the main-thread
 * handler, and onDestroy saves the user and shuts the pool down.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TFind;
import com.app.skzq.bean.TPrize;
import com.app.skzq.bean.TSign;
import com.app.skzq.bean.TUserCard;
import com.app.skzq.bean.TUserPrize;
import com.app.skzq.bean.TUserSign;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.Localxml;
import com.app.skzq.util.ShareUtils;
import com.app.skzq.util.ToastUtils;
import com.app.skzq.view.VerticalScrollTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//签到抽奖页面 - LuckyDrawActivity
public class LuckyDrawActivity extends CommonActivity implements OnClickListener {

	
	/**
	 * Static handle to the activity, assigned in onCreate.
	 */
	public static LuckyDrawActivity instance = null;
	
	/**
	 * Static, so it outlives one activity: onDestroy shuts it down with shutdownNow and the next
	 * onCreate replaces it. With one thread, only one spin loop runs at a time.
	 */
	public static ExecutorService POOL = Executors.newSingleThreadExecutor();//异步执行线程池
	

	

	private TextView explain_text;                        //活动说明
	private VerticalScrollTextView VsText;       //上下滚动中奖播报-text
	private TextView integral_text;                       //玩家积分-text
	RelativeLayout start_relative;                        //开始抽奖-relative
	private TextView minus_text;                          //扣除积分-text

	
	private Button signIn_btn;                            //去签到-btn
	
	/**
	 * Anchor view for the share popup.
	 */
	private View parentV;
	/**
	 * Dim overlay, shown when the share popup opens and hidden again by the popup's dismiss
	 * listener.
	 */
	View maskV;
	PopupWindow popupWindow;
	/**
	 * Passed into each ToastUtils.showToast call and replaced by whatever that call returns.
	 */
	Toast mToast;

	/**
	 * Built on the first draw click and reused for every later draw, so it keeps the user id, cost
	 * and dates from that first click.
	 */
	private HashMap<String, String> luckyDrawMap;         //抽奖参数
	
	
	//服务器获取数据
	private TFind find;                                   //当前发现
	TSign sign;                                           //当前签到
	private TUserSign userSign;                           //签到记录
	/**
	 * Read from the launching intent and -1 when absent; -1 matches no branch in onClick, so a
	 * start click then does nothing.
	 */
	private int activityState;         //抽奖活动状态（0：未开始，1：可抽奖，2：已结束）
	/**
	 * Stays 0 until the campaign reply sets it from the sign's deduct value.
	 */
	private int minus;                                    //每次抽奖减多少积分
	/**
	 * -1 when the extra is absent; it is only passed on to SignInActivity.
	 */
	private long nowTime;                                 //当前时间

	
	//Android倒计时随机抽中奖品
	int sleepTime;//每次显示动画的间隔时间
	/**
	 * Written by the main-thread handler and polled by the pool thread; true only between message
	 * 2 and the stop tick.
	 */
	boolean spinning;//随机抽奖标志
	/**
	 * Ticks taken so far in the current spin; compared with sum to choose speed-up, slow-down and
	 * the stop.
	 */
	int positionSum;//已转动次数
	
	//服务器获取
	TPrize prize;
	/**
	 * Filled only by a draw reply whose prize type is 2, then read when that spin stops.
	 */
	List<TUserCard> card_list;

	
	
	//Android倒计时随机抽中奖品 - 倒计时线程
	Runnable runnable = new Runnable() {

		@Override
		public void run() {// 转动时按间隔时间发送消息，否则空闲等待
			// The loop only ends when interrupted, which shutdownNow in onDestroy does. The first
			// runnable submitted keeps running forever, so later submissions just wait in the
			// single-thread queue. Each new spin is picked up by this same loop when spinning becomes
			// true.
			while (true) {
				// While spinning, each pass posts one tick and then sleeps for the current
				// sleepTime, which the handler may have just changed, so the pace follows the
				// handler's speed curve.
				if (spinning) {
					try {
						handler.sendEmptyMessage(1);
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;//线程池关闭时结束
					}
				} else {
					try {
						// Idle poll interval. A new spin can start up to 500 ms after spinning is set.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;//线程池关闭时结束
					}
				}
			}
		}
	};
	


	
	
	
	//转动状态初始化
	int stopSlot = -1;
	/**
	 * Starts at 0, so the first spin begins from slot 0.
	 */
	int lastStopSlot = 0;
	/**
	 * Slot index 0..11 into linear_list and image_list; it moves one step per tick and wraps to 0.
	 */
	int position = 0;//当前高亮位置
	/**
	 * Total ticks planned for the current spin, set by message 2.
	 */
	int sum = 0;
	
	
	
	//抽奖动画-背景动态变换
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Runs on the main thread. Message 1 is one animation tick from the pool loop; message 2
		// starts a spin once the draw reply is ready.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
            case 1:
            	
				linear_list.get(position).setBackgroundResource(R.drawable.bg_prize_pre);//高亮当前奖品
				image_list.get(position).setBackgroundResource(R.drawable.bg_prize_pic_pre);
				
				
				
				// The previous slot wraps backward: position 0 clears slot 11, and position 5
				// clears slot 4.
				int index = 0;
				if (position == 0) {
					index = prizeBg_Ids.length - 1;//最后一个奖品
				} else {
					index = position - 1;//上一个奖品
				}
				linear_list.get(index).setBackgroundResource(R.drawable.bg_prize);//恢复上一个奖品
				image_list.get(index).setBackgroundResource(R.drawable.bg_prize_pic);


				

				//转动速度：开始时加速，接近终点时减速，剩余0次时停止
				if (positionSum > 1 && positionSum < 10) {//刚开始转动
					// Ticks with positionSum 2 through 9 each cut 110 ms, so 8 cuts take sleepTime
					// from 1000 to 120.
					sleepTime = sleepTime - 110;//刷新速度变快
					
				}else if (sum - positionSum <= 10) {//接近终点
					
					// When 3 to 10 ticks remain, 8 ticks each add 110 ms, bringing 120 back up to
					// 1000; with 1 or 2 left the pace holds. Since sum is at least 49, these ticks
					// never overlap the speed-up range.
					if (sum - positionSum > 2) {//刷新速度变慢
						sleepTime = sleepTime + 110;
					} else if (sum - positionSum == 0) {//到达中奖位置
							// Sends the pool loop back to idle polling; the prize is then shown
							// according to its type.
							spinning = false;//本次结束
					        
					        
							switch (prize.getType()) 
							{
								case 2://会员卡
								{
									
									Intent intent = new Intent(
											LuckyDrawActivity.this,
											DialogLuckDrawCardActivity.class);

									if (card_list != null
											&& card_list.size() != 0) {
										
										for (int i = 0; i < card_list.size(); i++) {
											
											// Cards go in as extras "card0", "card1" and so on,
											// one for each entry.
											intent.putExtra("card" + i,
													card_list.get(i));
										}
										
										intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										startActivity(intent);
										
									}else {
										// With no card list nothing opens, but the button is still
										// re-enabled below.
										System.out.println("card-null");
									}
									
									
								}break;
								case 3://积分
								{
									// 积分累加在内存中
									int integral = WelcomeActivity.USER.getIntegral() + wonIntegral;
									// The won points reach USER only here, when the spin ends, so
									// the balance does not jump before the animation finishes.
									WelcomeActivity.USER.setIntegral(integral);
									integral_text.setText("我的积分: " + integral);
									mToast = ToastUtils.showToast(mToast,
											"获得积分x" + wonIntegral, LuckyDrawActivity.this);
									wonIntegral = 0;
								}break;
								default://其他奖品
									Intent intent = new Intent(LuckyDrawActivity.this,DialogActivity.class);
									intent.putExtra("flag", 1);
									intent.putExtra("name", prize.getPrizeName());
									
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									
									startActivity(intent);
									
									break;
								}
				

							
								// Stored so that message 2 of the next spin starts from this slot.
								lastStopSlot = stopSlot;//记录本次停留位置
								stopSlot = -1;




							//恢复可点击
							start_relative.setClickable(true);
					}
				}

				//已转动次数
				positionSum++;

				//循环过程-满了重置->0
				if (position < prizeBg_Ids.length - 1) {
					// This still runs on the stop tick, which leaves position one slot past the
					// prize.
					position++;
				} else {
					position = 0;//重置的地方
				}
				break;
            case 2:
            	
			    
            	
				// The last tick of the previous spin advanced position one past the slot where it
				// stopped (to 0 after the last slot). The next spin starts on that slot, which the
				// sum formula assumes.
				position = lastStopSlot;

				
				//总转动次数：从上次停留位置转完本圈，再转四圈到中奖位置
				sum = (12 - lastStopSlot) + stopSlot + 48;
				
				// Total ticks come from sum above: finish the current lap from lastStopSlot
				// (12 - lastStopSlot), run four full laps (48), then go stopSlot more slots. Tick k
				// highlights slot (lastStopSlot + k) mod 12, and the spin stops on tick k == sum,
				// which is always slot stopSlot. Example: lastStopSlot=3, stopSlot=7 gives sum=64,
				// and (3+64) mod 12 = 7.
				sleepTime = 1000;//时间初始化
				// Counters are reset before spinning becomes true, so the first tick the pool loop
				// sends already uses the new spin's values.
				positionSum =  0;//已运行次数
				spinning = true;//发条启动
				
				mToast = ToastUtils.showToast(mToast,"Go",LuckyDrawActivity.this);
				
				// If the loop is already running from an earlier spin, this extra task waits in
				// the queue and the live loop sees spinning become true.
				POOL.execute(runnable);//线程池

				break;
			}
		};
	};
	
	
	
	//SetUi - 「12 - Linear」
	int[] prizeBg_Ids = {R.id.luckDraw_prizeBg1_linear,R.id.luckDraw_prizeBg2_linear,R.id.luckDraw_prizeBg3_linear,
			R.id.luckDraw_prizeBg4_linear,R.id.luckDraw_prizeBg5_linear,R.id.luckDraw_prizeBg7_linear,R.id.luckDraw_prizeBg12_linear,
			R.id.luckDraw_prizeBg11_linear,R.id.luckDraw_prizeBg10_linear,
			R.id.luckDraw_prizeBg9_linear,R.id.luckDraw_prizeBg8_linear,R.id.luckDraw_prizeBg6_linear
	};
	
	//SetUi - 「12 - Pic」
	private int[] prizePic_Ids = { R.id.luckDraw_prizePic1_img,R.id.luckDraw_prizePic2_img,R.id.luckDraw_prizePic3_img,
			R.id.luckDraw_prizePic4_img, R.id.luckDraw_prizePic5_img, R.id.luckDraw_prizePic7_img, R.id.luckDraw_prizePic12_img,
			R.id.luckDraw_prizePic11_img, R.id.luckDraw_prizePic10_img, R.id.luckDraw_prizePic9_img,
			R.id.luckDraw_prizePic8_img, R.id.luckDraw_prizePic6_img };
	
	//SetUi - 「12 - Name」
	private int[] prizeName_Ids = { R.id.luckDraw_prizeName1_text, R.id.luckDraw_prizeName2_text, R.id.luckDraw_prizeName3_text,
			R.id.luckDraw_prizeName4_text, R.id.luckDraw_prizeName5_text, R.id.luckDraw_prizeName7_text, R.id.luckDraw_prizeName12_text,
			R.id.luckDraw_prizeName11_text, R.id.luckDraw_prizeName10_text, R.id.luckDraw_prizeName9_text,
			R.id.luckDraw_prizeName8_text, R.id.luckDraw_prizeName6_text };
	
	
	
	
	/**
	 * Entry i in these lists is slot i of the highlight cycle. The id arrays are listed in the
	 * order the highlight visits the views, not by the number in each id.
	 */
	List<LinearLayout> linear_list = new ArrayList<>();
	List<ImageView> image_list = new ArrayList<>();
	private List<TextView> text_list = new ArrayList<TextView>();
	
	
	//赛后相关数据初始化
	private Map<String, Integer> prizeMap;                //奖品ID-位置映射
	/**
	 * Can add up over several draws until a spin stop or onDestroy moves it into USER.
	 */
	int wonIntegral = 0;                                  //抽奖赢得积分，最后数据库中增加积分
	/**
	 * Stays empty when no user is logged in and is still sent as USERID with the campaign request.
	 */
	private String userId = "";							  //玩家ID




	  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and initView then uses the commonTitle_ views
		// inherited from CommonActivity.
		setContentView(R.layout.activity_luckydraw);
		super.onCreate(savedInstanceState);
		instance = this;
		

		//获取数据
		Intent intent = getIntent();
		// Required: initView reads find's id without a null check, and the draw request uses its
		// start and end dates.
		this.find = (TFind) intent.getSerializableExtra("find");//发现整个类
		this.activityState = intent.getIntExtra("activityState", -1);//活动状态
		this.nowTime = intent.getLongExtra("nowTime", -1);//当前时间

		//线程池已关闭则重新创建
		if (POOL.isShutdown()) {
			// A previous instance's onDestroy shut the shared pool down, and a shut-down executor
			// cannot take new tasks.
			POOL = Executors.newSingleThreadExecutor();
		}
		
		
		initView();
		
	}
	
	
	
	/**
	 * Wires the click handlers and fires the first requests; their results come back through
	 * updateUI with request codes 4 and 1.
	 */
	private void initView() {
		commonTitle_bg_relative.setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
		commonTitle_title_tv.setText("签到抽奖");
		commonTitle_share_iv.setVisibility(View.VISIBLE);

		explain_text = (TextView) findViewById(R.id.luckDraw_explain_text);
		VsText = (VerticalScrollTextView) findViewById(R.id.luckDraw_VsText);
		integral_text = (TextView) findViewById(R.id.luckDraw_integral_text);
		start_relative = (RelativeLayout) findViewById(R.id.luckDraw_start_relative);
		minus_text = (TextView) findViewById(R.id.luckDraw_minus_text);

		
		signIn_btn = (Button) findViewById(R.id.luckDraw_signIn_btn);
		parentV = findViewById(R.id.luckyDraw_parentV);
		maskV = findViewById(R.id.luckyDraw_maskV);
		
		findViewById(R.id.luckDraw_exchange_text).setOnClickListener(this);//积分兑换
		findViewById(R.id.luckDraw_winRecord_btn).setOnClickListener(this);//中奖记录
		start_relative.setOnClickListener(this);//开始抽奖
		signIn_btn.setOnClickListener(this);//去签到》》
		commonTitle_share_iv.setOnClickListener(this);//分享转盘
		
		/**
		 * 获取自己的积分信息
		 */
		if (WelcomeActivity.USER != null) {
			userId = WelcomeActivity.USER.getUserId();
			// Shows the cached points at once; the code 4 reply then replaces them with the
			// server's value.
			integral_text.setText("我的积分: " + WelcomeActivity.USER.getIntegral());
			integral_text.setVisibility(View.VISIBLE);
			
			HashMap<String, String> getUserIntegralMap = new HashMap<String, String>();
			getUserIntegralMap.put("USERID", WelcomeActivity.USER.getUserId());
			getData(this, ApiUrls.buildUrl("user_getIntegral"), getUserIntegralMap, 4, false);
		}
		
		/**
		 * 获取签到活动
		 */
		HashMap<String, String> signMap = new HashMap<String, String>();
		signMap.put("FINDID", find.getFindId());//发现ID
		signMap.put("USERID", userId);//玩家ID
		getData(this, ApiUrls.buildUrl("sign_getSign"), signMap, 1, true);
	}

	
	
	
	
	/**
	 * The request code given to getData picks the branch. Each reply is a ReturnData whose
	 * RETURN_CODE "0001" is handled as success, with DATA holding the payload as a string.
	 */
	@Override
	protected void updateUI(int requestCode, String result) {
		super.updateUI(requestCode, result);

		switch (requestCode) {
		case 1:// 获取签到
			ReturnData signReply = JSON.parseObject(result, ReturnData.class);
			switch (signReply.getRETURN_CODE()) {
			case "0001":

				// DATA is itself JSON holding the sign, prize list and the user's sign record.
				JSONObject data = JSONObject.parseObject(signReply.getDATA());
				sign = JSON.parseObject(data.getString("sign"), TSign.class);//活动
				List<TPrize> prize_list = JSON.parseArray(data.getString("prizes"), TPrize.class);//奖励
				userSign = JSON.parseObject(data.getString("userSign"),TUserSign.class);//玩家活动信息
				
				
				//获得-玩家获奖信息 -
				HashMap<String, String> getUserPrizeMap = new HashMap<String, String>();
				getUserPrizeMap.put("SIGNID", sign.getSignId());
				getUserPrizeMap.put("PAGENO", "1");
				// The winners request is sent from here because it needs the sign id that only
				// this reply supplies.
				getData(this, ApiUrls.buildUrl("sign_getUserPrizes"), getUserPrizeMap, 2, false);

				
				explain_text.setText("活动说明:\n" + sign.getSummary());//签到文字描述
				minus = sign.getDeductIntegral();//每次抽奖扣除的积分
				minus_text.setText(Integer.toString(minus));
				
				prizeMap = new HashMap<String, Integer>();
				
				
				
				// Assumes at least twelve prizes: prize i goes into slot i, matching the order of
				// the id arrays.
				for (int i = 0; i < prizeBg_Ids.length; i++) {
					
					//Prize
					TPrize p = prize_list.get(i);//奖励
					LinearLayout linear = (LinearLayout) findViewById(prizeBg_Ids[i]);//布局
					ImageView image = (ImageView) findViewById(prizePic_Ids[i]);//图片
					TextView textV = (TextView) findViewById(prizeName_Ids[i]);


					//设置-图片
					DownloadPicUtils.getPrizePic(p.getImgAddress(),image);
					
					//设置-文字
					if (p.getType() == 3) {//积分
						// For points prizes the name holds the amount, so it is shown as "积分x"
						// followed by that number.
						textV.setText("积分x" + p.getPrizeName());
					} else {//奖品
						textV.setText(p.getPrizeName());
					}
					
					// Lets a draw reply turn the prize id it returns into the slot where the spin
					// must stop.
					prizeMap.put(p.getPrizeId(), i);

					
					linear_list.add(linear);//图片布局设置 - 顺着顺序来的-1-12
					image_list.add(image);//图片设置 - 顺着顺序来的-1-12
					text_list.add(textV);//文字设置 - 顺着顺序来的-1-12 
					
				}

				break;
			default:
				System.out.println("RETURN_CODE()1:" + signReply.getRETURN_CODE());
				break;
			}
			break;

			
			
		case 2:// 获取中奖滚动数据
			ReturnData winnersReply = JSON.parseObject(result, ReturnData.class);
			switch (winnersReply.getRETURN_CODE()) {
			case "0001":
			List<TUserPrize> list = JSON.parseArray(winnersReply.getDATA(), TUserPrize.class);
			
				// An empty winners list leaves the ticker as it was.
				if (list.size() != 0) {//显示相关信息
					List<String> words_list = new ArrayList<String>();
					
					for (int i = 0; i < list.size(); i++) {
						TUserPrize p = list.get(i);
						if (p.getType() == 3) {//积分
							words_list.add("恭喜 " + p.getAppName() + " 获得了 "
									+ p.getPrizeName()+ "积分");
							
						} else {
							words_list.add("恭喜 " + p.getAppName() + " 获得了 "
									+ p.getPrizeName());
						}
					}

					
					VsText.setList(words_list);
					
					
					
					VsText.updateUI();
				}
				break;
			default:
				System.out.println("RETURN_CODE()2:" + winnersReply.getRETURN_CODE());
				break;
			}
			break;
			
			
			
			
			
		case 3:// 抽奖（相关信息）
			ReturnData drawReply = JSON.parseObject(result, ReturnData.class);
			switch (drawReply.getRETURN_CODE()) {
			case "0001":
				JSONObject drawData = JSONObject.parseObject(drawReply.getDATA());
				prize = JSON.parseObject(drawData.getString("prize"), TPrize.class);// 奖品信息
				// The drawn prize has to be one of the twelve loaded; its slot becomes the stop
				// target.
				stopSlot = prizeMap.get(prize.getPrizeId());
				
				// 抽奖进行中,先扣除积分
				int integral = WelcomeActivity.USER.getIntegral() - minus;
				
				// The cost is taken off the local balance only on a successful draw reply.
				WelcomeActivity.USER.setIntegral(integral);
				integral_text.setText("我的积分: " + integral);
				
				/**
				 * 对中奖信息进行处理
				 */
				switch (prize.getType()) {
				case 2:// 会员卡
					// The cards are kept for the card dialog that opens when the spin stops.
					card_list = JSON.parseArray(drawData.getString("userCard"),TUserCard.class);
					break;
				// The prize name carries the point count as a decimal string, and parseInt throws
				// otherwise. The points are held in wonIntegral and added to USER only when the
				// spin stops.
				case 3:// 积分
					wonIntegral = wonIntegral
							+ Integer.parseInt(prize.getPrizeName());
					break;
				}
				
				// Start the spin only after stopSlot, the deduction and the prize payload are all in
				// place.
				handler.sendEmptyMessage(2);

				break;
			// Each failure branch re-enables start_relative, which onClick disabled before sending
			// the draw request; on success it stays disabled until the spin stops.
			case "0021":
				// 积分不足
				start_relative.setClickable(true);
				mToast = ToastUtils.showToast(mToast, "积分不足", this);
				break;
			case "0027":
				// 奖品不足
				start_relative.setClickable(true);
				mToast = ToastUtils.showToast(mToast, "奖品不足", this);
				break;
				
			default:
				// 其他错误
				start_relative.setClickable(true);
				mToast = ToastUtils.showToast(mToast, "出现错误,请重试", this);
				System.out.println("RETURN_CODE()3:" + drawReply.getRETURN_CODE());
				break;
			}
			break;
			
			
			
		case 4:// 获取玩家积分
			ReturnData integralReply = JSON.parseObject(result, ReturnData.class);
			switch (integralReply.getRETURN_CODE()) {
			case "0001":
				// Here DATA is the bare point count as a decimal string.
				int newIntegral = Integer.parseInt(integralReply.getDATA());
				WelcomeActivity.USER.setIntegral(newIntegral);
				integral_text.setText("我的积分: " + newIntegral);
				break;
			default:
				System.out.println("RETURN_CODE():" + integralReply.getRETURN_CODE());
				break;
			}
			break;
		}
	}
	
	
	
	/**
	 * Only the draw request needs recovery when no data comes back: the start button is re-enabled
	 * so the user can retry. Other codes just log.
	 */
	@Override
	protected void updateUINoData(int requestCode) {
		super.updateUINoData(requestCode);
		switch (requestCode) {
		case 1:
			System.out.println("--e1--");
			break;
		case 2:
			System.out.println("--e2--");
			break;
		case 3:
			//抽奖
			start_relative.setClickable(true);
			mToast = ToastUtils.showToast(mToast, "出现错误,请重试", this);
			break;
		case 4:
			System.out.println("--e4--");
			break;
		}
	}

	
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.luckDraw_exchange_text://积分兑换
		{
			intent = new Intent(this, PrizeExchangeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
		}break;
		
		case R.id.luckDraw_signIn_btn://去签到
		{
			// Like the start and record buttons, this sends users who are not logged in to the
			// login screen first.
			if (WelcomeActivity.USER == null) {//判断是否登陆，没有登陆，就去登陆
				intent = new Intent(this, LoginRegisterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            startActivity(intent);
			}else {
				// sign is null until the campaign reply succeeds, so these screens cannot open
				// before then.
				if (sign != null) {//必须设置sign
					intent = new Intent(this,SignInActivity.class);
					intent.putExtra("find", find);
					intent.putExtra("sign", sign);
					intent.putExtra("userSign", userSign);
					intent.putExtra("nowTime", nowTime);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					// Request code 1 is matched in onActivityResult to pick up the updated sign
					// record.
					startActivityForResult(intent, 1);
				} else {
					mToast = ToastUtils.showToast(mToast, "加载失败,请返回重试", this);
				}
			}
			
		}break;
		
		
		
		case R.id.commonTitle_share_iv://分享转盘
		{
			if (sign != null) {
				// The popup is built on the first share click and shown again on later clicks.
				if (popupWindow == null) {
					ShowPopupWindow();
				}else {//重新出现的地方
					popupWindow.showAtLocation(parentV, Gravity.BOTTOM
							| Gravity.RIGHT, 0, 0);
				}
				
				maskV.setVisibility(View.VISIBLE);
			}else {
				mToast = ToastUtils.showToast(mToast, "网络不稳定,请重新获取", this);
			}
			
		}break;
		
		case R.id.luckDraw_start_relative://开始抽奖-relative
			
		{
			if (WelcomeActivity.USER == null) {
				intent = new Intent(this, LoginRegisterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            startActivity(intent);
			}else {
				if (sign != null) {
					// Only state 1 sends a draw; states 0 and 2 just show a message.
					switch (activityState) {
					case 0:// 活动未开始
						mToast = ToastUtils.showToast(mToast,
								"活动未开始,请耐心等待", this);
						break;
					case 1:// 抽奖进行中
						// A local check against the cached balance; the server can still refuse
						// with code "0021".
						if (WelcomeActivity.USER.getIntegral() >= minus) {//先判断积分是否足够，积分足够就进入，否则就提示积分不足
							// Blocks repeat clicks while a request or spin is in progress; the
							// draw reply's failure branches or the spin's stop re-enable it.
							start_relative.setClickable(false);
							
							mToast = ToastUtils.showToast(mToast,
									"Ready..", this);
							
							if (luckyDrawMap == null) {
								luckyDrawMap = new HashMap<String, String>();
								luckyDrawMap.put("USERID", userId);
								luckyDrawMap.put("SIGNID", sign.getSignId());
								luckyDrawMap.put("INTEGRAL",Integer.toString(minus));
								luckyDrawMap.put("STARTDATE", DateFormatUtils.getDateTimeSecondsString(find.getStartDate()));
								luckyDrawMap.put("ENDDATE", DateFormatUtils.getDateTimeSecondsString(find.getEndDate()));
							}

							// The reply arrives in updateUI as request code 3.
							getData(this, ApiUrls.buildUrl("sign_luckDraw"),luckyDrawMap, 3, false);
						} else {
							mToast = ToastUtils.showToast(mToast,
									"您的积分不足", this);
						}

						break;
					case 2:// 活动已结束
						mToast = ToastUtils.showToast(mToast,
								"活动已结束,请期待我们的下次活动", this);
						break;
					}
				}
			}


		}break;

		
		case R.id.luckDraw_winRecord_btn://中奖记录
		{
			if (WelcomeActivity.USER == null) {//先进行登陆判断
				intent = new Intent(this, LoginRegisterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            startActivity(intent);
			}else {
				if (sign != null) {//判断是否加载失败给Toast
					intent = new Intent(this, RecordDrawActivity.class);
					intent.putExtra("userid", userId);
					intent.putExtra("signid", sign.getSignId());
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}else {
					mToast = ToastUtils.showToast(mToast, "加载失败,请返回重试", this);
				}
			}
		}break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SignInActivity returns result code 1 with a new sign record, which the next "去签到" launch
		// passes back to it.
		if (requestCode == 1 && resultCode == 1) {
			userSign = (TUserSign) data.getSerializableExtra("userSign");
		}
	}
	
	
	/**
	 * 弹出分享窗口
	 */
	private void ShowPopupWindow() {
		//先产生根布局
		View contentView = LayoutInflater.from(LuckyDrawActivity.this).inflate(
				R.layout.share_popupwindow, null);
		// Full width, sized to its content, and shown at the bottom of parentV.
		popupWindow = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A PopupWindow needs a background drawable for outside touches and the back key to
		// dismiss it on older Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parentV, Gravity.BOTTOM | Gravity.RIGHT, 0,
				0);
		// Hides the overlay however the popup is closed: by Cancel, by an outside touch or by
		// back.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				maskV.setVisibility(View.GONE);
			}
		});

		//返回
		contentView.findViewById(R.id.sharePopup_cancel_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		//微信好友
		contentView.findViewById(R.id.sharePopup_weixin_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each share target builds its link from sign_getSignWithHtml plus the current
				// SIGNID.
				ShareUtils.shareToWechatPlain(LuckyDrawActivity.this,
						"时刻足球抽奖大转盘全面升级，中奖率高达100%！",
						sign.getSummary(), "", ApiUrls.buildUrl("sign_getSignWithHtml")+"?SIGNID="+sign.getSignId());
			}
		});
		//微信朋友圈
		contentView.findViewById(R.id.sharePopup_pengyouquan_ll)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ShareUtils.shareToWechatMomentsPlain(
								LuckyDrawActivity.this, 
								"时刻足球抽奖大转盘全面升级，中奖率高达100%！",
								sign.getSummary(), "", ApiUrls.buildUrl("sign_getSignWithHtml")+"?SIGNID="+sign.getSignId());
					}
				});
		//微博
		contentView.findViewById(R.id.sharePopup_weibo_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtils.shareToWeibo(
						LuckyDrawActivity.this, 
						"时刻足球抽奖大转盘全面升级，中奖率高达100%！"+ApiUrls.buildUrl("sign_getSignWithHtml")+"?SIGNID="+sign.getSignId(), "");
			}
		});
		//QQ
		contentView.findViewById(R.id.sharePopup_qq_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtils.shareToQqPlain(LuckyDrawActivity.this,
						"时刻足球抽奖大转盘全面升级，中奖率高达100%！",
						sign.getSummary(), "", ApiUrls.buildUrl("sign_getSignWithHtml")+"?SIGNID="+sign.getSignId());
			}
		});
		//QQ空间
		contentView.findViewById(R.id.sharePopup_kongjian_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtils.shareToQzonePlain(
						LuckyDrawActivity.this,
						"时刻足球抽奖大转盘全面升级，中奖率高达100%！",
						sign.getSummary(), "", ApiUrls.buildUrl("sign_getSignWithHtml")+"?SIGNID="+sign.getSignId());
			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//先判断用户是否为空
		if (WelcomeActivity.USER != null) {
			// Points from a spin that did not reach its stop tick are added here so they are not
			// lost.
			if (wonIntegral!=0) {
				int integral = WelcomeActivity.USER.getIntegral() + wonIntegral;
				WelcomeActivity.USER.setIntegral(integral);
			}
			// USER is saved as JSON under "user", keeping the local deductions and wins made on
			// this screen.
			Localxml.save(this, "user", JSON.toJSONString(WelcomeActivity.USER));
			this.spinning = false;
		}
		// shutdownNow interrupts the pool thread, which ends the spin loop through its
		// InterruptedException handlers.
		POOL.shutdownNow();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		if (WelcomeActivity.USER!=null) {
			// Refreshes the balance from the shared USER whenever the screen comes back to the
			// front.
			integral_text.setText("我的积分: " + WelcomeActivity.USER.getIntegral());
		}
        // Page tracking for "抽奖"; onPause ends it with onPageEnd.
        MobclickAgent.onPageStart("抽奖");
        MobclickAgent.onResume(this);

}
		/**
		 * Closes the "抽奖" page session that onResume opened.
		 */
		@Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("抽奖");
        MobclickAgent.onPause(this);
    }
}
