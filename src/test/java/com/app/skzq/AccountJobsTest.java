/*
 * Drives the account screens through Robolectric against the test server, then checks both what
 * the server stored and what the device saved through Localxml and WelcomeActivity.USER. Each test
 * launches a screen, types into fields and clicks views by id, follows the activity it starts and
 * waits for the server's answer as a toast or a finishing screen. Codes sent by text message are
 * read from the server's code rows, pictures come from the Camera provider, and a child screen's
 * result is handed back with answer(). Tests change the static USER and saved keys, so each signs
 * in or launches as the state it needs.
 */
package com.app.skzq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.activity.AboutUsActivity;
import com.app.skzq.activity.AlbumPicRadioActivity;
import com.app.skzq.activity.BindingTelActivity;
import com.app.skzq.activity.DialogDateActivity;
import com.app.skzq.activity.InformationEditor2;
import com.app.skzq.activity.InformationEditorActivity;
import com.app.skzq.activity.LoginActivity;
import com.app.skzq.activity.LoginRegisterActivity;
import com.app.skzq.activity.MainHomeActivity;
import com.app.skzq.activity.MainPersonalActivity;
import com.app.skzq.activity.MyPostActivity;
import com.app.skzq.activity.RegisterFirstStepActivity;
import com.app.skzq.activity.RegisterSecondStepActivity;
import com.app.skzq.activity.RetrieveEnterPasswordActivity;
import com.app.skzq.activity.RetrievePasswordActivity;
import com.app.skzq.activity.WelcomeActivity;
import com.app.skzq.bean.TUser;
import com.app.skzq.util.Localxml;
import com.app.skzq.util.Md5Utils;
import com.skzq.user.album.AlbumActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Log in, register, third-party sign-in, retrieve the password, bind a phone, the personal tab and the profile editor. */
public class AccountJobsTest extends ServerTestBase {
	/**
	 * The Robolectric application, used as the context for every Localxml read and write.
	 */
	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void logInSavesTheAccountAndThePersonalTabShowsIt() {
		LoginRegisterActivity entry = launch(LoginRegisterActivity.class, new Intent());
		click(entry, R.id.loginregister_login_button);
		// Logging in must finish both the entry screen and the login screen and start the home
		// tab.
		LoginActivity login = logIn(follow(entry, LoginActivity.class), "13800138000", "123456");
		assertTrue(login.isFinishing() && entry.isFinishing());
		started(login, MainHomeActivity.class);
		assertEquals("1", WelcomeActivity.USER.getUserId());
		// Phone logins save logintype 0; the third-party test expects 1.
		assertEquals("0", Localxml.search(app(), "logintype"));
		assertEquals("13800138000", Localxml.search(app(), "number"));
		// The saved password is the md5Sign of what was typed, so the plain password is never
		// compared here.
		assertEquals(Md5Utils.md5Sign("123456"), Localxml.search(app(), "password"));
		assertEquals("国足,英超", Localxml.search(app(), "keyword"));
		assertEquals("球迷小王", JSON.parseObject(Localxml.search(app(), "user"), TUser.class).getName());
		String tab = texts(launch(MainPersonalActivity.class, new Intent()).getWindow().getDecorView());
		// The personal tab hides the middle four digits of the number: 13800138000 shows as
		// 138****8000.
		assertTrue(tab, tab.contains("球迷小王\n热爱足球\n") && tab.contains("138****8000"));
	}

