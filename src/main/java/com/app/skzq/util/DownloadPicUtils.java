/*
 * Loads pictures into ImageViews through Universal Image Loader's singleton, using a prebuilt
 * option set for each kind of picture. Most methods append the caller's string to
 * ApiUrls.buildUrl("getImage") and pass the result to displayImage, which loads asynchronously.
 * Every option set caches in memory and on disk, honours EXIF orientation and decodes as RGB_565,
 * two bytes per pixel. The sets differ only in the drawable shown while loading, for an empty URI
 * and on failure, and noDefaultOptions sets none. Avatar URLs get a suffix that is fixed for each
 * launch, while card detail and exchange URLs get a fresh suffix on every call.
 */
package com.app.skzq.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.app.skzq.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DownloadPicUtils {

	/**
	 * Captured once when the class loads. getUserHeadPortrait appends it, so an avatar URL stays
	 * the same for the rest of the process and reuses cached copies, but changes after the next
	 * launch, so a changed avatar is fetched again.
	 */
	public static long START = System.currentTimeMillis();

	// 没有默认图片
	private static DisplayImageOptions noDefaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).considerExifParams(true).cacheOnDisc(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	// 广告显示
	private static DisplayImageOptions adOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.image_default) 
			.showImageForEmptyUri(R.drawable.image_default) 
			.showImageOnFail(R.drawable.image_default) 
			.cacheInMemory(true)
			.considerExifParams(true).cacheOnDisc(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
			.build(); 

	// 球队标志
	private static DisplayImageOptions teamLogoOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading_team_logo) 
			.showImageForEmptyUri(R.drawable.loading_team_logo) 
			.showImageOnFail(R.drawable.loading_team_logo) 
			.cacheInMemory(true)
			.considerExifParams(true).cacheOnDisc(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	// 联赛标志
	private static DisplayImageOptions leagueLogoOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading_leaguematch_logo) 
			.showImageForEmptyUri(R.drawable.loading_leaguematch_logo) 
			.showImageOnFail(R.drawable.loading_leaguematch_logo) 
			.cacheInMemory(true)
			.considerExifParams(true).cacheOnDisc(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	// 用户头像
	private static DisplayImageOptions userHeadPortraitOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.personal_information_headportrait) 
			.showImageForEmptyUri(R.drawable.personal_information_headportrait) 
			.showImageOnFail(R.drawable.personal_information_headportrait) 
			.cacheInMemory(true)
			.considerExifParams(true).cacheOnDisc(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	// 特殊图片
	private static DisplayImageOptions specialPicOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading_post) 
			.showImageForEmptyUri(R.drawable.loading_post) 
			.showImageOnFail(R.drawable.loading_post) 
			.cacheInMemory(true)
			.considerExifParams(true).cacheOnDisc(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	// 发现背景
	private static DisplayImageOptions foundBackgroundOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.image_default) 
			.showImageForEmptyUri(R.drawable.image_default) 
			.showImageOnFail(R.drawable.image_default) 
			.cacheInMemory(true)
			.considerExifParams(true).cacheOnDisc(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	// 中奖
	private static DisplayImageOptions prizePicOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.load_prize)
			.showImageForEmptyUri(R.drawable.load_prize)
			.showImageOnFail(R.drawable.load_prize).cacheInMemory(true)
			.considerExifParams(true).cacheOnDisc(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	// 卡片
	private static DisplayImageOptions cardPicOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.card_back) 
			.showImageForEmptyUri(R.drawable.card_back) 
			.showImageOnFail(R.drawable.card_back) 
			.cacheInMemory(true)
			.considerExifParams(true).cacheOnDisc(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	// 兑换
	private static DisplayImageOptions exchangePicOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.load_prizeexchange)
			.showImageForEmptyUri(R.drawable.load_prizeexchange)
			.showImageOnFail(R.drawable.load_prizeexchange).cacheInMemory(true)
			.considerExifParams(true).cacheOnDisc(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	// 竞猜
	private static DisplayImageOptions guessPicOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.guess_title_loading)
			.showImageForEmptyUri(R.drawable.guess_title_loading)
			.showImageOnFail(R.drawable.guess_title_loading)
			.cacheInMemory(true).considerExifParams(true).cacheOnDisc(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	// 竞猜比分
	private static DisplayImageOptions guessScoreOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.bg_guessscore_ad)
			.showImageForEmptyUri(R.drawable.bg_guessscore_ad)
			.showImageOnFail(R.drawable.bg_guessscore_ad).cacheInMemory(true)
			.considerExifParams(true).cacheOnDisc(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	// 下载图片
	public static void downloadImage(String url, ImageView iv) {
		// Uses the downloadImage endpoint rather than getImage. The caller's string is appended
		// with no separator, so it must carry its own query or path prefix.
		String download = ApiUrls.buildUrl("downloadImage");
		download += url;
		// noDefaultOptions sets no placeholder or failure drawable. The null listener means the
		// caller is not told when loading finishes or fails.
		ImageLoader.getInstance().displayImage(download, iv, noDefaultOptions,
				null);
	}

	// 获取球队logo
	public static void getTeamLogo(String url, ImageView iv) {
		// The loading, empty-URI and failure states all show the same team-logo drawable.
		String getImage = ApiUrls.buildUrl("getImage");
		getImage += url;
		ImageLoader.getInstance().displayImage(getImage, iv, teamLogoOptions,
				null);
	}

	// 获取联赛logo
	public static void getLeagueLogo(String url, ImageView iv) {
		String getImage = ApiUrls.buildUrl("getImage");
		getImage += url;
		ImageLoader.getInstance().displayImage(getImage, iv, leagueLogoOptions,
				null);
	}

	// 获取用户头像
	public static void getUserHeadPortrait(String url, ImageView iv) {
		String getImage = ApiUrls.buildUrl("getImage");
		getImage += url;
		// The "&" assumes url already holds a query string: with START at 12345, "?id=7" becomes
		// "?id=7&12345". The suffix changes only once per launch.
		getImage += "&" + START;// 附加启动时间
		ImageLoader.getInstance().displayImage(getImage, iv,
				userHeadPortraitOptions, null);
	}

	// 获取第三方平台头像
	public static void getThirdPartyHeadPortrait(String url, ImageView iv) {
		// The url is used unchanged as the full address, with no endpoint prefix and no START
		// suffix. Only the avatar placeholders are shared with the other avatar loaders.
		ImageLoader.getInstance().displayImage(url, iv, userHeadPortraitOptions,
				null);
	}

	// 获取用户的头像，无start
	public static void getUserHeadByImgAddress(String url, ImageView iv) {
		// This is the same URL as getUserHeadPortrait but without the START suffix. It therefore
		// maps to a different cache entry and can keep showing a copy cached in an earlier launch.
		String getImage = ApiUrls.buildUrl("getImage");
		getImage += url;
		ImageLoader.getInstance().displayImage(getImage, iv,
				userHeadPortraitOptions, null);
	}

	// 获取特殊图片
	public static void getSpecialPic(String url, ImageView iv) {
		// specialPicOptions shows loading_post while loading, for an empty URI and on failure.
		String getImage = ApiUrls.buildUrl("getImage");
		getImage += url;
		ImageLoader.getInstance().displayImage(getImage, iv, specialPicOptions,
				null);
	}

	// 发现背景
	public static void getFoundBackground(String url, ImageView iv) {
		// foundBackgroundOptions falls back to image_default, the same drawable adOptions uses, so
		// background and ad slots look alike until they load.
		String getImage = ApiUrls.buildUrl("getImage");
		getImage += url;
		ImageLoader.getInstance().displayImage(getImage, iv,
				foundBackgroundOptions, null);
	}

	// 中奖
	public static void getPrizePic(String url, ImageView iv) {
		String getImage = ApiUrls.buildUrl("getImage");
		getImage += url;
		ImageLoader.getInstance().displayImage(getImage, iv, prizePicOptions,
				null);
	}

	// 卡片
	public static void getCardPic(String url, ImageView iv) {
		String getImage = ApiUrls.buildUrl("getImage");
		getImage += url;
		ImageLoader.getInstance().displayImage(getImage, iv, cardPicOptions,
				null);
	}

	// 卡片详情
	public static void getCardPicDetail(String url, ImageView iv) {
		String getImage = ApiUrls.buildUrl("getImage");
		getImage += url;
		// The system time is read on every call, so each call produces a URL never seen before.
		// The memory and disk caches can never serve it, and the image is downloaded each time,
		// unlike with the once-per-launch START suffix.
		getImage += "&" + System.currentTimeMillis();// 附加当前时间
		ImageLoader.getInstance().displayImage(getImage, iv, cardPicOptions,
				null);
	}

	// 兑换
	public static void getExchangePic(String url, ImageView iv) {
		String getImage = ApiUrls.buildUrl("getImage");
		getImage += url;
		// Uses the same per-call time suffix as getCardPicDetail, so exchange images are fetched
		// again on every display.
		getImage += "&" + System.currentTimeMillis();// 附加当前时间
		ImageLoader.getInstance().displayImage(getImage, iv,
				exchangePicOptions, null);
	}

	// 竞猜
	public static void getGuessPic(String url, ImageView iv) {
		String getImage = ApiUrls.buildUrl("getImage");
		getImage += url;
		ImageLoader.getInstance().displayImage(getImage, iv, guessPicOptions,
				null);
	}

	// 竞猜比分标题
	public static void getGuessScoreTitle(String url, ImageView iv) {
		String getImage = ApiUrls.buildUrl("getImage");
		getImage += url;
		ImageLoader.getInstance().displayImage(getImage, iv, guessScoreOptions,
				null);
	}

	// 竞猜比分盘口
	public static void getGuessScorePan(String url, ImageView iv) {
		String getImage = ApiUrls.buildUrl("getImage");
		getImage += url;
		// Uses noDefaultOptions, so unlike getGuessScoreTitle, no placeholder appears while
		// loading or on failure.
		ImageLoader.getInstance().displayImage(getImage, iv, noDefaultOptions,
				null);
	}

	// 广告图片
	public static void getAdImg(String url, ImageView iv) {
		String getImage = ApiUrls.buildUrl("getImage");
		getImage += url;
		ImageLoader.getInstance().displayImage(getImage, iv, adOptions, null);
	}

	// 图片链接IMGADDRESS参数
	public static void getImageParam(String url, ImageView imageView) {
		String getImage = ApiUrls.buildUrl("getImage");
		// Unlike the other getImage helpers, this one adds the query key itself, so callers pass a
		// bare address: "a.png" becomes the getImage base plus "?IMGADDRESS=a.png".
		getImage += "?IMGADDRESS=";
		getImage += url;
		ImageLoader.getInstance().displayImage(getImage, imageView,
				noDefaultOptions, null);
	}

	// 图片链接无参数
	public static void getImageStatic(String url, ImageView imageView) {
		String getImage = ApiUrls.buildUrl("getImage");
		// Uses the path form of the same endpoint: "a.png" becomes the getImage base plus
		// "/a.png".
		getImage += "/";
		getImage += url;
		ImageLoader.getInstance().displayImage(getImage, imageView,
				noDefaultOptions, null);
	}

}
