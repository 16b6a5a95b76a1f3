/*
 * Opens, one after another, activities that no other screen starts, each built from an intent, and
 * checks what a tap or a load does on it. The open helper takes extras as alternating key and
 * value strings and returns the activity after setup. Covered in turn: a user's profile with its
 * head image, a date wheel returning its result, the photo picker's gallery intent, a rating form,
 * a menu dialog, a date slider, two label screens, and a map screen that must stop receiving
 * location fixes once destroyed.
 */
package ren.ebang.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ren.ebang.ui.main.Nearby.text;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.ui.common.datepicke.DateSlider;
import ren.ebang.ui.main.LabelSelectTwoActivity;
import ren.ebang.ui.task.JobHuntTwoActivity;
import ren.ebang.ui.usermanage.AppraiseActivity;
import ren.ebang.ui.usermanage.MoreDialog;
import ren.ebang.ui.usermanage.UserDetailActivity;
import ren.ebang.ui.usermanage.WheelDialog;
import ren.ebang.ui.viewall.map.AppointUserActivity;
import ren.ebang.util.AddPhotoActivity;
import ren.ebang.util.TakeSystem;

/** The screens nothing in the app opens: each opens by intent and does what its code does. */
@RunWith(RobolectricTestRunner.class)
public class OrphanScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void server() {
		AppRun.startServer();
	}

	private <T extends Activity> T open(Class<T> type, String... extras) {
		Intent intent = new Intent(app, type);
		// Extras pair up as key then value, so ("userId", "7") puts one extra userId=7; an odd
		// count makes extras[i + 1] run past the end and throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void orphanScreensOpenByIntentAndDoWhatTheirCodeDoes() {
		String phone = AppRun.newUser("无人问津");
		String userId = AppRun.idOf(phone);
		UserDetailActivity user = open(UserDetailActivity.class, "userId", userId);
		// The profile fills in only after the backend answers, so the name is awaited before the
		// other fields are read.
		AppRun.waitFor(() -> "无人问津".equals(text(user, R.id.name_text)));
		assertEquals(userId, text(user, R.id.id_text));
		assertEquals("男", text(user, R.id.sex_text));
		String head = JSON.parseObject(AppRun.post("/api/user/get", "userIds", userId)).getJSONArray("data").getJSONObject(0)
				.getJSONObject("headImgUrl").getString("fileThumbUrl");
		// Universal Image Loader keys its memory cache by image URI, an underscore and the target
		// size, so a key holding the thumbnail URL followed by "_" shows the head image was
		// loaded.
		AppRun.waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.contains(head + "_")));

		WheelDialog wheel = open(WheelDialog.class, "showDate", "19900315");
		AppRun.tap(wheel.findViewById(R.id.dateSliderOkButton));
		assertEquals(1011, shadowOf(wheel).getResultCode());
		assertEquals("19900315", shadowOf(wheel).getResultIntent().getStringExtra("nowDay"));
		// The date handed in as yyyyMMdd comes back unchanged in nowDay and as year, month and day
		// text in showDay.
		assertEquals("1990年03月15日", shadowOf(wheel).getResultIntent().getStringExtra("showDay"));

		AddPhotoActivity photo = open(AddPhotoActivity.class);
		AppRun.tap(photo.findViewById(R.id.img));
		// Tapping the image opens a popup window; its photo entry is what starts the gallery pick.
		AppRun.tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo));
		IntentForResult pick = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		assertEquals(3021, pick.requestCode);

		AppraiseActivity appraise = open(AppraiseActivity.class);
		assertEquals("评价", text(appraise, R.id.tv_title));
		((RatingBar) appraise.findViewById(R.id.room_ratingbar)).setRating(4.5f);
		AppRun.tap(appraise.findViewById(R.id.submit_btn));
		assertFalse("submitting only keeps the rating", appraise.isFinishing());

		MoreDialog more = open(MoreDialog.class);
		AppRun.tap(more.findViewById(R.id.report));
		assertFalse(more.isFinishing());
		// The slider's OK is tapped only to see that it runs without throwing.
		AppRun.tap(open(DateSlider.class).findViewById(R.id.dateSliderOkButton));

		LabelSelectTwoActivity labels = open(LabelSelectTwoActivity.class, "classify", "跑腿代购");
		assertEquals("跑腿代购", text(labels, R.id.tv_title));
		new TakeSystem(app);
		JobHuntTwoActivity kinds = open(JobHuntTwoActivity.class, "id", "1", "classify", "跑腿代购");
		assertEquals("跑腿代购", text(kinds, R.id.tv_title));
		assertEquals("no kind has sub-kinds", 0, ((ListView) kinds.findViewById(R.id.item_view)).getCount());
		AppRun.tap(kinds.findViewById(R.id.main_ico));
		assertTrue(kinds.isFinishing());

		ActivityController<AppointUserActivity> screen = Robolectric.buildActivity(AppointUserActivity.class).setup();
		AppointUserActivity known = screen.get();
		BaiduMap map = ((MapView) known.findViewById(R.id.bmapViews)).getMap();
		// The map gets its location data asynchronously, so the wait holds until the first fix
		// arrives.
		AppRun.waitFor(() -> map.getLocationData() != null);
		assertEquals("认识的人", text(known, R.id.num));
		AppRun.tap(known.findViewById(R.id.main_ico));
		assertTrue(known.isFinishing());
		screen.pause().stop().destroy();
		map.setMyLocationData(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// After full teardown the location is cleared and three seconds of main looper time pass;
		// any fix delivered in that window would set it again and fail the check.
		assertNull("no fixes once the screen is gone", map.getLocationData());
	}
}
