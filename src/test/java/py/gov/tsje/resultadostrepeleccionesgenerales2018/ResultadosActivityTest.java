/*
 * Runs ResultadosActivity under Robolectric against a local results server built from
 * stubs/actas.txt and checks what the screen shows. Each test picks spinner positions and taps
 * Buscar through the launcher's select and search helpers, then reads both tables as rows of cells
 * joined by " | ". Setup starts the server and sets resultados.url to its address before the
 * activity is created, and teardown stops it and clears the property. The expected numbers come
 * from that data file.
 */
package py.gov.tsje.resultadostrepeleccionesgenerales2018;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static py.gov.tsje.resultadostrepeleccionesgenerales2018.ResultadosLauncher.rows;
import static py.gov.tsje.resultadostrepeleccionesgenerales2018.ResultadosLauncher.search;
import static py.gov.tsje.resultadostrepeleccionesgenerales2018.ResultadosLauncher.select;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.ResultadosServer;

/** The screen's jobs, against the stand-in results server and its data file stubs/actas.txt. */
@RunWith(RobolectricTestRunner.class)
public class ResultadosActivityTest {

    /**
     * Stopped in stopServer, so a test that swaps in its own server must store it here for
     * teardown to stop it.
     */
    private HttpServer server;
    private ResultadosActivity activity;

