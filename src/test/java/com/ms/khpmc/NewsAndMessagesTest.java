/*
 * Robolectric tests of news, messages and JPush notices. The news list hides ended items and opens
 * a detail, and the message list opens one message and closes its dialog when loading fails. Push
 * broadcasts pass through PushReceiver into sql_message_list and MsgShowActivity, and getall()
 * leaves out stored notices older than 31 days.
 */
package com.ms.khpmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ms.khpmc.SQLite.sql_message_list;
import com.ms.khpmc.server.MsgListActivity;
import com.ms.khpmc.server.MsgShowActivity;
import com.ms.khpmc.server.msgobj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** News, messages and push notices. */
@RunWith(RobolectricTestRunner.class)
public class NewsAndMessagesTest {

    @Test
    public void newsListsTheCurrentItemsAndOpensOne() {
        MainActivity activity = Ui.start(5);
        ListView list = (ListView) activity.findViewById(R.id.newsList);
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Each current row shows the title and the date range.
        assertEquals(Arrays.asList("元旦連假停車優惠", "2026/12/01 - 2036/01/05"),
                Ui.texts(list.getAdapter().getView(0, null, list)));
        // An ended item still has a row, but it is empty and GONE, so the count of three includes
        // it.
        View ended = list.getAdapter().getView(2, null, list);
        assertTrue(Ui.texts(ended).isEmpty());
        assertEquals(View.GONE, ended.getVisibility());

        // Tapping the second row opens NewsDetailFragment with title, range and body.
        shadowOf(list).performItemClick(1);
        assertTrue(Ui.shown(activity) instanceof NewsDetailFragment);
        assertEquals(Arrays.asList("路邊停車新增行動支付", "2026/11/20 - 2036/03/31", "自12月起路邊停車費可使用行動支付繳納。"),
                Ui.texts(Ui.shown(activity).getView()));
    }

    @Test
    public void messagesListAndShowOne() throws Exception {
        MainActivity activity = Ui.start(17);
        activity.displayView(20);
        assertTrue(Ui.shown(activity) instanceof Msgnew);
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        // A row shows the title, summary, read count and publish date.
        assertEquals(Arrays.asList("高鐵左營站停車場擴建", "新增200個汽車停車位", "86", "2026-12-05"), Ui.texts(row));

        row.performClick();
        assertTrue(Ui.shown(activity) instanceof Msgnew_show);
        // The message body loads after the fragment is shown, so the test waits for all three
        // texts; the header joins read count and publish time in one line.
        Ui.until(() -> Ui.texts(Ui.shown(activity).getView()).size() == 3);
        assertEquals(Arrays.asList("高鐵左營站停車場擴建", "   閱讀數：86   發布時間：2026-12-05",
                "高鐵左營站停車場擴建完工，新增200個汽車停車位，12月15日起開放。"), Ui.texts(Ui.shown(activity).getView()));

        // a message that cannot be loaded closes its dialog
        Ui.proxied(null, () -> {
            // Opening Msgnew_show when its load fails must dismiss its loading dialog.
            Ui.open(activity, new Msgnew_show());
            Ui.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
    }

    private static void push(Application app, String action, String alert) {
        // Setting the package limits the broadcast to this app's own receivers, and the alert
        // travels as the JPush extra that the receiver reads.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_ALERT, alert));
        Ui.settle(50);
    }

    @Test
    public void pushNoticeIsStoredOpenedListedAndDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        push(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED, "ABC-1234 有停車費將於12/21到期");
        push(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED, "XYZ-789 有停車費將於12/30到期");
        // The two received notices are stored; the opened one starts MsgShowActivity with the
        // broadcast's extras.
        push(app, JPushInterface.ACTION_NOTIFICATION_OPENED, "XYZ-789 有停車費將於12/30到期");

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MsgShowActivity.class.getName(), opened.getComponent().getClassName());
        MsgShowActivity show = Robolectric.buildActivity(MsgShowActivity.class, opened).setup().get();
        assertTrue(Ui.texts(show).containsAll(Arrays.asList("查看訊息", "XYZ-789 有停車費將於12/30到期")));
        // The button there starts MainActivity with toid 4 and finishes the message screen.
        Ui.click(show, R.id.i2);
        Intent back = shadowOf(show).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(4, back.getIntExtra("toid", 0));
        assertTrue(show.isFinishing());

        MainActivity activity = Ui.start(17);
        // displayView(19) shows the stored notices newest first; a row's delete button removes it
        // at once, leaving the older one.
        activity.displayView(19);
        assertTrue(Ui.shown(activity) instanceof MsgListActivity);
        ListView list = (ListView) activity.findViewById(R.id.msg_list);
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("XYZ-789 有停車費將於12/30到期", Ui.texts(newest).get(0));
        newest.findViewById(R.id.delbts).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("ABC-1234 有停車費將於12/21到期", Ui.texts(list.getAdapter().getView(0, null, list)).get(0));
    }

    @Test
    public void storedNoticesOlderThan31DaysAreDropped() {
        sql_message_list db = new sql_message_list(RuntimeEnvironment.getApplication());
        db.insert("old");
        db.insert("recent");
        long now = System.currentTimeMillis() / 1000;
        // Time is stored in seconds: 2678401 is 31 days (31 × 86400 = 2678400) plus one second,
        // just past the limit, while 2678300 is 100 seconds inside it.
        db.getWritableDatabase().execSQL("UPDATE messagelist SET Time = ? WHERE msgval = ?", new Object[] {now - 2678401, "old"});
        db.getWritableDatabase().execSQL("UPDATE messagelist SET Time = ? WHERE msgval = ?", new Object[] {now - 2678300, "recent"});
        // getall() leaves out rows older than 31 days, so only the recent notice comes back.
        List<msgobj> left = db.getall();
        assertEquals(1, left.size());
        assertEquals("recent", left.get(0).getmsg());
    }
}
