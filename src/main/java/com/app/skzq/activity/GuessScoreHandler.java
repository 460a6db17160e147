/*
 * Applies the activity's results to its views on the main thread, with one case per message number
 * sent by the activity, its two timers and GuessScoreRunnable. Messages 1 to 3 show the loaded
 * guessing, the user's earlier guess and the participants. Message 4 records a new submit and
 * opens the wheel. Message 5 starts the spin, and each message 6 advances it by one tick until it
 * stops at stopAngle. Messages 7 and 8 close overlays when their 2 s timers fire. It reads and
 * writes the activity's fields directly, so those fields are shared with the network callbacks and
 * the spin thread.
 */
package com.app.skzq.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.app.skzq.R;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;

class GuessScoreHandler extends Handler{

	private final GuessScoreActivity activity;

	GuessScoreHandler(GuessScoreActivity activity) {
		super();
		this.activity=activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:						//单次竟猜详情(显示)
			DownloadPicUtils.getGuessScoreTitle(activity.guessing.getImgAddress(), activity.title_iv);
			DownloadPicUtils.getLeagueLogo(activity.guessing.getLogoAddress(), activity.team1Logo_civ);
			DownloadPicUtils.getLeagueLogo(activity.guessing.getToLogoAddress(), activity.team2Logo_civ);
			activity.state_tv.setText(activity.guessing.getSummary());
			activity.time_tv.setText(DateFormatUtils.getDateAndTime(activity.guessing.getMatchDate()));
			activity.name_tv.setText(activity.guessing.getTitle());
			activity.team1Name_tv.setText(activity.guessing.getTeamName());
			activity.team2Name_tv.setText(activity.guessing.getToTeamName());
			break;
		case 2:						//用户赛竞详情
			activity.commit_btn.setBackgroundResource(R.drawable.guessscore_commit_btn_no);
			// States 0 to 4 each get their own label; any other state leaves the button text
			// unchanged but still applies the disabled background.
			switch (activity.userGuessing.getState()) {
			case 0:
				activity.commit_btn.setText("您预测的结果是 "+activity.userGuessing.getAnswer());
				break;
			case 1:
				activity.commit_btn.setText("预测结果正确");
				break;
			case 2:
				activity.commit_btn.setText(activity.userGuessing.getAnswer()+" 答案错误");
				break;
			case 3:
				activity.commit_btn.setText("预测结果正确,信息已提交");
				break;
			case 4:
				activity.commit_btn.setText("奖品已发放");
				break;

			default:
				break;
			}
			break;
		case 3:					//参与人数(切换)
			if(activity.usersNum!=null && !activity.usersNum.isEmpty()){
				activity.participantsNum_tv.setText(activity.usersNum);
			}else{
				activity.participantsNum_tv.setText("0");
			}
			activity.guessScore_vsTv.setList(activity.vsTvList);
			activity.guessScore_vsTv.updateUI();
			break;
		case 4:						//提交竞猜
			// Setting state 1 makes a later commit tap show the already-guessed tip instead of the
			// dialog.
			activity.userGuessingState=1;
			activity.shareContent="我猜 "+activity.answer+",猜完还能抽大奖,快快来预测";
			activity.commit_btn.setBackgroundResource(R.drawable.guessscore_commit_btn_no);
			activity.commit_btn.setText("您预测的结果是 "+activity.guessing.getTeamName()+activity.score1+":"+
					activity.score2+activity.guessing.getToTeamName());
			// Adds the user's own new guess to the loaded count without reloading (none loaded counts
			// as 0, as in message 3).
			activity.participantsNum_tv.setText((activity.usersNum==null || activity.usersNum.isEmpty() ? 1 : Integer.parseInt(activity.usersNum)+1)+"");
			DownloadPicUtils.getGuessScorePan(activity.guessing.getPrizeAddress(), activity.zhuanpan_iv);

			activity.commitDialog_rl.setVisibility(View.GONE);
			activity.panBg_rl.setVisibility(View.VISIBLE);
			activity.luckyDraw=true;
			break;
		case 5:						//抽奖 
			activity.spinning=true;
			// The first tick waits 80 ms; during turn 1 each tick shortens the wait by 2 until it
			// reaches 12, which takes 34 of that turn's 120 three-degree ticks.
			activity.sleepTime=80;
			activity.POOL.execute(activity.runnable);
			Animation scale = AnimationUtils.loadAnimation(activity, R.anim.guessscore_zhuanpan);
			activity.panPointer_rl.startAnimation(scale);
			activity.luckyDraw=false;
			break; 
		case 6:
			// Turns 1 to 4 each take 120 ticks of 3 degrees, and turn 5 moves 1 degree per tick at
			// 17 ms, so it stops after stopAngle ticks, between 23 and 338 for sorts 1 to 8.
			if(activity.turnsNum==1){						//第一圈逐渐加速
				activity.angle+=3;
				if(activity.sleepTime>12){
					activity.sleepTime-=2;
				}
			}else if(activity.turnsNum>1 && activity.turnsNum<4){
				activity.angle+=3;							//第转2到3圈匀速
			}else if(activity.turnsNum>3 && activity.turnsNum<5){
				activity.angle+=3;							//第四圈逐渐减速
				if(activity.sleepTime<30){
					activity.sleepTime+=1;
				}
			}else if(activity.turnsNum==5){				//最后一圈慢速
				activity.angle+=1;
			}else if(activity.turnsNum>5){				//停止
				activity.spinning=false;
			}
			if(activity.spinning){								//转动
				activity.zhuanpan_iv.setRotation(activity.angle);
			}
			// Checked before the wrap below. For sorts 1 to 8, stopAngle falls between 23 and 338,
			// which the 1-degree steps of turn 5 always reach.
			if(activity.turnsNum==5 && activity.angle==activity.stopAngle){
				activity.spinning=false;
				// A prize whose name contains the "thank you" text counts as a loss, and the loss
				// dialog closes itself through the timer and message 7; any other prize hides the
				// wheel and shows the win dialog until its OK button is tapped.
				if(activity.prize.getPrizeName().contains("谢谢")){
					activity.loseDialog_rl.setVisibility(View.VISIBLE);
					activity.closeLoseDialog();
				}else{
					DownloadPicUtils.getPrizePic(activity.prize.getImgAddress(), activity.winPrize_iv);
					activity.winPrizeState_tv.setText("恭喜您抽中了:"+activity.prize.getPrizeName()+",请确认已在个人中心完善手机号码,客服人员将与您联系.");
					activity.panBg_rl.setVisibility(View.GONE);
					activity.winningDialog_rl.setVisibility(View.VISIBLE);
				}
			}
			// Both step sizes divide 360 exactly, so the angle lands on 360 and the wrap always
			// happens.
			if(activity.angle==360){		//一圈
				activity.angle=0;
				activity.turnsNum++;
				if(activity.turnsNum==5){
					activity.sleepTime=17;
				}
			}
			break;
		case 7:						//谢谢参与 
			activity.panBg_rl.setVisibility(View.GONE);
			activity.loseDialog_rl.setVisibility(View.GONE);
			activity.dialogBg_rl.setVisibility(View.GONE);
			break;
		case 8:						//已竞猜提示
			activity.commit_rl.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

}
