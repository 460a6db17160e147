/*
 * Checks the edge cases beneath the home-screen jobs: subscribing while logged out, refused
 * subscription edits, the add-channel page with few channels, declining or failing an update
 * check, and slow double back presses. Each test drives real screens through Robolectric against
 * the test server that ServerTestBase provides, and reads the outcome from toasts, adapters,
 * started intents and the server's tables. Tests that change a server table copy it first and put
 * it back in a finally block, so later tests see the seeded rows.
 */
package com.app.skzq;

import static com.app.skzq.HomeJobsTest.back;
import static com.app.skzq.HomeJobsTest.downloads;
import static com.app.skzq.HomeJobsTest.fragment;
import static com.app.skzq.HomeJobsTest.home;
import static com.app.skzq.HomeJobsTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.app.skzq.activity.DialogUpdateActivity;
import com.app.skzq.activity.EditSubscribeActivity;
import com.app.skzq.activity.LoginRegisterActivity;
import com.app.skzq.activity.MainHomeActivity;
import com.app.skzq.activity.MainPersonalActivity;
import com.app.skzq.activity.WelcomeActivity;
import com.app.skzq.bean.TUser;
import com.app.skzq.util.Localxml;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The rules and error paths the home jobs rest on. */
public class HomeRulesTest extends ServerTestBase {

