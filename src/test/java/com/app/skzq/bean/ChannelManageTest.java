/*
 * Checks that ChannelManage keeps the home channels in SQLite. The first navigation list fills the
 * user's channels after the fixed 推荐 and 订阅. A later list adds only the names not yet known, and
 * these go to the other channels. The test then checks that edits saved through one helper are
 * read back through a new one.
 */
package com.app.skzq.bean;

import static org.junit.Assert.assertEquals;

import com.app.skzq.db.SQLHelper;
import com.app.skzq.util.ApplicationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home channels kept in SQLite: the first navigation list becomes the user's, later names go to the others. */
@RunWith(RobolectricTestRunner.class)
public class ChannelManageTest {

	static TNavigation nav(String name, String id) {
		TNavigation n = new TNavigation();
		n.setName(name);
		n.setContent(id);
		return n;
	}

	static List<String> names(List<ChannelItem> items) {
		List<String> out = new ArrayList<String>();
		for (ChannelItem i : items) {
			out.add(i.getName() + ":" + i.getChannelId());
		}
		return out;
	}

	@Test
	public void channelsAreKeptAcrossANewHelper() {
		ChannelManage.addList(Arrays.asList(nav("中超", "11"), nav("英超", "12")));
		// 中超 is already known, so only 西甲:13 becomes an other channel.
		ChannelManage.addList(Arrays.asList(nav("中超", "21"), nav("西甲", "13")));
		ChannelManage manage = ChannelManage.getManage(ApplicationUtil.getApp().getSQLHelper());
		List<ChannelItem> user = manage.getUserChannel();
		// Index 2 is 中超:11, which sits after 推荐 and 订阅.
		user.remove(2);
		manage.saveUserChannel(user);
		List<ChannelItem> other = manage.getOtherChannel();
		other.add(0, ChannelManageTest.item("中超", "21"));
		manage.saveOtherChannel(other);

		// A new SQLHelper proves that the edits were written to the database and are not just held
		// in memory.
		ChannelManage again = ChannelManage.getManage(new SQLHelper(ApplicationUtil.getApp()));
		assertEquals(Arrays.asList("推荐:0", "订阅:0", "英超:12"), names(again.getUserChannel()));
		assertEquals(Arrays.asList("中超:21", "西甲:13"), names(again.getOtherChannel()));
	}

	static ChannelItem item(String name, String id) {
		ChannelItem i = new ChannelItem();
		i.setName(name);
		i.setChannelId(id);
		return i;
	}
}