    @Before
    public void startScreen() throws IOException {
        // Port 0 lets the system choose a free port, so the real port is read back from getAddress
        // for the URL.
        server = ResultadosServer.start(0, Path.of("stubs/actas.txt"));
        System.setProperty("resultados.url", "http://localhost:" + server.getAddress().getPort());
        activity = Robolectric.setupActivity(ResultadosActivity.class);
        // Idling runs the work that creation posted to the main looper, so the first assertions
        // see a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Cleared so a URL set by one test, including the closed port below, does not carry over
        // into the next.
        System.clearProperty("resultados.url");
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void assertCleared() {
        // rows counts only TableRow children, so an empty list means neither table holds a data
        // row.
        assertEquals(List.of(), rows(activity, R.id.tablaCabecera));
        assertEquals(List.of(), rows(activity, R.id.tablaCandidatos));
    }

    @Test
    public void opensWithOfficeChoiceOnly() {
        Spinner office = activity.findViewById(R.id.candidatura_spinner);
        // Three entries: position 0 plus the two offices, and tests treat position 0 as no office
        // chosen.
        assertEquals(3, office.getCount());
        assertEquals("Presidente", office.getItemAtPosition(1));
        assertEquals("Gobernador", office.getItemAtPosition(2));
        assertEquals(View.GONE, visibility(R.id.departamento_spinner));
        assertEquals("Buscar", ((Button) activity.findViewById(R.id.buscar_button)).getText().toString());
        assertEquals(View.GONE, visibility(R.id.error_nodatos_text));
        assertCleared();
        Menu menu = new RoboMenu();
        // The screen creates an options menu but adds no items to it.
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(0, menu.size());
    }

    @Test
    public void governorShowsDepartmentsAndEveryChangeClearsTheResult() throws InterruptedException {
        select(activity, R.id.candidatura_spinner, 2);
        select(activity, R.id.candidatura_spinner, 1);
        // This president search fills the tables, so the switch to governor on the next line must
        // be what empties them.
        search(activity);
        select(activity, R.id.candidatura_spinner, 2);
        assertCleared();
        Spinner department = activity.findViewById(R.id.departamento_spinner);
        assertEquals(View.VISIBLE, department.getVisibility());
        // Position 0 plus seventeen departments, with Alto Paraguay last at position 17.
        assertEquals(18, department.getCount());
        assertEquals("Alto Paraguay", department.getItemAtPosition(17));

        select(activity, R.id.departamento_spinner, 11);
        search(activity);
        assertEquals("GOBERNADOR - CENTRAL", rows(activity, R.id.tablaCabecera).get(0));
        // Changing only the department also clears an earlier result.
        select(activity, R.id.departamento_spinner, 10);
        assertCleared();

        select(activity, R.id.candidatura_spinner, 1);
        assertEquals(View.GONE, department.getVisibility());
        // Going back to president hides the department spinner and resets it to position 0.
        assertEquals(0, department.getSelectedItemPosition());
    }

    @Test
    public void presidentShowsTheNationalCount() throws InterruptedException {
        select(activity, R.id.candidatura_spinner, 1);
        search(activity);

        List<String> header = rows(activity, R.id.tablaCabecera);
        assertEquals("PRESIDENTE", header.get(0));
        assertEquals("Mesas Instaladas | Hora", header.get(1));
        // The server sends hour, minute and second as plain integers, so each part may have one or
        // two digits. The leading 4 is the number of president actas.
        assertTrue(header.get(2), header.get(2).matches("4 \\| \\d{1,2}:\\d{1,2}:\\d{1,2}"));
        // 3 of the 4 actas are published, and 3 / 4 gives 75.00%.
        assertEquals(List.of("Mesas Escrutadas | Porcentaje", "3 | 75.00%"), header.subList(3, 5));
        // Each list fills two rows, with the party under the candidate's name. Total 643 is 278 +
        // 256 + 95 list votes plus 9 blank and 5 null votes.
        assertEquals(List.of(
                "Lista | Candidato | Votos",
                "1 | Mario Gonzalez | 278", " | Partido Azul | ",
                "2 | Laura Rivas | 256", " | Alianza Verde | ",
                "3 | Pedro Acosta | 95", " | Frente Rojo | ",
                " |  | Blancos:  9", " |  | Nulos:  5", " |  | Total:  643"), rows(activity, R.id.tablaCandidatos));
        assertEquals(View.GONE, visibility(R.id.error_nodatos_text));
    }

    @Test
    public void aNewTapDropsTheSearchStillDownloading() throws InterruptedException {
        List<Runnable> downloads = new ArrayList<>();
        // Queued downloads only go into the list until the test runs them, so the test controls
        // when a search finishes.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        Button buscar = activity.findViewById(R.id.buscar_button);
        select(activity, R.id.candidatura_spinner, 1);
        buscar.performClick();
        // This runs the first download on the test thread. Its result is only posted to the main
        // looper, and the second tap comes before that post is handled.
        downloads.forEach(Runnable::run);
        ((Spinner) activity.findViewById(R.id.candidatura_spinner)).setSelection(2);
        buscar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the president result from the earlier tap is not left on screen.
        assertCleared();

        downloads.clear();
        select(activity, R.id.candidatura_spinner, 1);
        buscar.performClick();
        // search installs a real executor and waits, so this newer search finishes first. The
        // older download queued by the click just above runs afterwards.
        search(activity);
        downloads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // These are the same 5 header and 10 candidate rows as a single president search, so the
        // late older download neither adds nor replaces rows.
        assertEquals(5, rows(activity, R.id.tablaCabecera).size());
        assertEquals(10, rows(activity, R.id.tablaCandidatos).size());
    }

    @Test
    public void governorShowsOnlyTheChosenDepartment() throws InterruptedException {
        select(activity, R.id.candidatura_spinner, 2);
        select(activity, R.id.departamento_spinner, 10);
        search(activity);

        List<String> header = rows(activity, R.id.tablaCabecera);
        // Position 10 is Alto Paraná, which has two actas, both published, giving 2 | 100.00%.
        // Only lists 1 and 3 run there: 140 + 165 + 4 + 1 = 310.
        assertEquals("GOBERNADOR - ALTO PARANÁ", header.get(0));
        assertTrue(header.get(2), header.get(2).startsWith("2 | "));
        assertEquals("2 | 100.00%", header.get(4));
        assertEquals(List.of(
                "Lista | Candidato | Votos",
                "1 | Hugo Ruiz | 140", " | Partido Azul | ",
                "3 | Elena Sosa | 165", " | Frente Rojo | ",
                " |  | Blancos:  4", " |  | Nulos:  1", " |  | Total:  310"), rows(activity, R.id.tablaCandidatos));
    }

    @Test
    public void incompleteChoiceSendsNothing() throws InterruptedException {
        search(activity);
        select(activity, R.id.candidatura_spinner, 2);
        search(activity);

        // Nothing chosen, then governor without a department: each search logs "Datos
        // insuficientes" once. No API_URL log means no request was made.
        assertEquals(2, ShadowLog.getLogsForTag("Error").stream()
                .filter(log -> log.msg.equals("Datos insuficientes")).count());
        assertEquals(List.of(), ShadowLog.getLogsForTag("API_URL"));
        assertCleared();
    }

    @Test
    public void departmentWithoutTablesShowsNoData() throws InterruptedException {
        select(activity, R.id.candidatura_spinner, 2);
        // Position 17 matches no actas, so the server reports totalMesas 0 and mesasPublicadas -1.
        select(activity, R.id.departamento_spinner, 17);
        search(activity);

        assertEquals(View.VISIBLE, visibility(R.id.error_nodatos_text));
        assertCleared();
    }

    @Test
    public void unreachableServerLeavesTheScreenCleared() throws IOException, InterruptedException {
        // Closing the socket frees its port with nothing listening there, so the connection is
        // refused. The property is changed after the activity exists, so the URL is read when the
        // search runs.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("resultados.url", "http://localhost:" + closed.getLocalPort());
        }
        select(activity, R.id.candidatura_spinner, 1);
        search(activity);

        // A failed connection logs one ERROR but does not show the no-data text, unlike a
        // department without actas.
        assertEquals(1, ShadowLog.getLogsForTag("ERROR").size());
        assertEquals(View.GONE, visibility(R.id.error_nodatos_text));
        assertCleared();
    }

    @Test
    public void candidateWithoutVotesShowsJsonArrayFail() throws IOException, InterruptedException {
        server.stop(0);
        // The replacement gets a new port, so resultados.url must be set again below.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The candidate has no votos field, and totales lacks the blank, null and total
            // counts.
            byte[] body = ("{\"totales\":{\"totalMesas\":1,\"mesasPublicadas\":1},\"hora\":{},"
                    + "\"candidatos\":[{\"numLista\":\"1\",\"nomCandidato\":\"Sin Votos\"}]}").getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("resultados.url", "http://localhost:" + server.getAddress().getPort());
        select(activity, R.id.candidatura_spinner, 1);
        search(activity);

        assertEquals("JsonArray fail", ShadowToast.getTextOfLatestToast());
    }
}
