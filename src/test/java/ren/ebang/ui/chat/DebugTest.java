package ren.ebang.ui.chat;

import android.widget.TextView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.usermanage.im.db.InviteMessgeDao;

@RunWith(RobolectricTestRunner.class)
public class DebugTest {
	@Test
	public void probe() {
		AppRun.startServer();
		String me = AppRun.newUser("我自己");
		Device other = new Device("小王");
		MainActivity main = null;
		try { main = Device.signIn(me); } catch (Throwable t) { System.out.println("DBG signIn failed toast=" + ShadowToast.getTextOfLatestToast() + " signin=" + EBangApplication.getInstance().cacheLand.getSignIn()); throw t; }
		System.out.println("DBG em user " + EMChatManager.getInstance().getCurrentUser() + " myid " + EBangApplication.getInstance().cacheLand.getUserId());
		System.out.println("DBG send " + other.send("invite", EMChatManager.getInstance().getCurrentUser(), "hi", null));
		for (int i = 0; i < 20; i++) {
			AppRun.waitFor(() -> true);
			try { Thread.sleep(200); } catch (Exception e) {}
		}
		TextView badge = (TextView) main.findViewById(R.id.unread_msg_number);
		System.out.println("DBG badge " + badge.getVisibility() + " " + badge.getText() + " applyCon " + EBangApplication.getInstance().getApplyCon()
				+ " invites " + new InviteMessgeDao(main).getMessagesList().size() + " logged " + EMChat.getInstance().isLoggedIn());
	}
}
