package yo.Jewel.Spreadsheets;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sheetserver.SheetServer;

/** The jobs that call web services, against the stand-in in stubs/ loaded from stubs/sheets. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
    HttpServer server;

    @Before
    public void startStandIn() throws Exception {
        server = SheetServer.start(0, new File("stubs/sheets"));
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        SpreadSheets.readScriptUrl = base + "/read";
        SpreadSheets.rowsApiUrl = base + "/rows";
        SpreadSheets.writeScriptUrl = base + "/write";
        SpreadSheets.sheetId = "demo";
        SpreadSheets.sheetName = "Sheet1";
    }

    @After
    public void stopStandIn() {
        server.stop(0);
    }

    static String closedUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    static List<?> fetch(String sheet) throws InterruptedException {
        final AtomicReference<Object> call = new AtomicReference<>();
        new DatabaseAPI("demo", sheet, null).setTranslateListener(new DatabaseAPI.TranslateListener() {
            @Override
            public void onSuccess(String response, int rows) {
                call.set(asList(response, rows));
            }

            @Override
            public void onFailure(String error_msg) {
                call.set(asList(error_msg));
            }
        });
        return (List<?>) Await.call(call);
    }

    @Test
    public void fetchesSheetAndListsAColumn() throws Exception {
        List<?> fetched = fetch("Sheet1");
        assertEquals(3, fetched.get(1));
        assertEquals(asList("onComplete", "city", asList("Oslo", "Rome", "Oslo"), 3),
                JsonJobsTest.toList("city", 0, (String) fetched.get(0)));
    }

    @Test
    public void fetchWithNothingListeningFails() throws Exception {
        SpreadSheets.readScriptUrl = closedUrl();
        assertEquals(asList("Network Error"), fetch("Sheet1"));
    }

    static Object row(int rows, int sheetNumber) throws InterruptedException {
        final AtomicReference<Object> call = new AtomicReference<>();
        new GetRow(rows, sheetNumber, "demo").setRowValues(new GetRow.RowValues() {
            @Override
            public void onRowSuccess(int rows, List<String> values, List<String> keys, int sheetNumber) {
                call.set(asList(rows, values, keys, sheetNumber));
            }

            @Override
            public void onRowFailure(String error_msg) {
                call.set(error_msg);
            }
        });
        return Await.call(call);
    }

    @Test
    public void getsOneRowOfASheet() throws Exception {
        assertEquals(asList(2, asList("Ann", "Oslo", "34"), asList("name", "city", "age"), 1), row(2, 1));
        assertEquals("Network Error or any unknown error!", row(5, 1));
    }

    static String write(int cols, int rows, String value) throws InterruptedException {
        final AtomicReference<Object> call = new AtomicReference<>();
        new SendCellData(cols, rows, value).setCellEditor(new SendCellData.CellEditor() {
            @Override
            public void onCellAdded(int cols, int rows, String values, String status) {
                call.set(status);
            }
        });
        return (String) Await.call(call);
    }

    @Test
    public void writtenCellShowsInTheNextFetch() throws Exception {
        assertEquals("200", write(2, 3, "Bergen & Co"));
        JSONObject bob = new JSONObject((String) fetch("Sheet1").get(0)).getJSONArray("Sheet1").getJSONObject(1);
        assertEquals("Bergen & Co", bob.getString("city"));
    }

    @Test
    public void failedWriteReportsWhy() throws Exception {
        SpreadSheets.sheetName = "Nope";
        assertEquals("false : 404", write(2, 3, "x"));
        SpreadSheets.writeScriptUrl = closedUrl();
        assertTrue(write(2, 3, "x").startsWith("Exception: "));
    }
}
