/*
 * Shows the cards passed in numbered extras as a row of image views, each showing the card back
 * unless the card is already turned over, then states how many were received. The OK button brings
 * the card library to the front; both buttons close the dialog, and touches outside it are
 * ignored.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.bean.TUserCard;
import com.app.skzq.util.DownloadPicUtils;

/**
 * 抽中（签到获得）球星卡对话框：显示extra "card0"、"card1"…中的卡牌，
 * 未翻开的卡显示卡背，到卡牌库翻牌
 */
public class DialogLuckDrawCardActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_luckdrawcard);
		//点击窗口之外无法取消
		setFinishOnTouchOutside(false);

		LinearLayout cards_linear = (LinearLayout) findViewById(R.id.dialogLuckDrawCard_cards_linear);
		float density = getResources().getDisplayMetrics().density;
		int count = 0;
		TUserCard card;
		// Reads card0, card1, … until the first missing index, so a gap ends the list and count
		// equals the number of cards shown; with no cards count stays 0.
		while ((card = (TUserCard) getIntent().getSerializableExtra("card" + count)) != null) {
			ImageView card_image = new ImageView(this);
			card_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			card_image.setImageResource(R.drawable.card_back);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) (80 * density), (int) (112 * density));
			params.leftMargin = params.rightMargin = (int) (4 * density);
			cards_linear.addView(card_image, params);
			// 与卡牌库一致：已翻开的卡才显示卡面
			if (card.getState() == 1) {
				DownloadPicUtils.getCardPic(card.getImgAddress(), card_image);
			}
			count++;
		}
		((TextView) findViewById(R.id.dialogLuckDrawCard_msg_text)).setText("恭喜您获得 " + count + " 张球星卡!");

		findViewById(R.id.dialogLuckDrawCard_ok_btn).setOnClickListener(this);
		findViewById(R.id.dialogLuckDrawCard_cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialogLuckDrawCard_ok_btn) {
			Intent intent = new Intent(this, CardLibraryActivity.class);
			// REORDER_TO_FRONT brings an existing card library instance forward instead of
			// stacking a new one on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
		finish();
	}
}
