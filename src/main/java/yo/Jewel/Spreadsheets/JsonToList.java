/*
 * Reads one key from each element of the sheet's array in a JSON string on a background thread,
 * then hands the collected strings and their count to the listener. The sheet name is copied from
 * the shared SpreadSheets.sheetName when the object is built. The constructor starts the task at
 * once, so the listener must be set before onPostExecute runs. limit decides both how many
 * elements are read and which of the two callbacks fires.
 */
package yo.Jewel.Spreadsheets;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts the values of one spreadsheet column into a List of Strings
 *	and returns the List to the listener through the Interface
 */

public class JsonToList {

    String key = "";
    String sheetName = "";
    String json = "";
    List<String> items = new ArrayList<String>();
    /**
     * 0 means read every element and report through onComplete; any other value reports through
     * onListComplete.
     */
    int limit = 0;
    int count = 0;

    public interface JsonExtrack {
        void onListComplete(String key, List<String> items, int count);
        void onComplete(String key, List<String> items, int count);
    }
    private JsonExtrack listener;

    public void setJsonExtrack(JsonExtrack listener) {
        this.listener = listener;
    }

    public JsonToList(String key, int limit, String json){
        this.key = key;
        this.limit = limit;
        this.json = json;
        this.sheetName = SpreadSheets.sheetName;

        new ExtractListTask().execute();
    }
    // # Constructor

    final class ExtractListTask extends AsyncTask<String, String, String> {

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

                if (limit == 0) {
                    listener.onComplete(key, items, count);
                    super.onPostExecute(result);
                } else {
                    listener.onListComplete(key, items, count);
                    super.onPostExecute(result);
                }
            }

        @Override
        protected final String doInBackground(String... params) {

            try{
                // A missing sheet array or key is caught below, and the callback then gets an
                // empty list and a count of 0.
                JSONObject obj = new JSONObject(json);
                JSONArray array = obj.getJSONArray(sheetName);

                if (limit == 0){
                    for(int n = 0; n < array.length(); n++)
                    {
                        JSONObject object = array.getJSONObject(n);
                        items.add( object.getString(key));
                    }
                    count = items.size();


                }else if(limit != 0 && array.length()>=limit){
                    // With limit 3 and 10 elements only elements 0 to 2 are read, giving count 3.
                    // A negative limit also lands here, because every length is at least a
                    // negative number, so the loop never runs and the list stays empty.
                    for(int p = 0; p < limit; p++)
                    {
                        JSONObject object = array.getJSONObject(p);
                        items.add( object.getString(key));
                    }
                    count = items.size();

                }else{
                    // There are fewer elements than limit, so all of them are read: limit 20 with
                    // 10 elements gives count 10.
                    for(int n = 0; n < array.length(); n++)
                    {
                        JSONObject object = array.getJSONObject(n);
                        items.add( object.getString(key));
                    }
                    count = items.size();
                }

            }
            catch(JSONException e){items.clear();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }
    }
}
