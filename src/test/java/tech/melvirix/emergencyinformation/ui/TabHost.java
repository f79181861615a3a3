/*
 * Static helpers that work a tab's views and dialogs as a user would. Each action that can post
 * work (typing, clicking, confirming, scrolling) runs the main looper afterwards, so the tab's
 * response has happened before the test checks the result. Dialog helpers always act on the most
 * recently shown dialog.
 */
package tech.melvirix.emergencyinformation.ui;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

import tech.melvirix.emergencyinformation.AppTestCase;

import static org.robolectric.Shadows.shadowOf;

/**
 * Works a tab's views and dialogs as a user would.
 */
public abstract class TabHost extends AppTestCase {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void enter(View parent, int id, String value) {
        ((TextView) parent.findViewById(id)).setText(value);
        idle();
    }

    static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    /**
     * Returns the decor view of the latest dialog, so its fields can be found by id like any view.
     */
    static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    /** Answers "yes" to the delete confirmation. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Counts the adapter's items, not the views laid out on screen.
     */
    static int rows(View parent, int listId) {
        return ((RecyclerView) parent.findViewById(listId)).getAdapter().getItemCount();
    }

    static View row(View parent, int listId, int position) {
        RecyclerView list = parent.findViewById(listId);
        // Scrolling and idling first makes sure the row is laid out;
        // findViewHolderForAdapterPosition only finds holders that are currently bound.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(View parent, int listId, int position, int id) {
        return text(row(parent, listId, position), id);
    }

    static void rowClick(View parent, int listId, int position, int id) {
        click(row(parent, listId, position), id);
    }
}
