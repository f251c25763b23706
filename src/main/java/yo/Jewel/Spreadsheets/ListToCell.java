package yo.Jewel.Spreadsheets;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a single cell by row number from the specified column
 *	then returns the result to the listener
 */

public class ListToCell {
    String value = "";
    String key = "";
    int rowIndex = 0;
    String sheetName = "";
    String json = "";
    List<String> items = new ArrayList<>();

    public interface JsonValue {
        void onCellComplete(String key, int index, String value);
    }

    private JsonValue listener;
    public void setJsonValue(JsonValue listener) {
        this.listener = listener;
    }

    /**
     * index is 1-based, so index 1 reads the first element of the sheet array. Call setJsonValue
     * right after construction.
     */
    public ListToCell(String key, int index, String json) {
        this.key = key;
        this.rowIndex = index - 1;
        this.json = json;
        this.sheetName = SpreadSheets.sheetName;

        new ExtractCellTask().execute();
    }
    // Constructor of class


    final class ExtractCellTask extends AsyncTask<String, String, String> {

        @Override
        protected final void onCancelled(String result) {
            super.onCancelled(result);
        }
        @Override
        protected final void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

       @Override
       protected final void onPostExecute(String result) {
            // The callback gets back the caller's 1-based index.
            int index = rowIndex + 1;
            listener.onCellComplete(key, index, value);
            super.onPostExecute(result);
        }

        @Override
        protected final String doInBackground(String... params) {

            try{

                JSONObject obj = new JSONObject(json);
                JSONArray array = obj.getJSONArray(sheetName);
                // This is true when index <= array length. For example, with 3 rows the indexes 1
                // to 3 read a cell and index 4 yields the placeholder text.
                if (array.length()>=rowIndex+1){
                    // The whole column is read first, so a missing key in any row, even in a row
                    // after the wanted one, is caught below and leaves value empty.
                    for(int n = 0; n < array.length(); n++)
                    {
                        JSONObject object = array.getJSONObject(n);
                        items.add( object.getString(key));
                    }

                    value = items.get(rowIndex);
                }else{
                    value = "No values found by this row";
                }
            }
            catch(JSONException e){e.printStackTrace();
            }
            return null;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }
    }
}
