/*
 * Shows one match's score-guessing screen for the TFind passed in the intent, lets a signed-in
 * user submit one score guess, and then offers a prize wheel. Each network callback stores its
 * result in fields and sends a numbered message to GuessScoreHandler, which updates the views. The
 * handler and GuessScoreRunnable read and write these same fields directly: guessing,
 * userGuessingState, usersNum and the spin state. The details request runs first, and only when it
 * succeeds does it start the participant-list request. A successful submit enables the wheel, and
 * a successful draw sets stopAngle before message 5 starts the spin on the single-thread pool.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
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
import com.app.skzq.bean.TDrawPrize;
import com.app.skzq.bean.TFind;
import com.app.skzq.bean.TSingleGuessing;
import com.app.skzq.bean.TUserSingleGuessing;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.HttpUtils;
import com.app.skzq.util.ShareUtils;
import com.app.skzq.util.ToastUtils;
import com.app.skzq.view.CircleImageView;
import com.app.skzq.view.LoadingDialog;
import com.app.skzq.view.VerticalScrollTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class GuessScoreActivity extends Activity implements OnClickListener{
	ImageView title_iv;
	TextView state_tv,time_tv,name_tv,team1Name_tv,team2Name_tv,participantsNum_tv;
	VerticalScrollTextView guessScore_vsTv;
	CircleImageView team1Logo_civ,team2Logo_civ;
	Button commit_btn;

	/**
	 * The user's earlier guess, set only when the details response contains one; message 2 reads
	 * its state and answer to label the commit button.
	 */
	TUserSingleGuessing userGuessing;

	/**
	 * Both scores stay within 0 to 99 because onClick only steps them inside that range; they
	 * start at 0.
	 */
	int score1=0;
	private TextView score1_tv;
	int score2=0;
	private TextView score2_tv;

	private View parent;
	View mask;
	PopupWindow popupWindow;
	/**
	 * Set by the details callback in both branches, and message 4 replaces shareContent after a
	 * new submit; the share popup reads both values whenever a target is tapped.
	 */
	String shareTitle;
	String shareContent;

	RelativeLayout dialogBg_rl,commitDialog_rl;
	private CircleImageView commitTeamLogo1_civ,commitTeamLogo2_civ;
	private TextView commitTeamName1_tv,commitTeamName2_tv,commitDialogScore_tv;
	LoadingDialog dialog;
	/**
	 * The confirm dialog's logos and team names are filled only on its first opening, but its
	 * score text is refreshed every time it opens.
	 */
	private boolean initDialog=true;
	/**
	 * Built in onClick as the first team name, score1, a colon, score2 and the second team name,
	 * so teams A and B with 2 and 1 give "A2:1B"; it is sent as ANSWER and shown again in
	 * shareContent.
	 */
	String answer;

	RelativeLayout panBg_rl,panPointer_rl,winningDialog_rl,loseDialog_rl,commit_rl;
	ImageView zhuanpan_iv,winPrize_iv;
	TextView winPrizeState_tv;
	/**
	 * Becomes true only after a successful submit (message 4) and false once the spin starts
	 * (message 5); while it is false the wheel's start button does nothing.
	 */
	boolean luckyDraw=false;
	/**
	 * Rotation in degrees, stepped from 0 and wrapped to 0 at 360, which also increments turnsNum
	 * (counted from 1). stopAngle is the angle to stop at, derived from the drawn prize.
	 */
	int angle=0;
	int stopAngle;
	int turnsNum=1;
	private final int RING=5;

	/**
	 * Milliseconds between spin ticks. GuessScoreRunnable posts ticks only while spinning is true.
	 */
	int sleepTime;
	boolean spinning=false;
	/**
	 * Submitted to POOL by message 5; it keeps running between spins and ends when onDestroy's
	 * shutdownNow interrupts its sleep.
	 */
	Runnable runnable=new GuessScoreRunnable(this);
	ExecutorService POOL=Executors.newSingleThreadExecutor();
	/**
	 * Created during field initialization on the main thread, so every message is handled on the
	 * UI thread even when it is sent from the spin thread or a Timer thread.
	 */
	Handler handler=new GuessScoreHandler(this);

	TFind find;
	TSingleGuessing guessing;
	/**
	 * Holds -1 until the details load, 0 when the user has no guess yet, and 1 once a guess
	 * exists, either from the load or from message 4; at -1 the commit button does nothing.
	 */
	int userGuessingState=-1;
	/**
	 * Set once from the intent and never updated, so the start and end check uses the time at
	 * which the screen opened; if it is missing it is -1, which falls before any start date and
	 * gives the not-started toast.
	 */
	private long nowTime;
	TDrawPrize prize;
	Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guessscore);
		Intent intent = getIntent();
		// find is read right away by GetGuessing, so the intent must carry it.
		find=(TFind) intent.getSerializableExtra("find");
		nowTime=intent.getLongExtra("nowTime", -1);
		initView();
		// Called after initView because its callbacks lead to handler messages that touch the
		// views looked up there.
		GetGuessing();
	}

	private void initView() {
		title_iv = (ImageView) findViewById(R.id.guessScore_title_iv);
		state_tv = (TextView) findViewById(R.id.guessScore_state_tv);
		time_tv = (TextView) findViewById(R.id.guessScore_time_tv);
		name_tv = (TextView) findViewById(R.id.guessScore_name_tv);
		team1Logo_civ = (CircleImageView) findViewById(R.id.guessScore_team1Logo_civ);
		team2Logo_civ = (CircleImageView) findViewById(R.id.guessScore_team2Logo_civ);
		team1Name_tv = (TextView) findViewById(R.id.guessScore_team1Name_tv);
		team2Name_tv = (TextView) findViewById(R.id.guessScore_team2Name_tv);
		participantsNum_tv = (TextView) findViewById(R.id.guessScore_participantsNum_tv);
		guessScore_vsTv = (VerticalScrollTextView) findViewById(R.id.guessScore_vsTv);
		commit_btn = (Button) findViewById(R.id.guessScore_commit_btn);

		score1_tv = (TextView) findViewById(R.id.guessScore_score1_tv);
		score2_tv = (TextView) findViewById(R.id.guessScore_score2_tv);

		findViewById(R.id.guessScore_add1_btn).setOnClickListener(this);
		findViewById(R.id.guessScore_add2_btn).setOnClickListener(this);
		findViewById(R.id.guessScore_minus1_btn).setOnClickListener(this);
		findViewById(R.id.guessScore_minus2_btn).setOnClickListener(this);
		findViewById(R.id.guessScore_back_iv).setOnClickListener(this);
		commit_btn.setOnClickListener(this);

		parent=findViewById(R.id.guessScore_parent);
		mask=findViewById(R.id.guessScore_mask);
		findViewById(R.id.guessScore_share_iv).setOnClickListener(this);

		dialogBg_rl = (RelativeLayout) findViewById(R.id.guessScore_dialogBg_rl);
		commitDialog_rl = (RelativeLayout) findViewById(R.id.guessScore_commitDialog_rl);
		commitTeamLogo1_civ = (CircleImageView) findViewById(R.id.guessScore_commitTeamLogo1_civ);
		commitTeamLogo2_civ = (CircleImageView) findViewById(R.id.guessScore_commitTeamLogo2_civ);
		commitTeamName1_tv = (TextView) findViewById(R.id.guessScore_commitTeamName1_tv);
		commitTeamName2_tv = (TextView) findViewById(R.id.guessScore_commitTeamName2_tv);
		commitDialogScore_tv = (TextView) findViewById(R.id.guessScore_commitDialogScore_tv);
		findViewById(R.id.guessScore_commitDialogBack_btn).setOnClickListener(this);
		findViewById(R.id.guessScore_commitDialogCommit_btn).setOnClickListener(this);

		panBg_rl = (RelativeLayout) findViewById(R.id.guessScore_panBg_rl);
		findViewById(R.id.guessScore_panClose_iv).setOnClickListener(this);
		zhuanpan_iv = (ImageView) findViewById(R.id.guessScore_zhuanpan_iv);
		panPointer_rl = (RelativeLayout) findViewById(R.id.guessScore_panPointer_rl);
		findViewById(R.id.guessScore_panStart_iv).setOnClickListener(this);
		dialogBg_rl.setOnClickListener(this);

		winningDialog_rl = (RelativeLayout) findViewById(R.id.guessScore_winningDialog_rl);
		loseDialog_rl = (RelativeLayout) findViewById(R.id.guessScore_loseDialog_rl);
		winPrize_iv = (ImageView) findViewById(R.id.guessScore_winPrize_iv);
		winPrizeState_tv = (TextView) findViewById(R.id.guessScore_winPrizeState_tv);
		commit_rl = (RelativeLayout) findViewById(R.id.guessScore_commit_rl);
		findViewById(R.id.guessScore_winOk_btn).setOnClickListener(this);

		// Keeps the title image height at 48% of its width, e.g. a width of 1000 px gives 480. The
		// listener stays registered, so the height is set again only when it changed.
		title_iv.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int width = title_iv.getWidth();
				int height = (int) (width * 0.48);
				LayoutParams params = title_iv.getLayoutParams();
				if (params.height != height) {
				params.height=height;
				title_iv.setLayoutParams(params);
				}
			}
		});
	}

	/**
	 * Loads the guessing and the user's own guess for this find; a user who is not signed in is
	 * sent as an empty USERID.
	 */
	private void GetGuessing() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("FINDID", find.getFindId());
		if(WelcomeActivity.USER==null){
			ajaxParams.put("USERID", "");
		}else{
			ajaxParams.put("USERID", WelcomeActivity.USER.getUserId());
		}

		HttpUtils.http().post(ApiUrls.buildUrl("singleGuessing_getSingleGuessing"), ajaxParams, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ReturnData re = JSON.parseObject(t.toString(),ReturnData.class);
				if(re.getRETURN_CODE()!=null){
					if(re.getRETURN_CODE().equals("0001")){
						JSONObject jsonObject = JSONObject.parseObject(re.getDATA());
						guessing = JSON.parseObject(jsonObject.getString("singleGuessing"), TSingleGuessing.class);
						// Started as soon as guessing is parsed because the participant request
						// needs its id; the two responses can arrive in either order.
						getParticipants();

						String userGuessingJson = jsonObject.getString("userSingleGuessing");
						// An absent or empty userSingleGuessing means the user has not guessed
						// yet, so the commit button will open the confirm dialog.
						if(userGuessingJson==null || userGuessingJson.isEmpty()){
							userGuessingState=0;
							shareTitle="比分竞猜："+guessing.getTeamName()+"VS"+guessing.getToTeamName()+"好多礼品，就等你了！";
							shareContent=find.getTitle()+"，猜对即有机会获得精美足球周边，还有大转盘等你转不停，还不快来参与。";
						}else{
							userGuessing = JSON.parseObject(userGuessingJson, TUserSingleGuessing.class);
							userGuessingState=1;
							shareTitle="我参与了竞猜："+userGuessing.getAnswer()+"。好多礼品，就等你了！";
							shareContent=find.getTitle()+"，猜对即有机会获得精美足球周边，还有大转盘等你转不停，还不快来参与。";
							// Message 2 is queued before message 1, so the button label is set
							// before the match details are filled in.
							handler.sendEmptyMessage(2);
						}
						handler.sendEmptyMessage(1);
					}else{
						mToast=ToastUtils.showToast(mToast, "出现错误,请稍后重试..", GuessScoreActivity.this);
						System.out.println("RETURN_CODE():"+re.getRETURN_CODE());
					}
				}else{
					mToast=ToastUtils.showToast(mToast, "出现错误,请稍后重试..", GuessScoreActivity.this);
					System.out.println("RETURN_CODE() == null");
				}
			}

			@Override
			public void onFailure(Throwable t, int errNo, String strMsg) {
				super.onFailure(t, errNo, strMsg);
				mToast=ToastUtils.showToast(mToast, "网络出现问题,请稍后重试..", GuessScoreActivity.this);
				System.out.println("errorNo:"+errNo);
			}
		});
	}

	/**
	 * Fetches only the first page of guesses; it fills usersNum and one ticker line per guess in
	 * vsTvList, then message 3 shows both.
	 */
	final void getParticipants(){
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("SINGLEGUESSINGID", guessing.getSingleGuessingId());
		ajaxParams.put("PAGENO", "1");

		HttpUtils.http().post(ApiUrls.buildUrl("singleGuessing_getUserSingleGuessings"), ajaxParams, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ReturnData re = JSON.parseObject(t.toString(),ReturnData.class);
				if(re.getRETURN_CODE()!=null){
					if(re.getRETURN_CODE().equals("0001")){
						JSONObject jsonObject = JSON.parseObject(re.getDATA());
						usersNum = jsonObject.getString("usersNum");
						List<TUserSingleGuessing> userGuessings = JSON.parseArray(jsonObject.getString("userSingleGuessings"), TUserSingleGuessing.class);
	
						// With a null or empty list no message is sent, so the participant count
						// and the ticker keep their layout defaults.
						if(userGuessings!=null && !userGuessings.isEmpty()){
							vsTvList=new ArrayList<>();
							for (int i = 0; i < userGuessings.size(); i++) {
								TUserSingleGuessing data = userGuessings.get(i);
								String appName=data.getAppName();
								// Names longer than 18 characters are cut to 15 plus "...", so a
								// 20-character name becomes 18 characters.
								if(appName.length()>18){
									appName=appName.substring(0, 15)+"...";
								}
								vsTvList.add(appName+" ："+data.getAnswer()+"  "+DateFormatUtils.getDateAndTime(data.getRegisterDate())); 
							}
							handler.sendEmptyMessage(3);
						}
					}else{
						System.out.println("RETURN_CODE():"+re.getRETURN_CODE());
					}
				}else{
					System.out.println("RETURN_CODE() == null");
				}
			}

			@Override
			public void onFailure(Throwable t, int errNo, String strMsg) {
				super.onFailure(t, errNo, strMsg);
				System.out.println("errorNo:"+errNo);
			}
		});
	}

	/**
	 * Reachable only from the confirm dialog, which opens only for a signed-in user within the
	 * activity window, so USER is set here.
	 */
	private void guess() {
		AjaxParams params = new AjaxParams();
		params.put("FINDID", find.getFindId());
		params.put("SINGLEGUESSINGID", guessing.getSingleGuessingId());
		params.put("USERID", WelcomeActivity.USER.getUserId());
		params.put("ANSWER", answer);
		params.put("APPNAME", WelcomeActivity.USER.getName());

		HttpUtils.http().post(ApiUrls.buildUrl("singleGuessing_setUserSingleGuessing"), params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ReturnData re = JSON.parseObject(t.toString(),ReturnData.class);
				// Dismissed before the return code is checked, so the loading dialog closes on
				// every reply, including errors.
				dialog.dismiss();
				if(re.getRETURN_CODE()!=null){
					// Only 0001 leads to message 4 and the wheel; 0036 has its own toast, and any
					// other code gets the general failure toast.
					switch (re.getRETURN_CODE()) {
					case "0001":
						handler.sendEmptyMessage(4);
						break;
					case "0036":
						mToast=ToastUtils.showToast(mToast, "奖品出错", GuessScoreActivity.this);
						break;
					default:
						mToast=ToastUtils.showToast(mToast, "提交失败,请稍后重试..", GuessScoreActivity.this);
						System.out.println("RETURN_CODE():"+re.getRETURN_CODE());
						break;
					}
				}else{
					mToast=ToastUtils.showToast(mToast, "提交失败,请稍后重试..", GuessScoreActivity.this);
					System.out.println("RETURN_CODE() == null");
				}
			}

			@Override
			public void onFailure(Throwable t, int errNo, String strMsg) {
				super.onFailure(t, errNo, strMsg);
				dialog.dismiss();
				mToast=ToastUtils.showToast(mToast, "网络出现问题,请稍后重试..", GuessScoreActivity.this);
				System.out.println("errorNo:"+errNo);
			}
		});
	}

	/**
	 * Requests a draw for this guessing. On success, sets prize and stopAngle and then starts the
	 * spin.
	 */
	private void LuckyDraw() {
		AjaxParams params = new AjaxParams();
		params.put("USERID", WelcomeActivity.USER.getUserId());
		params.put("NUMBER", guessing.getSingleGuessingId());
		params.put("TYPE", "0");
		params.put("FINDID", find.getFindId());

		HttpUtils.http().post(ApiUrls.buildUrl("drawPrize_luckDraw"), params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ReturnData re = JSON.parseObject(t.toString(),ReturnData.class);
				dialog.dismiss();
				if(re.getRETURN_CODE()!=null){
					if(re.getRETURN_CODE().equals("0001")){
						prize = JSON.parseObject(re.getDATA(), TDrawPrize.class);
						System.out.println(re.getDATA());
						// eight 45-degree sectors; stop in the middle of the prize's sector
						stopAngle=360-((prize.getSort()-1)*45+22);
						// The handler then spins the wheel until turn 5 reaches this angle; for
						// example, sort 3 gives 360 - (90 + 22) = 248.
						handler.sendEmptyMessage(5);
					}else{
						mToast=ToastUtils.showToast(mToast, "抽奖失败,请稍后重试..", GuessScoreActivity.this);
						System.out.println("RETURN_CODE():"+re.getRETURN_CODE());
					}
				}else{
					mToast=ToastUtils.showToast(mToast, "抽奖失败,请稍后重试..", GuessScoreActivity.this);
					System.out.println("RETURN_CODE() == null");
				}
			}

			@Override
			public void onFailure(Throwable t, int errNo, String strMsg) {
				super.onFailure(t, errNo, strMsg);
				dialog.dismiss();
				mToast=ToastUtils.showToast(mToast, "网络出现问题,请稍后重试..", GuessScoreActivity.this);
				System.out.println("errorNo:"+errNo);
			}
		});
	}

	/**
	 * Built on the first share tap and reused afterwards; the focus, outside-touch and background
	 * settings let a tap outside close it, and closing it also hides the mask.
	 */
	private void ShowPopupWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.share_popupwindow,null);
		popupWindow=new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mask.setVisibility(View.GONE);
			}
		});
		
		view.findViewById(R.id.sharePopup_cancel_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// The plain share targets send shareTitle, shareContent, an image URL built from
		// guessing's image address and a page link ending in the guessing id.
		view.findViewById(R.id.sharePopup_weixin_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtils.shareToWechatPlain(GuessScoreActivity.this,shareTitle, shareContent,
						ApiUrls.buildUrl("getImage")+guessing.getImgAddress(),
						ApiUrls.buildUrl("jsp_singleGuessing")+guessing.getSingleGuessingId());
			}
		});
		view.findViewById(R.id.sharePopup_pengyouquan_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtils.shareToWechatMomentsPlain(GuessScoreActivity.this,shareTitle, shareContent,
						ApiUrls.buildUrl("getImage")+guessing.getImgAddress(),
						ApiUrls.buildUrl("jsp_singleGuessing")+guessing.getSingleGuessingId());
			}
		});
		// This target takes a single text made of shareContent with the page link appended, plus
		// the image URL, and no title.
		view.findViewById(R.id.sharePopup_weibo_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtils.shareToWeibo(GuessScoreActivity.this,shareContent+ApiUrls.buildUrl("jsp_singleGuessing")+guessing.getSingleGuessingId(),
						ApiUrls.buildUrl("getImage")+guessing.getImgAddress());

			}
		});
		view.findViewById(R.id.sharePopup_qq_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtils.shareToQqPlain(GuessScoreActivity.this,shareTitle, shareContent,
						ApiUrls.buildUrl("getImage")+guessing.getImgAddress(),
						ApiUrls.buildUrl("jsp_singleGuessing")+guessing.getSingleGuessingId());
			}
		});
		view.findViewById(R.id.sharePopup_kongjian_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtils.shareToQzonePlain(GuessScoreActivity.this,shareTitle, shareContent,
						ApiUrls.buildUrl("getImage")+guessing.getImgAddress(),
						ApiUrls.buildUrl("jsp_singleGuessing")+guessing.getSingleGuessingId());
			}
		});
	}

	/**
	 * Hides the lose dialog after 2 s via message 7. Each call starts a new Timer thread, which ends
	 * after its task.
	 */
	final void closeLoseDialog(){
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(7);
				timer.cancel();// 任务执行完即结束计时线程
			}
		}, 2000);
	}

	/**
	 * Hides the already-guessed tip after 2 s through message 8; the commit handler shows the tip
	 * only while it is hidden, so repeated taps do not start overlapping timers.
	 */
	private void closeTipsDialog() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(8);
				timer.cancel();// 任务执行完即结束计时线程
			}
		}, 2000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guessScore_add1_btn:
			if(score1<99){
				score1++;
				score1_tv.setText(score1+"");
			}
			break;
		case R.id.guessScore_minus1_btn:
			if(score1>0){
				score1--;
				score1_tv.setText(score1+"");
			}
			break;
		case R.id.guessScore_add2_btn:
			if(score2<99){
				score2++;
				score2_tv.setText(score2+"");
			}
			break;
		case R.id.guessScore_minus2_btn:
			if(score2>0){
				score2--;
				score2_tv.setText(score2+"");
			}
			break;
		case R.id.guessScore_back_iv:
			finish();
			break;
		case R.id.guessScore_share_iv:
			// Sharing needs guessing for its links and image, so taps before the details load are
			// ignored.
			if(guessing!=null){
				if(popupWindow==null){
					ShowPopupWindow();
				}else{
					popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
				}
				mask.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.guessScore_commit_btn:
			if(WelcomeActivity.USER==null){
				mToast=ToastUtils.showToast(mToast, "请返回登录", this);
			}else{
				if(guessing!=null){					
					// The guess is accepted only within the find's start and end dates, both ends
					// inclusive, checked against nowTime.
					if(nowTime<find.getStartDate().getTime()){
						mToast=ToastUtils.showToast(mToast, "活动未开始,请耐心等待", this);
					}else if(nowTime>find.getEndDate().getTime()){
						mToast=ToastUtils.showToast(mToast, "活动已结束", this);
					}else{
						// Once the window check passes, state 0 opens the confirm dialog, state 1
						// shows the tip that a guess already exists, and -1 (details not loaded)
						// does nothing.
						if(userGuessingState==0){
							if(initDialog==true){
								DownloadPicUtils.getLeagueLogo(guessing.getLogoAddress(), commitTeamLogo1_civ);
								DownloadPicUtils.getLeagueLogo(guessing.getToLogoAddress(), commitTeamLogo2_civ);
								commitTeamName1_tv.setText(guessing.getTeamName());
								commitTeamName2_tv.setText(guessing.getToTeamName());
								initDialog=false;
							}
							commitDialogScore_tv.setText(score1+" : "+score2);
							commitDialog_rl.setVisibility(View.VISIBLE);
							dialogBg_rl.setVisibility(View.VISIBLE);
						}else if(userGuessingState==1){
							if(commit_rl.getVisibility()==View.GONE){
								commit_rl.setVisibility(View.VISIBLE);
								closeTipsDialog();
							}
						}
					}
				}
			}
			break;
		case R.id.guessScore_commitDialogBack_btn:
			commitDialog_rl.setVisibility(View.GONE);
			dialogBg_rl.setVisibility(View.GONE);
			break;
		case R.id.guessScore_commitDialogCommit_btn:
			// A new loading dialog for each submit; guess() dismisses it in both its success and
			// failure callbacks.
			dialog = new LoadingDialog(GuessScoreActivity.this);
			answer=guessing.getTeamName()+score1+":"+score2+guessing.getToTeamName();
			guess();
			break;
		case R.id.guessScore_panClose_iv:
			panBg_rl.setVisibility(View.GONE);
			dialogBg_rl.setVisibility(View.GONE);
			break;
		case R.id.guessScore_panStart_iv:
			// Ignored unless a submit has just succeeded and no spin has started since then.
			if(luckyDraw){
				dialog = new LoadingDialog(GuessScoreActivity.this);
				LuckyDraw();
			}
			break;
		case R.id.guessScore_winOk_btn:
			winningDialog_rl.setVisibility(View.GONE);
			loseDialog_rl.setVisibility(View.GONE);
			dialogBg_rl.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the shared dialog background is showing, back closes every overlay at once instead
		// of leaving the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(dialogBg_rl.getVisibility()==View.VISIBLE){
				commitDialog_rl.setVisibility(View.GONE);
				panBg_rl.setVisibility(View.GONE);
				winningDialog_rl.setVisibility(View.GONE);
				loseDialog_rl.setVisibility(View.GONE);
				dialogBg_rl.setVisibility(View.GONE);
			}else{
				finish();
			}
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("单次竞猜");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("单次竞猜");
		MobclickAgent.onPause(this);
	}

	/**
	 * Clearing spinning stops further ticks, and shutdownNow interrupts the runnable's sleep so
	 * its loop returns.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		spinning=false;
		POOL.shutdownNow();
	}


	/**
	 * Raw count text from the participant response; messages 3 and 4 treat null or empty as zero.
	 */
	String usersNum;
	List<String> vsTvList;
}
