package tech.melvirix.emergencyinformation.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import tech.melvirix.emergencyinformation.R;

/**
 * Works a record list screen as its user does: the open dialog's fields and words, a row's buttons.
 */
final class RecordScreen {

    /** Opens the main screen as the app does and goes to the tab of a bottom-bar button. */
    @SuppressWarnings("unchecked")
    static <F extends Fragment> F open(int button) {
        return open(Robolectric.buildActivity(MainActivity.class).setup().get(), button);
    }

    @SuppressWarnings("unchecked")
    static <F extends Fragment> F open(MainActivity main, int button) {
        click(main.findViewById(button));
        int page = ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem();
        return (F) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static void click(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    /** Answers Yes on the delete question that is showing. */
    static void confirm() {
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static View row(RecyclerView list, int position, int id) {
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The text of view id on each row, top to bottom. */
    static List<String> column(RecyclerView list, int id) {
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i, id)).getText().toString());
        }
        return texts;
    }

    private static void layOut(RecyclerView list) {
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }
}
