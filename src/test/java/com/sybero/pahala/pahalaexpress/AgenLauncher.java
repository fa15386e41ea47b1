/*
 * Starts AgenActivity for a regency and idles the main looper until its progress dialog closes. It
 * also gives tests readers for the heading text and the table cells. run prints those same values,
 * or prints the alert's title and message when an alert is still on screen.
 */
package com.sybero.pahala.pahalaexpress;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs AgenActivity under Robolectric, through the manifest's AppController, for the
 * regency given as -Dkabupaten, and prints what the screen shows once the response is delivered.
 * Surefire's default patterns leave it out; run it with -Dtest=AgenLauncher (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AgenLauncher {

    /** Starts AgenActivity as a caller would and idles the main looper until the dialog is gone. */
    static AgenActivity start(String kabupaten) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgenActivity.class);
        intent.putExtra("kabupaten", kabupaten);
        // setup takes the activity through its start-up lifecycle, so the latest dialog read next
        // is taken to be the progress dialog it showed.
        AgenActivity activity = Robolectric.buildActivity(AgenActivity.class, intent).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The 15-second cap keeps a missing reply from hanging the run. On timeout, start returns
        // anyway and the callers' assertions decide.
        long end = System.currentTimeMillis() + 15000;
        while (progress.isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Each pass runs whatever was posted to the main looper since the last one, and the
            // short sleep gives other threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    static String heading(AgenActivity activity) {
        return ((TextView) activity.findViewById(R.id.textView11)).getText().toString();
    }

    /** The cells of one table row, each followed by "|". */
    static String cells(TableLayout table, int row) {
        TableRow tr = (TableRow) table.getChildAt(row);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < tr.getChildCount(); i++) {
            // Every cell is cast to TextView, so a row holding another view type would throw.
            s.append(((TextView) tr.getChildAt(i)).getText()).append('|');
        }
        return s.toString();
    }

    @Test
    public void run() throws InterruptedException {
        AgenActivity activity = start(System.getProperty("kabupaten"));
        Dialog latest = ShadowDialog.getLatestDialog();
        // A dialog still showing after start is treated as the alert for a failed request, so its
        // title and message are printed instead of the table.
        if (latest.isShowing()) {
            ShadowAlertDialog alert = shadowOf((AlertDialog) latest);
            System.out.println(alert.getTitle() + ": " + alert.getMessage());
            return;
        }
        System.out.println(heading(activity));
        TableLayout table = activity.findViewById(R.id.table_main);
        for (int r = 0; r < table.getChildCount(); r++) {
            System.out.println(cells(table, r));
        }
    }
}
