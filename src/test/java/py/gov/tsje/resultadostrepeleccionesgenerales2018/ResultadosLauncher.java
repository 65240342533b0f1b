package py.gov.tsje.resultadostrepeleccionesgenerales2018;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts ResultadosActivity on Robolectric, the app's host here, and uses it as a person would:
 * chooses the office (-Dcandidatura) and department (-Ddepartamento) positions, taps Buscar,
 * waits for the search and prints what the screen shows. Started with -Dtest=ResultadosLauncher
 * (see README); a plain mvn test leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultadosLauncher {

    @Test
    public void start() throws InterruptedException {
        // App log output is routed to the console so it shows next to what is printed below.
        ShadowLog.stream = System.out;
        ResultadosActivity activity = Robolectric.setupActivity(ResultadosActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        if (System.getProperty("candidatura") != null) {
            // Without the property, the opening selection stays. A value that is not a number
            // throws NumberFormatException.
            select(activity, R.id.candidatura_spinner, Integer.parseInt(System.getProperty("candidatura")));
        }
        if (System.getProperty("departamento") != null) {
            select(activity, R.id.departamento_spinner, Integer.parseInt(System.getProperty("departamento")));
        }
        search(activity);

        for (int id : new int[] {R.id.candidatura_spinner, R.id.departamento_spinner}) {
            Spinner spinner = activity.findViewById(id);
            List<CharSequence> entries = new ArrayList<>();
            for (int i = 0; i < spinner.getCount(); i++) {
                // The cast assumes the spinner's adapter holds CharSequence items.
                entries.add((CharSequence) spinner.getItemAtPosition(i));
            }
            System.out.println(activity.getResources().getResourceEntryName(id)
                    + (spinner.getVisibility() == View.VISIBLE ? "" : " (hidden)") + ": " + entries
                    + "\n  selected: " + spinner.getSelectedItemPosition() + " " + spinner.getSelectedItem());
        }
        TextView noData = activity.findViewById(R.id.error_nodatos_text);
        if (noData.getVisibility() == View.VISIBLE) {
            System.out.println("no data: " + noData.getText());
        }
        for (int id : new int[] {R.id.tablaCabecera, R.id.tablaCandidatos}) {
            System.out.println(activity.getResources().getResourceEntryName(id) + ":");
            for (String row : rows(activity, id)) {
                System.out.println("  " + row);
            }
        }
        // This prints null when the run showed no toast.
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Chooses a spinner position; the app's listener runs when the main looper idles, as after a tap. */
    static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Buscar and waits until a search it started has finished and shown its result. */
    static void search(Activity activity) throws InterruptedException {
        ExecutorService background = Executors.newSingleThreadExecutor();
        // A single thread runs the search's background work. shutdown still lets an already queued
        // task finish.
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity.findViewById(R.id.buscar_button).performClick();
        background.shutdown();
        // After 30 seconds the result is ignored and the test goes on, whether or not the task
        // ended. A tap that started no task ends at once.
        background.awaitTermination(30, TimeUnit.SECONDS);
        // Idling delivers the finished task's result to the screen on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of a table, each with its cells separated by " | ". */
    static List<String> rows(Activity activity, int tableId) {
        TableLayout table = activity.findViewById(tableId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            // Children that are not TableRows are skipped.
            if (table.getChildAt(i) instanceof TableRow row) {
                List<CharSequence> cells = new ArrayList<>();
                for (int c = 0; c < row.getChildCount(); c++) {
                    // Every cell is assumed to be a TextView. Empty cells give the " |  | " seen
                    // in the expected rows.
                    cells.add(((TextView) row.getChildAt(c)).getText());
                }
                rows.add(String.join(" | ", cells));
            }
        }
        return rows;
    }
}
