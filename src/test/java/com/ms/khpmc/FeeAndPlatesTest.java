/*
 * Robolectric tests of the parking-fee query and of the plate list used for fee notices. query()
 * fills in the plate and car type and presses search; the tests then read the result box for
 * tickets, the no-data notice, empty input, failed or non-fee replies, and leaving the screen
 * mid-query. The plate list is checked for adding, format checks, duplicates, disabling and
 * deleting.
 */
package com.ms.khpmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ms.khpmc.SQLite.sql_tbset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;

/** The parking-fee query and the car plates for fee notices. */
@RunWith(RobolectricTestRunner.class)
public class FeeAndPlatesTest {

    /**
     * Types the plate, picks the car-type position in the spinner, taps search and returns the
     * result box, which may fill in later.
     */
    private static TextView query(MainActivity activity, String plate, int type) {
        ((EditText) activity.findViewById(R.id.cso_text_a)).setText(plate);
        ((Spinner) activity.findViewById(R.id.cso_cartype)).setSelection(type);
        Ui.settle(100);
        Ui.click(activity, R.id.cso_imgbt);
        return (TextView) activity.findViewById(R.id.cso_showbox);
    }

    @Test
    public void feeQueryListsTheUnpaidTickets() {
        MainActivity activity = Ui.start(4);
        assertEquals("停車費查詢", MainActivity.tv.getText().toString());
        TextView box = query(activity, "ABC-1234", 0);
        Ui.until(() -> box.getText().toString().startsWith("單號"));
        // Each ticket is four labelled lines followed by this dashed separator, with a blank line
        // on each side, and the box ends with the parkcharge_str note after the last ticket.
        String line = "\n----------------------------------\n\n";
        assertEquals("單號：T1051201001\n停車時間：2026-12-01 09:15\n繳費期限：2026-12-21\n金額：60" + line
                + "單號：T1051208044\n停車時間：2026-12-08 18:40\n繳費期限：2026-12-28\n金額：40" + line
                + activity.getString(R.string.parkcharge_str), box.getText().toString());
    }

    @Test
    public void feeQueryWithoutTicketsEmptyPlateOrServer() throws Exception {
        MainActivity activity = Ui.start(4);
        // An empty plate is refused before any request: an alert asks for a plate and the box
        // stays empty.
        TextView box = query(activity, "", 0);
        assertEquals("請輸入車牌號。", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals("", box.getText().toString());

        // Car type 1 has no tickets for the plate: the box starts with the no-data text and a
        // dialog with title, message and close button appears, which closing dismisses.
        query(activity, "ABC-1234", 1);
        Ui.until(() -> box.getText().toString().startsWith("查無資料"));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("提示", "無欠費資料。\n註：查詢結果不含當日停車紀錄。 ", "關閉"),
                Ui.texts(notice.getWindow().getDecorView()));
        notice.findViewById(R.id.msg_btclose).performClick();
        assertFalse(notice.isShowing());

        Ui.proxied(null, () -> {
            query(activity, "ABC-1234", 0);
            Ui.until(() -> "暫時無法查詢".equals(Ui.toast()));
        });

        // an error page is no answer about the fees
        ShadowToast.reset();
        Ui.proxied("<html><body>Service Unavailable<br></body></html>", () -> {
            query(activity, "ABC-1234", 0);
            Ui.until(() -> "暫時無法查詢".equals(Ui.toast()));
        });
        // After both failed replies the box holds only the parkcharge_str note, with no error
        // text.
        assertEquals(activity.getString(R.string.parkcharge_str), box.getText().toString());

        // the screen is left before the reply comes
        ((EditText) activity.findViewById(R.id.cso_text_a)).setText("ABC-1234");
        activity.findViewById(R.id.cso_imgbt).performClick();
        // The click starts the query, and the switch to news is then forced through at once with
        // executePendingTransactions. The later reply must neither crash nor take the view back,
        // so NewsFragment is still shown after 1500 ms.
        activity.displayView(5);
        activity.getSupportFragmentManager().executePendingTransactions();
        Ui.settle(1500);
        assertTrue(Ui.shown(activity) instanceof NewsFragment);
    }

    /**
     * Builds a fresh row view from the current adapter on each call, so callers call it again
     * after every change to see the new state.
     */
    private static View row(MainActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.caridlist);
        return list.getAdapter().getView(position, null, list);
    }

    private static void add(MainActivity activity, String plate) {
        ((EditText) activity.findViewById(R.id.caridinput)).setText(plate);
        Ui.click(activity, R.id.addnewbt);
    }

    /**
     * Taps the row's button and accepts the confirmation dialog through its positive button.
     */
    private static void confirm(View row, int button) {
        row.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void carPlatesAreAddedToggledAndRemoved() {
        MainActivity activity = Ui.start(1);
        // displayView(18) opens the plate list. It stores JPush's registration ID as Token in
        // sql_tbset and shows a notice dialog; with no plates stored, the list has no adapter at
        // all.
        activity.displayView(18);
        Ui.settle(300);
        String token = new sql_tbset(activity).get("Token");
        assertEquals(JPushInterface.getRegistrationID(activity), token);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) notice.findViewById(R.id.msg_title)).getText().toString());
        notice.findViewById(R.id.msg_btclose).performClick();
        ListView list = (ListView) activity.findViewById(R.id.caridlist);
        assertNull(list.getAdapter());

        // A plate without the hyphen is rejected with a toast; with the hyphen it is added, the
        // input is cleared and the row is shown in black.
        add(activity, "AB1234");
        assertEquals("請輸入您的車牌號！", Ui.toast());
        add(activity, "AB-1234");
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("", ((EditText) activity.findViewById(R.id.caridinput)).getText().toString());
        TextView plate = (TextView) row(activity, 0).findViewById(R.id.show_carid);
        assertEquals("AB-1234", plate.getText().toString());
        assertEquals(Color.BLACK, plate.getCurrentTextColor());
        // Adding the same plate again fails with a toast rather than adding a second row.
        add(activity, "AB-1234");
        Ui.until(() -> "車牌號新增失敗！".equals(Ui.toast()));

        // Disabling a plate turns its text red and relabels the button to set the plate for push.
        confirm(row(activity, 0), R.id.disable_bt);
        Ui.until(() -> ((Button) row(activity, 0).findViewById(R.id.disable_bt)).getText().toString().equals("設定為推播"));
        assertEquals(Color.RED, ((TextView) row(activity, 0).findViewById(R.id.show_carid)).getCurrentTextColor());

        // Deleting the only plate leaves an adapter with zero rows rather than no adapter.
        confirm(row(activity, 0), R.id.delcarid_bt);
        Ui.until(() -> list.getAdapter().getCount() == 0);
    }

}