	/**
	 * This test sets no user, so the subscribe button on page 1 of the home pager must send the
	 * visitor to the login screen rather than the edit page.
	 */
	@Test
	public void subscribeButtonSendsLoggedOutUsersToLogIn() {
		// The pager fragment's view exists only once page 1 has been selected and laid out, which
		// is why the click waits for it.
		MainHomeActivity a = home().get();
		MainHomeActivity.viewPager.setCurrentItem(1);
		waitFor("the 订阅 page", () -> fragment(1).getView() != null);
		fragment(1).getView().findViewById(R.id.fragmentHome_addSubscribe_btn).performClick();
		assertEquals(LoginRegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** A keyword already held is not added twice, an empty list is not saved, a refused save keeps the old keywords. */
	@Test
	public void subscriptionEditRefusesDuplicatesEmptyListsAndUnknownUsers() {
		// Stores the keyword locally so the edit page opens already holding it; the last assertion
		// reads this same key to prove that a refused save leaves it untouched.
		Localxml.save(RuntimeEnvironment.getApplication(), "keyword", "国足");
		// A user id the server does not hold, so the final save request is answered with a
		// refusal.
		WelcomeActivity.USER = new TUser();
		WelcomeActivity.USER.setUserId("no-such-user");
		EditSubscribeActivity e = launch(EditSubscribeActivity.class, new Intent().putExtra("keyword", "国足"));
		AdapterView<?> mine = (AdapterView<?>) e.findViewById(R.id.my_subscribe_gridview);
		EditText add = (EditText) e.findViewById(R.id.add_edit);
		add.setText("国足");
		e.findViewById(R.id.add_channel).performClick();
		assertEquals("已订阅过了", ShadowToast.getTextOfLatestToast());
		assertEquals("[国足]", names(mine.getAdapter()));

		// Tapping the only entry in the subscribed grid removes it, which leaves nothing to save;
		// the save is then stopped on the device with a toast, before any dialog or request.
		mine.performItemClick(null, 0, 0);
		e.findViewById(R.id.save).performClick();
		assertEquals("还没订阅任何内容", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		add.setText("皇马");
		e.findViewById(R.id.add_channel).performClick();
		e.findViewById(R.id.save).performClick();
		// The loading dialog closes once the refused reply comes back, so its closing marks the
		// point where the outcome can be checked.
		waitFor("the refused save", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(e.isFinishing());
		assertEquals("国足", Localxml.search(e, "keyword"));
	}

	/** With ten channels or fewer the add page shows them all, and a channel taken from it keeps its slot. */
	@Test
	public void subscriptionEditWithTenChannelsOrFewer() {
		// The snapshot is restored in the finally block, because the test cuts the shared keyword
		// table down twice.
		List<JSONObject> keywords = server.db.snapshot("keyword");
		try {
			// Keeps only the first ten channels, so the whole table fits on one add page.
			server.db.table("keyword").subList(10, keywords.size()).clear();
			EditSubscribeActivity e = launch(EditSubscribeActivity.class, new Intent().putExtra("keyword", ""));
			AdapterView<?> all = (AdapterView<?>) e.findViewById(R.id.all_subscribe_gridview);
			// Before the add page has been opened its grid is empty, so the change button has
			// nothing to page through yet.
			e.findViewById(R.id.change_subsrcibe).performClick();
			assertEquals(0, all.getAdapter().getCount());
			e.findViewById(R.id.add_more_tv).performClick();
			waitFor("the ten channels", () -> all.getAdapter().getCount() == 10);
			Object first = all.getAdapter().getItem(0);
			all.performItemClick(null, 0, 0);
			assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
			// Subscribing to a channel must not shift the grid: the item in slot 0 is still the
			// one that was tapped.
			assertEquals(first, all.getAdapter().getItem(0));

			// Removing rows 3 to 9 leaves three channels; switching tabs and opening the add page
			// again reloads them from the server.
			server.db.table("keyword").subList(3, 10).clear();
			e.findViewById(R.id.my_subscribe_tv).performClick();
			e.findViewById(R.id.add_more_tv).performClick();
			waitFor("the three channels", () -> all.getAdapter().getCount() == 3);
			// With three channels there is no further page, so the change button leaves the same
			// three in place.
			e.findViewById(R.id.change_subsrcibe).performClick();
			assertEquals(3, all.getAdapter().getCount());
		} finally {
			server.db.table("keyword").clear();
			server.db.table("keyword").addAll(keywords);
		}
	}

	/**
	 * A version newer than the app's makes the home screen start the update dialog for a result; a
	 * declined dialog and a failed check must each leave the download list empty.
	 */
	@Test
	public void updateLaterDownloadsNothingAndAFailedCheckSaysSo() {
		List<JSONObject> versions = new ArrayList<JSONObject>(server.db.table("version"));
		JSONObject newer = new JSONObject();
		newer.put("version", "3.0.0");
		server.db.insert("version", newer);
		try {
			MainHomeActivity a = home().get();
			waitFor("the update dialog", () -> shadowOf(a).peekNextStartedActivityForResult() != null);
			ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
			DialogUpdateActivity d = launch(DialogUpdateActivity.class, ask.intent);
			d.findViewById(R.id.dialogUpdate_cancel_btn).performClick();
			assertTrue(d.isFinishing());
			// Hands the cancelled dialog's result code back to the home screen, the way the
			// framework would, so the home screen's handling of a declined update actually runs.
			shadowOf(a).receiveResult(ask.intent, shadowOf(d).getResultCode(), null);
			assertEquals(0, downloads().size());

			// With no version rows the check from the personal screen fails and shows its failure
			// toast.
			server.db.table("version").clear();
			MainPersonalActivity p = launch(MainPersonalActivity.class, new Intent());
			p.findViewById(R.id.personal_update_rl).performClick();
			waitFor("the failed check", () -> "查看版本失败".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(0, downloads().size());
		} finally {
			server.db.table("version").clear();
			server.db.table("version").addAll(versions);
		}
	}

	/**
	 * The back-press window is two seconds; sleeping 2.3 s of real time puts the second press
	 * outside it, so the press only repeats the prompt.
	 */
	@Test
	public void backPressesMoreThanTwoSecondsApartDoNotLeave() throws Exception {
		MainPersonalActivity p = launch(MainPersonalActivity.class, new Intent());
		back(p);
		Thread.sleep(2300);
		// Clearing the toasts ensures that the toast checked below comes from the second press and
		// not the first.
		ShadowToast.reset();
		back(p);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
	}
}
