/*
 * Turns a short API key into the full request URL the client calls, and lets a system property
 * redirect every URL to another server. buildUrl starts from a default base URL and then, by key,
 * either replaces it with a separate image-server URL or appends a path to it. Every base URL
 * passes through host, so setting skzq.server changes the scheme and host of all results while
 * keeping their paths. Keys are plain strings checked by exact match, and a key with no case gets
 * the bare base URL back.
 */
package com.app.skzq.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求的URL
 */
public class ApiUrls {
	
	/**
	 * Resolves the key in one lookup with no caching, so host re-reads the system property on each
	 * call and a change to skzq.server shows up on the next call. Passing null throws
	 * NullPointerException, because a Java switch on a null String does.
	 */
	public static String buildUrl(String api) {
		// The default base ends with a slash, which is why every appended path below starts
		// without one; if api matches no case, this base alone is returned.
		String url = host("http://www.api-host.example/SKZQ/");

		switch (api) {
		// The three image keys assign a whole new URL instead of appending, so they ignore the
		// default base and each one goes through host separately.
		case "downloadImage":
			url = host("http://203.0.113.10:6004/SKZQ/download/");
			break;
		case "uploadImage":
			url = host("http://203.0.113.10:6004/SKZQ/upload");
			break;
		case "getImage":
			// Ends in an open query parameter, so the caller must append the image address value;
			// downloadImage likewise ends in a slash and expects a trailing path segment.
			url = host("http://203.0.113.10:6004/SKZQ/getImage?IMGADDRESS=");
			break;
		// From here on each case appends a relative path to the default base, so with no
		// skzq.server set, user_login yields the default base followed by user/login.
		case "user_login"://用户登录
			url += "user/login";
			break;
		case "user_thirdPartyLogin"://第三方登录
			url += "user/thirdPartyLogin";
			break;
		case "user_thirdPartyLoginWithChannel"://第三方登录
			url += "user/thirdPartyLoginWithChannel";
			break;
		case "user_register"://用户注册
			url += "user/register";
			break;
		case "user_registerWithChannel"://用户注册
			url += "user/registerWithChannel";
			break;
		case "user_getCode"://获取验证码
			url += "user/getCode";
			break;
		case "user_bindTel"://绑定手机号
			url += "user/bindTel";
			break;
		case "post_getPost"://帖子详情获取的新方法
			url += "post/getPost";
			break;
		case "post_getPostWithHtml"://帖子详情获取的新方法
			// Ends in "?POSTID=", so the caller appends the post id directly and the result is a
			// GET URL rather than a bare endpoint.
			url += "post/getPostWithHtml?POSTID=";
			break;
		case "post_postPublishForCircle"://发帖子
			url += "post/postPublishForCircle";
			break;
		case "deletePostByUserId"://删除自己发布的帖子
			url += "post/deletePostByUserId";
			break;
		case "getPostsByUserId"://获取自己发布的帖子
			url += "post/getPostsByUserId";
			break;
		case "post_getPostsForInformationById"://根据资讯id获取新闻
			url += "post/getPostsForInformationById";
			break;
		case "post_getPostsByCircle"://获取圈分类，赛况贴
			url += "post/getPostsByCircle";
			break;
		case "post_getAllGoodPostsByCircle"://获取圈分类新贴
			url += "post/getAllGoodPostsByCircle";
			break;
		case "post_getGoodPostsByCircle"://获取圈分类加精贴
			url += "post/getGoodPostsByCircle";
			break;
		case "post_getSubscribes"://获取订阅贴分类
			url += "post/getSubscribes";
			break;
		case "post_getSpecialPosts"://获取专题贴分类
			url += "post/getSpecialPosts";
			break;
		case "post_getRecommendPosts"://获取推荐贴分类
			url += "post/getRecommendPosts";
			break;
		case "post_getNews"://获取资讯贴分类
			url += "post/getNews";
			break;
		case "post_checkUserPostFollow"://关注——取消关注
			url += "post/checkUserPostFollow";
			break;
		case "post_getPostsLeagueTeam"://获取联赛球队的帖子
			url += "post/getPostsLeagueTeam";
			break;
		case "post_setFollowNum"://帖子详情分享
			url += "post/setFollowNum";
			break;
		case "reply_publish"://发布回复
			url += "reply/publish";
			break;
		case "reply_getLZWithDescWithAscs"://获取有楼主的评论列表
			url += "reply/getLZWithDescWithAscs";
			break;
		case "reply_getReplys"://获取正常模式的评论列表
			url += "reply/getReplys";
			break;
		case "find_getFinds":
			url += "find/getFinds";
			break;
		case "talk_publish"://发布说说
			url += "talk/publish";
			break;
		case "talk_getTalks"://获取说说列表                  
			url += "talk/getTalks";
			break;
		case "user_getIntegral"://获取用户的积分
			url += "user/getIntegral";
			break;
		case "user_setTeam"://设置用户的喜欢主队
			url += "user/setTeam";
			break;
		case "user_setKeyword"://设置关键词
			url += "user/setKeyword";
			break;
		case "user_getAllNavigation"://获取所有的导航
			url += "user/getAllNavigation";
			break;
		case "user_getAllKeyword"://获取所有的关键词
			url += "user/getAllKeyword";
			break;
		case "user_setNavigation"://设置用户的导航
			url += "user/setNavigation";
			break;
		case "user_getAppVersion"://获取版本信息
			url += "user/getAppVersion";
			break;
		case "user_replenish"://修改绑定手机为不绑定状态，可重新绑定
			url += "user/replenish";
			break;
		case "user_updatePassword"://自己修改密码
			url += "user/updatePassword";
			break;
		case "updatePassWordGetCode"://修改密码
			url += "user/updatePassWordGetCode";
			break;
		case "match_getTeamIntegrals"://获取球队之间积分信息
			url += "match/getTeamIntegrals";
			break;
		case "match_getMatchsByDate"://获取之前的赛事
			url += "match/getMatchsByDate";
			break;
		case "match_getMembers"://获取球员信息
			url += "match/getMembers";
			break;
		case "match_getPersonalDatas"://获取个人数据
			url += "match/getPersonalDatas";
			break;
		case "match_getEasyMatchs"://获取简单赛事信息
			url += "match/getEasyMatchs";
			break;
		case "match_getMatchsByPageNum"://加载更多赛事
			url += "match/getMatchsByPageNum";
			break;
		case "match_getAllLeagues"://获取联赛列表
			url += "match/getAllLeagues";
			break;
		case "match_getMatchWithSign"://查看赛事情况
			url += "match/getMatchWithSign";
			break;
		case "match_getMatchById"://根据赛事id查看赛事情况
			url += "match/getMatchById";
			break;
		case "team_getTeamsByLeague"://获取联赛内的球队
			url += "team/getTeamsByLeague";
			break;
		case "card_getCardWithHtml"://查看自己或对方卡
			url += "card/getCardWithHtml";
			break;
		case "team_getTeam"://获取喜欢所有主队名字
			url += "team/getTeam";
			break;
		case "sign_getSignWithHtml":// 签到规则
			url += "sign/getSignWithHtml";
			break;
		case "guessing_getGuessingWithHtml"://竞猜规则
			url += "guessing/getGuessingWithHtml";
			break;
		case "guessingGame_TestTriendsWithHtml"://邀请好友
			url += "guessingGame/TestTriendsWithHtml";
			break;
		case "guessingGame_shareSuccess"://分享成功
			url += "guessingGame/shareSuccess";
			break;
		case "sign_getUserPrizesById"://明星卡交换奖品
			url += "sign/getUserPrizesById";
			break;
		case "sign_getSign"://每日签到
			url += "sign/getSign";
			break;
		case "guessing_getSuccessUserGuessings"://获取猜成功的用户id
			url += "guessing/getSuccessUserGuessings";
			break;
		case "drawPrize_luckDraw"://抽奖
			url += "drawPrize/luckDraw";
			break;
		case "sign_getUserPrizes"://我的奖品
			url += "sign/getUserPrizes";
			break;
		case "sign_luckDraw"://签到抽奖
			url += "sign/luckDraw";
			break;
		case "sign_updateUserIntegral"://获取签到积分
			url += "sign/updateUserIntegral";
			break;
		case "sign_updateUserPrize"://获取用户签到时的奖品
			url += "sign/updateUserPrize";
			break;
		// The key's prefix does not have to match the path's first segment: sign_addIntegral
		// appends a path under user/, not sign/.
		case "sign_addIntegral"://转到好友送积分
			url += "user/addIntegral";
			break;
		case "sign_updateUserCardState"://明星卡查看状态更新
			url += "sign/updateUserCardState";
			break;
		case "guessing_getGuessing"://用户查看足球竞猜
			url += "guessing/getGuessing";
			break;
		case "guessing_updateUserGuessing"://猜成功修改状态
			url += "guessing/updateUserGuessing";
			break;
		case "guessing_getUserGuessings"://猜竞猜胜率
			url += "guessing/getUserGuessings";
			break;
		case "guessing_setUserGuessing"://进行竞猜
			url += "guessing/setUserGuessing";
			break;
		case "guessing_getEndGuessingWithHtml"://竞猜详情
			url += "guessing/getEndGuessingWithHtml";
			break;
		case "singleGuessing_getUserSingleGuessings"://根据赛事id获取用户竞猜详情
			url += "singleGuessing/getUserSingleGuessings";
			break;
		case "singleGuessing_getSingleGuessing"://竞彩列表
			url += "singleGuessing/getSingleGuessing";
			break;
		case "jsp_singleGuessing"://竞彩详情
			// Points at a static page and ends with an open SINGLEGUESSINGID parameter for the
			// caller to fill in.
			url += "jsp/singleGuessing.html?SINGLEGUESSINGID=";
			break;
		case "singleGuessing_setUserSingleGuessing"://单关竞彩
			url += "singleGuessing/setUserSingleGuessing";
			break;
		case "special_getSpecialsByDate"://专家预测列表
			url += "special/getSpecialsByDate";
			break;
		case "statistic_setStartUp"://启动二阶统计
			url += "statistic/setStartUp";
			break;
		case "statistic_setStartUpWithChannel"://启动二阶统计（渠道）
			url += "statistic/setStartUpWithChannel";
			break;
		case "statistic_setNewUsers"://注册二阶统计
			url += "statistic/setNewUsers";
			break;
		case "statistic_setNewUsersWithChannel"://注册二阶统计（渠道）
			url += "statistic/setNewUsersWithChannel";
			break;
		case "statistic_setPageVisit"://页面打开二阶统计
			url += "statistic/setPageVisit";
			break;
		case "statistic_setPostRead"://帖子阅读二阶
			url += "statistic/setPostRead";
			break;
		// Two keys, deleteCollection and collection_deleteCollection, produce the same URL, so
		// callers may use either.
		case "deleteCollection":// 取消收藏
			url += "collection/deleteCollection";
			break;
		case "collection_deleteCollection":// 取消收藏
			url += "collection/deleteCollection";
			break;
		case "collection_checkCollection":// 查看收藏
			url += "collection/checkCollection";
			break;
		case "collection_collectionPublish":// 添加收藏
			url += "collection/collectionPublish";
			break;
		case "getCollections":// 获取我的收藏
			url += "collection/getCollections";
			break;
		// The key differs from the path here: check_name appends user/checkName.
		case "check_name":// 用户昵称是否重复
			url += "user/checkName";
			break;
		case "prizeExchange_getPrizeExchanges":// 获取星币兑换明星卡的所有信息
			url += "prizeExchange/getPrizeExchanges";
			break;
		case "prizeExchange_getPrizeExchangeWithHtml":// 获取星币兑换说明
			url += "prizeExchange/getPrizeExchangeWithHtml";
			break;
		case "prizeExchange_getUserCards":// 获取用户的muka
			url += "prizeExchange/getUserCards";
			break;
		case "prizeExchange_getUserPrizeExchanges":// 获取用户的星币兑换记录
			url += "prizeExchange/getUserPrizeExchanges";
			break;
		case "prizeExchange_cardExchangeIntegral":// 卡兑换积分
			url += "prizeExchange/cardExchangeIntegral";
			break;
		case "prizeExchange_setPrizeExchange":// 兑换奖品
			url += "prizeExchange/setPrizeExchange";
			break;
		case "report_publish":// 上传举报信息
			url += "report/publish";
			break;
		case "startDiagram_getStartDiagrams":// 获去启动图
			url += "startDiagram/getStartDiagrams";
			break;
		case "carousel_getCarousels":// 获去广告图
			url += "carousel/getCarousels";
			break;
		// Appends an .html page rather than an API endpoint, so this URL is meant to be loaded as
		// a web page.
		case "game_game":// 获取游戏网页
			url += "game/game.html";
			break;
		case "postBar_delectPostBar"://删除贴吧
			url += "postBar/delectPostBar";
			break;
		case "postBar_addPostBar"://增加贴吧
			url += "postBar/addPostBar";
			break;
		case "postBar_checkUserPostBar"://查看用户是否有贴吧
			url += "postBar/checkUserPostBar";
			break; 
		case "postBar_getTPostBar"://获取贴吧头信息
			url += "postBar/getTPostBar";
			break; 
		// Last key in the table; a new endpoint needs its own case with a path relative to the
		// default base, written without a leading slash.
		case "postBar_getCircles"://获取所有的带帖吧标签
			url += "postBar/getCircles";
			break;
		}
		switch (0) {
		case 100:
			String date = null;
			String second = null;
			try {
				JSONObject jb = new JSONObject();
				date = jb.getString("date");
				second = jb.getString("second");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			TimeLog.saveTime(date, second);
			break;
		}

		// By this point url always holds an absolute URL, already passed through host through
		// either the default base or an image case.
		return url;
	}

	/**
	 * 功能 : 系统属性 skzq.server (如 http://127.0.0.1:8080) 设置时, 把地址指向这台机器
	 */
	public static String host(String address) {
		// Read on every call rather than stored, so the override can be set or cleared at runtime
		// without restarting.
		String server = System.getProperty("skzq.server");
		// An empty string counts as unset; without the length check, replaceFirst would strip the
		// scheme and host and leave only the path.
		if (server == null || server.length() == 0) {
			return address;
		}
		return address.replaceFirst("^https?://[^/]+", server);
	}

	private static class TimeLog {
		public static void saveTime(String date, String second) {
		}
	}
}
