/*
 * Stand-in for the ShareSDK account store of a platform (PlatformDb): the signed-in user's id,
 * name and avatar URL, empty until Platform.authorize() has filled them.
 */
package cn.sharesdk.framework;

public class PlatformDb {
	private String userId;
	private String userName;
	private String userIcon;

	void set(String userId, String userName, String userIcon) {
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
