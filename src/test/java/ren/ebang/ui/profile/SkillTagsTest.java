/*
 * Checks the skill-tag picker against a local backend. A user may hold up to five tags, and saving
 * needs a change. Each test seeds tags on the server, opens the picker, taps kinds by their id
 * with pick(), and reads the saved tags back with tags(). Before each test, the first launch seeds
 * the tag names the picker shows.
 */
package ren.ebang.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.ui.common.dialoghint.DialogHint;
import ren.ebang.ui.main.LabelSelectActivity;
import ren.ebang.ui.main.MainActivity;

/** Job 50: choosing my skill tags. */
@RunWith(RobolectricTestRunner.class)
public class SkillTagsTest {

	@Before
	public void server() {
		AppRun.startServer();
		ProfileCardTest.firstRun();
	}

	/** Taps the kind with this id in the list of kinds. */
	@SuppressWarnings("unchecked")
	static void pick(LabelSelectActivity screen, String kindId) {
		ListView kinds = (ListView) screen.findViewById(R.id.big_classify_list);
		for (int i = 0; i < kinds.getAdapter().getCount(); i++) {
			// Each adapter item is a map whose "id" is the kind's id as a string. The click goes
			// through the list so its item listener runs.
			if (kindId.equals(((Map<String, String>) kinds.getAdapter().getItem(i)).get("id"))) {
				kinds.performItemClick(kinds.getAdapter().getView(i, null, kinds), i, i);
				return;
			}
		}
		throw new AssertionError("no kind " + kindId);
	}

	static List<Integer> tags(String cookie) {
		// The server's saved tags are returned in the order the response lists them.
		return JSON.parseObject(AppRun.postAs(cookie, "/api/user/getTags")).getJSONArray("tags").toJavaList(Integer.class);
	}

	@Test
	public void upToFiveTagsAreChosenTheSixthRefusedAndSaved() {
		String phone = AppRun.newUser("技能甲");
		String cookie = AppRun.session(phone);
		// Tag 1 is saved before the screen opens, so it loads in slot 1 as "跑腿代购".
		AppRun.postAs(cookie, "/api/user/saveTags", "tags", "1");
		MainActivity main = AppRun.signIn(phone);
		AppRun.tap(main.findViewById(R.id.my));
		AppRun.waitFor(() -> "技能甲".equals(ProfileCardTest.text(main, R.id.name_text)));
		AppRun.tap(ProfileCardTest.view(main, R.id.label));
		LabelSelectActivity screen = AppRun.next(main);
		AppRun.waitFor(() -> "跑腿代购".equals(ProfileCardTest.text(screen, R.id.skill_text1)));

		// Picking the kind that is already chosen adds no second copy, so slot 2 stays empty.
		pick(screen, "1");
		assertEquals("", ProfileCardTest.text(screen, R.id.skill_text2));
		for (String kind : new String[] { "2", "3", "4", "5" }) {
			pick(screen, kind);
		}
		// Kinds 2 to 5 fill slots 2 to 5, which makes five in all, and slot 5 shows kind 5.
		assertEquals("家政保洁", ProfileCardTest.text(screen, R.id.skill_text5));
		// A sixth kind is refused with a hint screen, and the five chosen tags stay as they were.
		pick(screen, "6");
		DialogHint hint = AppRun.next(screen);
		assertEquals("已经超出可选限制", ProfileCardTest.text(hint, R.id.dlg_tiltie));
		assertEquals("每个人的技能最多只能拥有五个", ProfileCardTest.text(hint, R.id.dlg_text));
		hint.findViewById(R.id.dlg_one_ok).performClick();
		assertTrue(hint.isFinishing());

		// Saving toasts, closes the picker, and stores the tags in slot order.
		AppRun.tap(screen.findViewById(R.id.num));
		assertEquals("修改成功", AppRun.toast());
		assertTrue(screen.isFinishing());
		assertEquals(List.of(1, 2, 3, 4, 5), tags(cookie));
	}

	@Test
	public void savingWithoutAChangeIsRefusedAndARemovedTagIsSaved() {
		String phone = AppRun.newUser("技能乙");
		String cookie = AppRun.session(phone);
		AppRun.postAs(cookie, "/api/user/saveTags", "tags", "1", "tags", "2");
		AppRun.signIn(phone);
		// Built on its own, with no main screen, the picker still loads the saved tags 1 and 2.
		LabelSelectActivity screen = Robolectric.buildActivity(LabelSelectActivity.class).setup().get();
		AppRun.waitFor(() -> "搬运帮手".equals(ProfileCardTest.text(screen, R.id.skill_text2)));
		AppRun.tap(screen.findViewById(R.id.num));
		assertEquals("您没有做任何的改变。", AppRun.toast());

		// Removing slot 1 drops tag 1, which counts as a change, so the save goes through with
		// just tag 2.
		AppRun.tap(screen.findViewById(R.id.del_img1));
		AppRun.tap(screen.findViewById(R.id.num));
		assertEquals("修改成功", AppRun.toast());
		assertEquals(List.of(2), tags(cookie));
	}
}
