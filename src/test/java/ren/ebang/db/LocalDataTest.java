/*
 * Exercises the app's local stores (DBSystem, TaskBufferDB, MyDB, PMyInformation, FriendsDB,
 * BlacklistDB and PCookieStore) against the Robolectric application context. Each test opens its
 * own store objects and checks one behaviour: upserts keyed on ids, duplicate inserts collapsing
 * to one row, deletes, or values surviving into a newly built instance. kind and code build rows
 * with valid set to 1, and column reads a cursor field by its column name.
 */
package ren.ebang.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ren.ebang.model.BlackListData;
import ren.ebang.model.FriendsDBVo;
import ren.ebang.model.system.SystemCodeVo;
import ren.ebang.model.system.SystemConfigVo;
import ren.ebang.model.system.SystemKindsVo;
import ren.ebang.model.task.AssignmentDataVo;
import ren.ebang.model.task.HistoryTaskVo;
import ren.ebang.model.user.UserVo;
import ren.ebang.model.user.ImgUrl;

/** The local databases the app fills, used the way their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The first test passes kind 5 with displayNo "01" after kind 7 with "02" and expects kind 5
	 * to be read first.
	 */
	private static SystemKindsVo kind(int id, String name, String displayNo) {
		SystemKindsVo k = new SystemKindsVo();
		k.setKindId(id);
		k.setName(name);
		k.setParentId("0");
		k.setValid(1);
		k.setDisplayNo(displayNo);
		return k;
	}

	private static SystemCodeVo code(String type, String code, String name) {
		SystemCodeVo c = new SystemCodeVo();
		c.setType(type);
		c.setCode(code);
		c.setName(name);
		c.setValid(1);
		return c;
	}

	/**
	 * Reads the named column of the current row, so callers must move the cursor onto a row first.
	 */
	private static String column(Cursor c, String name) {
		return c.getString(c.getColumnIndex(name));
	}

	@Test
	public void systemKindsAreUpsertedSortedAndDeletedByKindId() {
		DBSystem db = new DBSystem(context);
		// Kind 7 is written, then written again under a new name; two rows afterwards means the
		// second call replaced kind 7 by its id instead of adding a third row.
		db.updateKinds(Arrays.asList(kind(7, "搬运", "02"), kind(5, "跑腿", "01")));
		db.updateKinds(Collections.singletonList(kind(7, "搬运帮手", "02")));
		Cursor c = db.selectKindsAll();
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("跑腿", column(c, DBSystem.KINDS_NAME));
		c.moveToNext();
		assertEquals("搬运帮手", column(c, DBSystem.KINDS_NAME));
		c.close();

		// After the delete only kind 5 is left, and its id column reads back as the text "5".
		db.deleteKinds(Collections.singletonList(kind(7, "搬运帮手", "02")));
		c = db.selectKindsAll();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("5", column(c, DBSystem.KINDS_ID));
		c.close();
	}

	@Test
	public void systemCodesAreKeyedOnCodeAndTypeAndConfigOnCode() {
		DBSystem db = new DBSystem(context);
		// Code "1" under two types gives two rows, so codes are keyed on code and type together.
		// The second call renames only the exitReason row, and the delete removes the cancelReason
		// row even though it passes a null name.
		db.updateCode(Arrays.asList(code("cancelReason", "1", "不想做了"), code("exitReason", "1", "没时间")));
		db.updateCode(Collections.singletonList(code("exitReason", "1", "临时有事")));
		db.deleteCode(Collections.singletonList(code("cancelReason", "1", null)));
		Cursor c = db.selectCodeAll();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("exitReason", column(c, DBSystem.CODE_TYPE));
		assertEquals("临时有事", column(c, DBSystem.CODE_NAME));
		c.close();

		SystemConfigVo media = new SystemConfigVo();
		media.setCode("mediaService");
		media.setValue("http://api.service.example");
		media.setValid(1);
		// The same config code written twice with a new value leaves one row holding the later
		// value, so configs are keyed on code alone.
		db.updateConfig(Collections.singletonList(media));
		media.setValue("http://other.example");
		db.updateConfig(Collections.singletonList(media));
		c = db.selectConfigAll();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("http://other.example", column(c, DBSystem.CONFIG_VALUE));
		c.close();
	}

	@Test
	public void homePageBufferKeepsTasksUntilDeleted() {
		TaskBufferDB db = new TaskBufferDB(context);
		AssignmentDataVo task = new AssignmentDataVo();
		task.setTaskId(42L);
		task.setUserId("3");
		task.setNickname("小王");
		task.setDescText("帮忙取快递");
		task.setFee(5.0);
		task.setX(113.7);
		task.setY(34.7);
		// Task 42 must read back with its id and description, and a delete with the same object
		// must empty the buffer.
		db.insertHomePage(Collections.singletonList(task));
		List<AssignmentDataVo> stored = db.selectHomePageAll();
		assertEquals(1, stored.size());
		assertEquals(Long.valueOf(42), stored.get(0).getTaskId());
		assertEquals("帮忙取快递", stored.get(0).getDescText());

		db.deleteHomePage(Collections.singletonList(task));
		assertTrue(db.selectHomePageAll().isEmpty());
	}

	@Test
	public void myProfileWithoutAgeOrStarIsUpdatedAndReadBack() {
		MyDB db = new MyDB(context);
		UserVo me = new UserVo();
		me.setUserId(7L);
		me.setNickname("小张");
		// The second update must replace the row for user 7 rather than add one. Age is never set,
		// yet it reads back as 0, not null.
		db.updateMy(Collections.singletonList(me));
		me.setNickname("张三");
		db.updateMy(Collections.singletonList(me));
		List<UserVo> stored = db.selectMy();
		assertEquals(1, stored.size());
		assertEquals("张三", stored.get(0).getNickname());
		assertEquals(Integer.valueOf(0), stored.get(0).getAge());
	}

	@Test
	public void storedTasksAreNotStoredTwiceAndKeepTheirOwnFields() {
		TaskBufferDB db = new TaskBufferDB(context);
		AssignmentDataVo task = new AssignmentDataVo();
		task.setTaskId(42L);
		task.setUserId("3");
		task.setAuthStatus("0");
		task.setTaskStatus("1");
		ImgUrl head = new ImgUrl();
		head.setFileThumbUrl("/media/head_s.jpg");
		task.setHeadImgUrl(head);
		// Inserting the same task twice must still leave one row, and the nested head image's
		// thumb URL comes back flat through getHeadUrl.
		db.insertHomePage(Collections.singletonList(task));
		db.insertHomePage(Collections.singletonList(task));
		assertEquals(1, db.selectHomePageAll().size());
		assertEquals("1", db.selectHomePageAll().get(0).getTaskStatus());
		assertEquals("/media/head_s.jpg", db.selectHomePageAll().get(0).getHeadUrl());

		HistoryTaskVo done = new HistoryTaskVo();
		done.setTaskId(42L);
		done.setUserId(3L);
		done.setHeadImgUrl(head);
		done.setHasVoice(true);
		done.setCanEvaluate(true);
		// History rows are also stored once, and the true booleans for voice and evaluation read
		// back as the text "1".
		db.insertHistory(Collections.singletonList(done));
		db.insertHistory(Collections.singletonList(done));
		Cursor c = db.history("42");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("/media/head_s.jpg", column(c, TaskBufferDB.HISTORY_HEADIMG_URL));
		assertEquals("1", column(c, TaskBufferDB.HISTORY_HAS_VOICE));
		assertEquals("1", column(c, TaskBufferDB.HISTORY_CAN_EVALUATE));
		c.close();
	}

	@Test
	public void myInformationSetBySettersIsReadByANewInstance() {
		// No save call follows the setters, so each value must already be persisted when a second
		// instance on the same context reads it.
		PMyInformation info = new PMyInformation(context);
		info.setTaskAddress("文化路");
		info.setTaskLongitude("113.727496");
		info.setTaskLatitued("34.780368");
		info.setHxPwd("im-secret");
		info.setUserId("12");

		PMyInformation again = new PMyInformation(context);
		assertEquals("文化路", again.getTaskAddress());
		assertEquals("113.727496", again.getTaskLongitude());
		assertEquals("34.780368", again.getTaskLatitued());
		assertEquals("im-secret", again.getHxPwd());
		assertEquals("12", again.getUserId());
	}

	@Test
	public void friendRequestsAndFriendsAreUpsertedByUserId() {
		FriendsDB db = new FriendsDB(context);
		FriendsDBVo apply = new FriendsDBVo();
		apply.setUserid("9");
		apply.setUsername("老李");
		// A second updateApply for user 9 must replace the name rather than add a request row.
		db.updateApply(Collections.singletonList(apply));
		apply.setUsername("李师傅");
		db.updateApply(Collections.singletonList(apply));
		assertEquals(1, db.selectApplyAll().size());
		assertEquals("李师傅", db.apply("9").getUsername());
		db.deleteApply(Collections.singletonList(apply));
		assertTrue(db.selectApplyAll().isEmpty());

		// The same object put into the friends table is found by user id, and an unknown id
		// answers null.
		db.updateFriends(Collections.singletonList(apply));
		assertEquals("李师傅", db.find("9").getUsername());
		assertNull(db.find("10"));
	}

	@Test
	public void blacklistSkipsUsersAlreadyStored() {
		BlacklistDB db = new BlacklistDB(context);
		BlackListData user = new BlackListData();
		user.setUserId("5");
		user.setNickname("阿强");
		// Adding user 5 a second time must be skipped, leaving one entry with the first nickname.
		db.insertBatchBlacklist(Collections.singletonList(user));
		db.insertBatchBlacklist(Collections.singletonList(user));
		assertEquals(1, db.selectBlacklistAll().size());
		assertEquals("阿强", db.selectBlacklistAll().get(0).getNickname());
		db.deleteBlacklist(Collections.singletonList(user));
		assertNull(db.blacklist("5"));
	}

	@Test
	public void cookiesSurviveANewStoreUntilCleared() {
		BasicClientCookie cookie = new BasicClientCookie("JSESSIONID", "abc123");
		cookie.setDomain("api.service.example");
		cookie.setPath("/");
		// The cookie is added through one store and read through a second, so it must be persisted
		// and not only held in memory; clear on the second store empties what a third store sees.
		new PCookieStore(context).addCookie(cookie);

		PCookieStore again = new PCookieStore(context);
		assertEquals(1, again.getCookies().size());
		assertEquals("abc123", again.getCookies().get(0).getValue());
		assertEquals("api.service.example", again.getCookies().get(0).getDomain());

		again.clear();
		assertTrue(new PCookieStore(context).getCookies().isEmpty());
	}
}
