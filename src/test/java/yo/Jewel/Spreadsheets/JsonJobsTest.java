package yo.Jewel.Spreadsheets;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonJobsTest {
    static final String JSON = "{\"Sheet1\":[{\"name\":\"Ann\",\"city\":\"Oslo\"},"
            + "{\"name\":\"bob\",\"city\":\"Rome\"},{\"name\":\"Cid\",\"city\":\"Oslo\"}]}";

    @Before
    public void setSheet() {
        SpreadSheets.sheetName = "Sheet1";
    }

    static Object toList(String key, int limit, String json) throws InterruptedException {
        final AtomicReference<Object> call = new AtomicReference<>();
        new JsonToList(key, limit, json).setJsonExtrack(new JsonToList.JsonExtrack() {
            @Override
            public void onListComplete(String key, List<String> items, int count) {
                call.set(asList("onListComplete", key, items, count));
            }

            @Override
            public void onComplete(String key, List<String> items, int count) {
                call.set(asList("onComplete", key, items, count));
            }
        });
        return Await.call(call);
    }

    @Test
    public void limitZeroListsTheWholeColumn() throws Exception {
        assertEquals(asList("onComplete", "name", asList("Ann", "bob", "Cid"), 3), toList("name", 0, JSON));
    }

    @Test
    public void limitTakesTheFirstRowsOrAllThereAre() throws Exception {
        assertEquals(asList("onListComplete", "name", asList("Ann", "bob"), 2), toList("name", 2, JSON));
        assertEquals(asList("onListComplete", "city", asList("Oslo", "Rome", "Oslo"), 3), toList("city", 5, JSON));
    }

    static Object cell(String key, int index) throws InterruptedException {
        final AtomicReference<Object> call = new AtomicReference<>();
        new ListToCell(key, index, JSON).setJsonValue(new ListToCell.JsonValue() {
            @Override
            public void onCellComplete(String key, int index, String value) {
                call.set(asList(key, index, value));
            }
        });
        return Await.call(call);
    }

    @Test
    public void readsOneCellByOneBasedIndex() throws Exception {
        assertEquals(asList("city", 2, "Rome"), cell("city", 2));
        assertEquals(asList("name", 4, "No values found by this row"), cell("name", 4));
    }

    @Test
    public void searchSplitsValuesIgnoringCase() throws Exception {
        final AtomicReference<Object> call = new AtomicReference<>();
        new JsonSearch("city", "oSLO", JSON).setJsonMatch(new JsonSearch.JsonMatch() {
            @Override
            public void onSearchComplete(String key, String term, List<String> matches, int matchCount,
                                         List<String> nonMatches, int nonMatchCount) {
                call.set(asList(key, term, matches, matchCount, nonMatches, nonMatchCount));
            }
        });
        assertEquals(asList("city", "oSLO", asList("Oslo", "Oslo"), 2, asList("Rome"), 1), Await.call(call));
    }

    @Test
    public void aRowWithoutTheKeyGivesEmptyResults() throws Exception {
        String json = "{\"Sheet1\":[{\"name\":\"Ann\"},{\"city\":\"Rome\"}]}";
        assertEquals(asList("onComplete", "name", asList(), 0), toList("name", 0, json));
        final AtomicReference<Object> call = new AtomicReference<>();
        new ListToCell("name", 1, json).setJsonValue((key, index, value) -> call.set(value));
        assertEquals("", Await.call(call));
        call.set(null);
        new JsonSearch("name", "a", json).setJsonMatch((key, term, matches, matchCount, nonMatches, nonMatchCount) ->
                call.set(asList(matches, matchCount, nonMatches, nonMatchCount)));
        assertEquals(asList(asList(), 0, asList(), 0), Await.call(call));
    }
}
