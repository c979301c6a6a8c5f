package com.dravelin.com.wzsb.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelin.com.wzsb.AppTest;
import com.dravelin.com.wzsb.R;
import com.dravelin.com.wzsb.ui.activity.team.RecordActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the team's screens tests share: rows of a list, the dialogs' buttons, the date and time
 * pickers of the booking screens.
 */
abstract class TeamTest extends AppTest {

    /** The row shown at that place of the list (scrolled to, as a user would). */
    static View row(RecyclerView list, int position) {
        // A list only binds rows near what is on screen, so an off-screen position has no holder
        // until it is scrolled to and laid out.
        list.scrollToPosition(position);
        settle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) fail("no row " + position);
        return holder.itemView;
    }

    /** Taps the tab and returns its list. */
    static RecyclerView tab(RecordActivity record, int index) {
        ((TabLayout) record.findViewById(R.id.mTabLayout)).getTabAt(index).select();
        settle();
        // Assumes the fragment list follows tab order and that selecting the tab has created the
        // fragment's view. A tab whose fragment was never added fails here with an index or null
        // error.
        return record.getSupportFragmentManager().getFragments().get(index).getView().findViewById(R.id.mRecyclerView);
    }

    /** The first row of the list that shows the text. */
    static View row(RecyclerView list, String text) {
        // Each row is scrolled to in turn, so rows off screen are found too. The first match wins,
        // so among duplicates the lowest position is returned.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (texts(row).contains(text)) return row;
        }
        // The fail above throws, so this null is never returned.
        fail("no row shows " + text);
        return null;
    }

    static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void tap(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    /** The button of the latest dialog that shows the text. */
    static void tap(Dialog dialog, String text) {
        View found = find(dialog.getWindow().getDecorView(), text);
        if (found == null) fail("no " + text + " in the dialog");
        click(found);
    }

    private static View find(View view, String text) {
        // Depth-first, in child order. A title or message with the same text as a button is
        // matched before the button if it comes earlier in the tree.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the latest dialog's right button (确定). */
    static void confirmDialog() {
        tap(dialog(), com.dravelin.com.dialog.R.id.dialog_normal_rightbtn);
    }

    /** Taps a quantity and enters a number in the dialog that asks for it. */
    static void enter(View field, String number) {
        click(field);
        ((TextView) dialog().findViewById(com.dravelin.com.dialog.R.id.dialog_normal_content)).setText(number);
        confirmDialog();
    }

    /** Taps the date field and takes the date that its picker opens on (tomorrow). */
    static void pickTomorrow(View dateField) {
        click(dateField);
        tap(dialog(), R.id.dialog_picker_finish);
    }

    /** Taps the time field and picks a slot. */
    static void pickTime(View timeField, String slot) {
        click(timeField);
        tap(dialog(), slot);
    }

    /** Opens the screen that the activity started last and keeps its controller for its lifecycle. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        // Starting the next screen can happen later than the tap, so wait for it. Peek leaves the
        // start queued, so the get below takes exactly that start, and the next open sees the one
        // after it.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The intent goes through a parcel, as it would between processes, so the new screen
        // shares no extra objects with the one that started it.
        ActivityController<T> next = Robolectric.buildActivity(expected, parceled(intent)).setup();
        settle();
        return next;
    }

    /** The user comes back to a screen that another one covered. */
    static void comeBack(ActivityController<?> screen) {
        // The callbacks a covered activity gets on its return, in order, so work done in restart
        // or start runs as it would on a device.
        screen.pause().stop().restart().start().resume();
        settle();
    }
}