	@Test
	public void logInRefusesAWrongPasswordAndAnUnknownNumber() {
		// 1234567 differs from the account's password by one extra digit, so only the password is
		// wrong.
		LoginActivity login = logIn(launch(LoginActivity.class, new Intent()), "13800138000", "1234567");
		assertEquals("账号密码不匹配", ShadowToast.getTextOfLatestToast());
		// An unregistered number gets its own message, different from a wrong password.
		logIn(login, "13811112222", "123456");
		assertEquals("无此用户,请先注册", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(WelcomeActivity.USER);
		// A refused login saves no password, so the saved value stays empty.
		assertEquals("", Localxml.search(app(), "password"));
	}

	@Test
	public void registerWithACodeAndAnAvatarThenLogInAgain() throws Exception {
		LoginRegisterActivity entry = launch(LoginRegisterActivity.class, new Intent());
		click(entry, R.id.loginregister_register_button);
		RegisterFirstStepActivity first = follow(entry, RegisterFirstStepActivity.class);
		String tel = "13700137001";
		type(first, R.id.registerFirst_number_edit, tel);
		click(first, R.id.registerFirst_send_button);
		waitFor("the code", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The code is taken from the server's code rows, standing in for the text message the
		// phone would receive.
		type(first, R.id.registerFirst_verificationCode_edit, code(tel));
		type(first, R.id.registerFirst_password_edit, "abcdef");
		click(first, R.id.registerFirst_nextStep_button);
		RegisterSecondStepActivity second = follow(first, RegisterSecondStepActivity.class);
		type(second, R.id.registerSecond_userName_edit, "新来的球迷");
		click(second, R.id.registerSecond_headPortrait_circleImage);
		// The avatar is chosen in the album before the account is created, so it is uploaded with
		// the registration.
		pick(second, AlbumPicRadioActivity.class);
		click(second, R.id.registerSecond_complete_button);
		waitFor("the account", () -> second.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(first.isFinishing() && entry.isFinishing());
		JSONObject row = server.db.find("user", "tel", tel);
		assertEquals("新来的球迷", row.getString("name"));
		assertEquals(Md5Utils.md5Sign("abcdef"), row.getString("password"));
		// The server stores the avatar as user/<userId>.jpg, tying the file to the new account.
		assertEquals("user/" + row.getString("userId") + ".jpg", row.getString("imgAddress"));
		assertEquals(row.getString("imgAddress"), WelcomeActivity.USER.getImgAddress());
		// If the upload had failed, the server would answer this address with its placeholder PNG.
		assertFalse(placeholder(image(row.getString("imgAddress"))));
		assertEquals(row.getString("userId"), JSON.parseObject(Localxml.search(app(), "user"), TUser.class).getUserId());
		assertEquals(tel, Localxml.search(app(), "number"));
		// Clearing USER first means the check after logging in proves the new password set it.
		WelcomeActivity.USER = null;
		logIn(launch(LoginActivity.class, new Intent()), tel, "abcdef");
		assertEquals(row.getString("userId"), WelcomeActivity.USER.getUserId());
	}

	@Test
	public void registerRefusesAWrongCodeAndATakenNickname() {
		RegisterFirstStepActivity first = launch(RegisterFirstStepActivity.class, new Intent());
		String tel = "13700137002";
		type(first, R.id.registerFirst_number_edit, tel);
		click(first, R.id.registerFirst_send_button);
		waitFor("the code", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		type(first, R.id.registerFirst_password_edit, "abcdef");
		// Appending a digit to the real code makes it wrong while keeping the number and password
		// valid.
		type(first, R.id.registerFirst_verificationCode_edit, code(tel) + "0");
		click(first, R.id.registerFirst_nextStep_button);
		assertEquals("您输入的验证码不正确", ShadowToast.getTextOfLatestToast());
		// A wrong code must not open the second step.
		assertNull(shadowOf(first).getNextStartedActivity());
		type(first, R.id.registerFirst_verificationCode_edit, code(tel));
		click(first, R.id.registerFirst_nextStep_button);
		RegisterSecondStepActivity second = follow(first, RegisterSecondStepActivity.class);
		// This is the name of account 1, which the first test logs in, so the server reports it as
		// taken.
		type(second, R.id.registerSecond_userName_edit, "球迷小王");
		click(second, R.id.registerSecond_complete_button);
		waitFor("the answer", () -> "用户名重复,请修改~".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(second.isFinishing());
		// A refused nickname leaves no account behind for the number.
		assertNull(server.db.find("user", "tel", tel));
		assertNull(WelcomeActivity.USER);
	}

	/** Each screen first sends a code to a number it may, then is refused one: the code sent before does not pass for the refused number. */
	@Test
	public void numbersInUseOrUnknownGetNoCode() {
		RegisterFirstStepActivity register = launch(RegisterFirstStepActivity.class, new Intent());
		// A code is first sent to a free number so that one exists; typing it later shows it
		// cannot pass for a refused number.
		String sent = codeThenAnother(register, R.id.registerFirst_number_edit, R.id.registerFirst_send_button, "13700137003", "发送成功");
		type(register, R.id.registerFirst_number_edit, "13800138000");
		click(register, R.id.registerFirst_send_button);
		waitFor("register", () -> "号码已注册,重置密码请点击'找回密码'".equals(ShadowToast.getTextOfLatestToast()));
		// The earlier code is entered for the number that was refused.
		type(register, R.id.registerFirst_verificationCode_edit, sent);
		type(register, R.id.registerFirst_password_edit, "abcdef");
		click(register, R.id.registerFirst_nextStep_button);
		assertNull(shadowOf(register).getNextStartedActivity());
		// Account 203 has no phone bound, so the binding screen lets it send a code.
		signIn("203");
		BindingTelActivity bind = launch(BindingTelActivity.class, new Intent());
		sent = codeThenAnother(bind, R.id.bindingTel_number_edit, R.id.bindingTel_sendCode_btn, "13600136004", "发送成功");
		type(bind, R.id.bindingTel_number_edit, "13800138000");
		click(bind, R.id.bindingTel_sendCode_btn);
		waitFor("bind", () -> "号码已注册,无法绑定".equals(ShadowToast.getTextOfLatestToast()));
		type(bind, R.id.bindingTel_code_edit, sent);
		type(bind, R.id.bindingTel_password_edit, "bind123");
		click(bind, R.id.bindingTel_ok_btn);
		// The refused send counts as no code sent, so binding stops before the code is checked.
		assertEquals("请先发送验证码", ShadowToast.getTextOfLatestToast());
		RetrievePasswordActivity retrieve = launch(RetrievePasswordActivity.class, new Intent());
		sent = codeThenAnother(retrieve, R.id.retrievePassword_number_edit, R.id.retrievePassword_send_button, "13900139002", "验证码发送成功");
		// An unregistered number cannot retrieve a password, so its send fails.
		type(retrieve, R.id.retrievePassword_number_edit, "13600000000");
		click(retrieve, R.id.retrievePassword_send_button);
		waitFor("retrieve", () -> "验证码发送失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
		type(retrieve, R.id.retrievePassword_verificationCode_edit, sent);
		click(retrieve, R.id.retrievePassword_nextStep_button);
		assertNull(shadowOf(retrieve).getNextStartedActivity());
		// Neither refused number got a code row on the server.
		assertTrue(server.db.where("code", "tel", "13800138000").isEmpty() && server.db.where("code", "tel", "13600000000").isEmpty());
	}

	@Test
	public void thirdPartySignInCreatesTheAccountOnceWithThePlatformAvatar() {
		// Rows left by earlier QQ sign-ins are removed so this run creates the account anew.
		server.db.table("user").removeIf(u -> String.valueOf(u.get("number")).startsWith("qq_"));
		LoginRegisterActivity entry = thirdParty();
		TUser user = WelcomeActivity.USER;
		assertEquals(1, user.getType());
		assertEquals("QQ用户", user.getName());
		assertEquals("1", Localxml.search(app(), "logintype"));
		started(entry, MainHomeActivity.class);
		String number = Localxml.search(app(), "number");
		List<JSONObject> rows = server.db.where("user", "number", number);
		assertEquals(1, rows.size());
		String avatar = user.getImgAddress();
		// The platform's avatar is stored after the sign-in returns, so the test waits until the
		// address no longer serves the placeholder.
		waitFor("the platform's avatar at the account's address", () -> !placeholder(image(avatar)));
		assertEquals(avatar, rows.get(0).getString("imgAddress"));
		// signed in before: the same account, its avatar and the name given in the profile kept
		rows.get(0).put("name", "改过名的QQ用户");
		// Clearing USER makes the second sign-in load the account again instead of reusing the
		// first.
		WelcomeActivity.USER = null;
		thirdParty();
		assertEquals(user.getUserId(), WelcomeActivity.USER.getUserId());
		assertEquals("改过名的QQ用户", WelcomeActivity.USER.getName());
		// Still a single row for the number: the second sign-in found the account instead of
		// creating one.
		assertEquals(1, server.db.where("user", "number", number).size());
		assertEquals(avatar, WelcomeActivity.USER.getImgAddress());
	}

	@Test
	public void retrieveThePasswordThenOnlyTheNewOneLogsIn() {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		click(login, R.id.login_retrievePassword_text);
		RetrievePasswordActivity retrieve = follow(login, RetrievePasswordActivity.class);
		String tel = "13900139001";
		type(retrieve, R.id.retrievePassword_number_edit, tel);
		click(retrieve, R.id.retrievePassword_send_button);
		waitFor("the code", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		type(retrieve, R.id.retrievePassword_verificationCode_edit, code(tel));
		click(retrieve, R.id.retrievePassword_nextStep_button);
		RetrieveEnterPasswordActivity enter = follow(retrieve, RetrieveEnterPasswordActivity.class);
		type(enter, R.id.retrieveEnterPassword_password_edit, "newpass1");
		type(enter, R.id.retrieveEnterPassword_confirmPassword_edit, "newpass1");
		click(enter, R.id.retrieveEnterPassword_complete_button);
		waitFor("the change", () -> enter.isFinishing());
		// The finished change closes the login and retrieval screens and opens a fresh login
		// screen filled with the number.
		assertTrue(login.isFinishing() && retrieve.isFinishing());
		LoginActivity again = follow(enter, LoginActivity.class);
		assertEquals(tel, text(again, R.id.login_phoneNumber_edit));
		// Any password other than the new one must be refused.
		logIn(again, tel, "654321");
		assertEquals("账号密码不匹配", ShadowToast.getTextOfLatestToast());
		logIn(again, tel, "newpass1");
		// Account 202 owns 13900139001, so the new password logs it in.
		assertEquals("202", WelcomeActivity.USER.getUserId());
	}

	@Test
	public void bindAPhoneNumberFromThePersonalTab() {
		signIn("203");
		// A controller is kept so the tab can be paused and resumed later to show the change.
		ActivityController<MainPersonalActivity> tab = Robolectric.buildActivity(MainPersonalActivity.class).setup();
		assertEquals("未绑定", text(tab.get(), R.id.personal_tel_tv));
		click(tab.get(), R.id.personal_binding_rl);
		BindingTelActivity bind = follow(tab.get(), BindingTelActivity.class);
		String tel = "13600136003";
		type(bind, R.id.bindingTel_number_edit, tel);
		click(bind, R.id.bindingTel_sendCode_btn);
		waitFor("the code", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		type(bind, R.id.bindingTel_code_edit, code(tel));
		type(bind, R.id.bindingTel_password_edit, "bind123");
		click(bind, R.id.bindingTel_ok_btn);
		waitFor("the binding", () -> bind.isFinishing());
		JSONObject row = server.db.find("user", "userId", "203");
		assertEquals(tel, row.getString("tel"));
		assertEquals(Md5Utils.md5Sign("bind123"), row.getString("password"));
		// The saved user copy on the device must carry the new number as well as the server row.
		assertEquals(tel, JSON.parseObject(Localxml.search(app(), "user"), TUser.class).getTel());
		// Pausing and resuming makes the tab read the bound number again.
		tab.pause().resume();
		assertEquals("136****6003", text(tab.get(), R.id.personal_tel_tv));
		click(tab.get(), R.id.personal_binding_rl);
		// Once a number is bound, the binding row opens nothing.
		assertNull(shadowOf(tab.get()).getNextStartedActivity());
	}

	@Test
	public void personalTabForAGuestAndForAUser() {
		MainPersonalActivity guest = launch(MainPersonalActivity.class, new Intent());
		String shown = texts(guest.getWindow().getDecorView());
		// A guest sees the login prompt, no bound number and the app version 2.2.3.
		assertTrue(shown, shown.contains("点击登录") && shown.contains("未绑定") && shown.contains("2.2.3"));
		// Each of these rows needs an account, so for a guest it opens the entry screen instead.
		for (int row : new int[] { R.id.personal_portrait_rl, R.id.personal_binding_rl, R.id.personal_collect_rl }) {
			click(guest, row);
			started(guest, LoginRegisterActivity.class);
		}
		click(guest, R.id.personal_feedback_rl);
		assertEquals("关于我们", text(follow(guest, AboutUsActivity.class), R.id.commonTitle_title_tv));
		click(guest, R.id.personal_clear_rl);
		// Two seconds of main-looper time let the cache clearing report that it is done.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("清除完毕", ShadowToast.getTextOfLatestToast());
		click(guest, R.id.personal_update_rl);
		waitFor("the version", () -> "当前 2.2.3 为最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// Signed in, the same rows open the profile editor and the collection list.
		signIn("1");
		MainPersonalActivity user = launch(MainPersonalActivity.class, new Intent());
		click(user, R.id.personal_portrait_rl);
		started(user, InformationEditorActivity.class);
		click(user, R.id.personal_collect_rl);
		// The collection list is MyPostActivity opened with type 我的收藏.
		assertEquals("我的收藏", started(user, MyPostActivity.class).getStringExtra("type"));
	}

	@Test
	public void checkForUpdatesComparesTheWholeVersion() {
		MainPersonalActivity tab = launch(MainPersonalActivity.class, new Intent());
		List<JSONObject> versions = server.db.table("version");
		try {
			// 1.2.4 ends in a larger digit than 2.2.3 but is older as a whole, so no update is
			// offered.
			versions.add(JSON.parseObject("{\"version\": \"1.2.4\"}"));
			click(tab, R.id.personal_update_rl);
			waitFor("an older version", () -> "当前 2.2.3 为最新版本".equals(ShadowToast.getTextOfLatestToast()));
			// 2.2.4 is newer, so the update starts downloading.
			versions.add(JSON.parseObject("{\"version\": \"2.2.4\"}"));
			click(tab, R.id.personal_update_rl);
			waitFor("a newer version", () -> "正在为您下载最新版本..".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Only the 2.2.3 rows are kept, so later tests see the same server version even if an
			// assertion failed.
			versions.removeIf(v -> !v.getString("version").equals("2.2.3"));
		}
	}

	@Test
	public void editTheProfileSavedOnLeaving() throws Exception {
		// Account 201 is the one whose other fields are checked unchanged after the save.
		signIn("201");
		ActivityController<MainPersonalActivity> tab = Robolectric.buildActivity(MainPersonalActivity.class).setup();
		click(tab.get(), R.id.personal_portrait_rl);
		InformationEditorActivity editor = follow(tab.get(), InformationEditorActivity.class);
		assertEquals("资料待改", text(editor, R.id.informationEditor_nickname_tv));
		click(editor, R.id.informationEditor_nickname_rl);
		InformationEditor2 nickname = follow(editor, InformationEditor2.class);
		assertEquals("资料待改", text(nickname, R.id.informationEditor2_et));
		type(nickname, R.id.informationEditor2_et, "改好的昵称");
		click(nickname, R.id.commonTitle_right_tv);
		// The nickname screen's result must reach the editor before anything is saved.
		answer(editor, nickname);
		click(editor, R.id.informationEditor_birthday_rl);
		DialogDateActivity date = follow(editor, DialogDateActivity.class);
		((DatePicker) date.findViewById(R.id.dialogDate_datePicker)).updateDate(2000, 0, 2);
		click(date, R.id.dialogDate_ok_btn);
		// The chosen date is handed back the same way as the nickname.
		answer(editor, date);
		click(editor, R.id.informationEditor_genderBoy_tv);
		// the avatar is uploaded at once, over the account's image
		byte[] before = image("user/201.jpg");
		// The avatar's bytes were read just before this, so a change after the pick proves the
		// upload.
		click(editor, R.id.informationEditor_header_rl);
		pick(editor, AlbumActivity.class);
		waitFor("the avatar", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Arrays.equals(before, image("user/201.jpg")));

		// Leaving the editor is what saves the nickname, birthday and gender to the server.
		click(editor, R.id.commonTitle_back_iv);
		waitFor("the save", () -> editor.isFinishing());
		assertEquals("修改资料成功", ShadowToast.getTextOfLatestToast());
		JSONObject row = server.db.find("user", "userId", "201");
		assertEquals("改好的昵称", row.getString("name"));
		assertEquals("男", row.getString("sex"));
		// The birthday shown on screen and the stored date agree in yyyy-MM-dd form.
		assertEquals(text(editor, R.id.informationEditor_birthday_tv), new SimpleDateFormat("yyyy-MM-dd").format(row.getDate("birthday")));
		// what the screen does not edit, or sends empty, stays
		assertEquals("看球", row.getString("summary"));
		assertEquals("上海", row.getString("address"));
		assertEquals("165", row.getString("height"));
		assertEquals("13900139002", row.getString("tel"));
		// The device's saved user copy is updated along with the server row.
		assertEquals("改好的昵称", JSON.parseObject(Localxml.search(app(), "user"), TUser.class).getName());
		// Pausing and resuming makes the personal tab show the new name.
		tab.pause().resume();
		assertEquals("改好的昵称", text(tab.get(), R.id.mainPersonal_userName_tv));
	}

	@Test
	public void aPhotoTakenWithTheCameraBecomesTheAvatar() throws Exception {
		signIn("201");
		InformationEditorActivity editor = launch(InformationEditorActivity.class, new Intent());
		byte[] before = image("user/201.jpg");
		click(editor, R.id.informationEditor_header_rl);
		// The provider is registered before the album opens so the album lists its one picture.
		Robolectric.setupContentProvider(Camera.class, "media");
		AlbumActivity album = follow(editor, AlbumActivity.class);
		((GridView) album.findViewById(R.id.albumpicradio_gridView)).performItemClick(null, 0, 0);
		// Position 0 of the album grid starts the camera for a result instead of picking a
		// picture.
		Intent camera = shadowOf(album).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// A capture result carries its thumbnail Bitmap in the data extra, which is what the album
		// reads here.
		shadowOf(album).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The album returns the photo to the editor, which uploads it as the avatar.
		answer(editor, album);
		waitFor("the avatar", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Arrays.equals(before, image("user/201.jpg")));
	}

	@Test
	public void aTakenNicknameKeepsTheEditorOpen() {
		signIn("201");
		// The current name is read first so the refused save can be shown to leave it unchanged.
		String name = server.db.find("user", "userId", "201").getString("name");
		InformationEditorActivity editor = launch(InformationEditorActivity.class, new Intent());
		click(editor, R.id.informationEditor_nickname_rl);
		InformationEditor2 nickname = follow(editor, InformationEditor2.class);
		// 球迷小王 already belongs to account 1.
		type(nickname, R.id.informationEditor2_et, "球迷小王");
		click(nickname, R.id.commonTitle_right_tv);
		answer(editor, nickname);
		click(editor, R.id.commonTitle_back_iv);
		// The refused name is reported only when the save on leaving reaches the server, and the
		// editor stays open.
		waitFor("the answer", () -> "用户名重复,请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(editor.isFinishing());
		assertEquals(name, server.db.find("user", "userId", "201").getString("name"));
	}

	@Test
	public void logOutClearsTheSavedAccount() {
		signIn("201");
		// A keyword is saved so the logout can be seen to clear it too.
		Localxml.save(app(), "keyword", "中超");
		MainPersonalActivity tab = launch(MainPersonalActivity.class, new Intent());
		click(tab, R.id.personal_portrait_rl);
		InformationEditorActivity editor = follow(tab, InformationEditorActivity.class);
		click(editor, R.id.informationdeitor_logout_btn);
		assertNull(WelcomeActivity.USER);
		// Every key a login writes must be empty after logging out.
		for (String key : new String[] { "user", "logintype", "number", "password", "keyword" }) {
			assertEquals(key, "", Localxml.search(app(), key));
		}
		// Both the editor and the personal tab close, and the home tab is started.
		assertTrue(editor.isFinishing() && tab.isFinishing());
		started(editor, MainHomeActivity.class);
		// A new personal tab shows the guest prompt again.
		assertEquals("点击登录", text(launch(MainPersonalActivity.class, new Intent()), R.id.mainPersonal_userName_tv));
	}

	// ---- helpers ----

	/** Signs the account in as a saved session does. */
	void signIn(String userId) {
		// The server's row is the source, so USER and the saved user copy match what the server
		// holds.
		String json = server.db.find("user", "userId", userId).toJSONString();
		WelcomeActivity.USER = JSON.parseObject(json, TUser.class);
		Localxml.save(app(), "user", json);
		Localxml.save(app(), "logintype", "0");
		// The saved number is the account's tel, so it is null for accounts with no phone bound.
		Localxml.save(app(), "number", WelcomeActivity.USER.getTel());
		Localxml.save(app(), "password", "x");
	}

	static LoginActivity logIn(LoginActivity login, String tel, String password) {
		type(login, R.id.login_phoneNumber_edit, tel);
		type(login, R.id.login_password_edit, password);
		// Resetting the toasts stops the wait from ending on a message left by an earlier step.
		ShadowToast.reset();
		click(login, R.id.login_login_button);
		// The wait ends on success, when the screen finishes, or on any answer shown as a toast.
		waitFor("the login", () -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return login;
	}

	LoginRegisterActivity thirdParty() {
		LoginRegisterActivity entry = launch(LoginRegisterActivity.class, new Intent());
		// The QQ row starts the third-party sign-in; the entry screen finishes once it is done.
		click(entry, R.id.loginRegister_qq_ll);
		waitFor("the sign-in", () -> entry.isFinishing());
		return entry;
	}

	/** Sends a code to the number, and lets the wait before sending again pass; answers the code. */
	String codeThenAnother(Activity a, int number, int send, String tel, String sent) {
		// The number is typed first, since the send button reads the field when clicked.
		type(a, number, tel);
		click(a, send);
		// The wait ends only on the message that screen shows for a sent code, passed in because
		// screens word it differently.
		waitFor("the code", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
		// Ninety seconds of main-looper time pass before the next send is tried on the same
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		// The code read is the newest for the number, the one this send made.
		return code(tel);
	}

	/** The last code the server sent to the number. */
	String code(String tel) {
		List<JSONObject> codes = server.db.where("code", "tel", tel);
		// The last row is taken as the newest; with no row for the number the index is -1 and get
		// throws.
		return codes.get(codes.size() - 1).getString("code");
	}

	/** Picks one picture from the album the screen opened, and hands it back. */
	static void pick(Activity from, Class<? extends AlbumPicRadioActivity> album) throws Exception {
		// The picture comes from the server's photo.png, written to a temporary file the provider
		// can point at.
		File photo = File.createTempFile("photo", ".png");
		Files.write(photo.toPath(), image("photo.png"));
		// The path is set before the provider answers any query.
		Camera.path = photo.getPath();
		// Registering under the media authority makes the album's MediaStore queries reach Camera.
		Robolectric.setupContentProvider(Camera.class, "media");
		AlbumPicRadioActivity a = follow(from, album);
		((GridView) a.findViewById(R.id.albumpicradio_gridView)).performItemClick(null, 1, 0);
		answer(from, a);
	}

	/** Hands the result of the child back to the screen that started it. */
	static void answer(Activity from, Activity child) {
		// The child must have finished, otherwise it has set no result to hand back.
		assertTrue(child.isFinishing());
		Intent request = child.getIntent();
		// The request intent, result code and result intent are passed as a real result would be.
		shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static byte[] image(String address) throws Exception {
		// Fetched from the stub server as the app would, so the bytes are what the app's requests
		// get.
		try (InputStream in = new URL(stubserver.StubServer.get().base + "/SKZQ/getImage?IMGADDRESS=" + address).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Whether the image is the server's plain placeholder (a PNG) rather than an uploaded JPEG. */
	static boolean placeholder(byte[] image) {
		// A PNG file starts with one byte then the ASCII letters PNG, so bytes 1 to 3 tell the
		// placeholder from a JPEG.
		return new String(image, 1, 3, java.nio.charset.StandardCharsets.US_ASCII).equals("PNG");
	}

	/** The intent of the activity the screen last started, which must be of the given class. */
	static Intent started(Activity a, Class<?> type) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// With no started activity the comparison fails against null instead of throwing.
		assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
		return next;
	}

	/**
	 * Setting the text directly skips typing events; the screens read the field when a button is
	 * clicked.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The phone's camera folder, holding one picture, or its downloads store, holding one file. */
	public static class Camera extends ContentProvider {
		/**
		 * Static, so a value set by the test is seen by whatever provider instance Robolectric
		 * creates.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// With no projection the columns are _id, _data and orientation, and the one row holds
			// id 1, the set path and orientation 0.
			MatrixCursor c = new MatrixCursor(projection != null ? projection : new String[] { "_id", "_data", "orientation" });
			c.addRow(new Object[] { 1, path, 0 });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a PNG image.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
