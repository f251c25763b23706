package yo.Jewel.Spreadsheets;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches the values of one key in the sheet's json string for the query term
 * and returns the results to the listener:
 *	--> matches = values containing the term,
 *	--> nonMatches = values not containing the term,
 *	--> and the size of each list
 */

public class JsonSearch {
    String key = "";
    String term = "";
    String sheetName = "";
    String json = "";
    List<String> allItems = new ArrayList<String>();
    List<String> matches = new ArrayList<String>();
    List<String> nonMatches = new ArrayList<String>();
    int matchCount = 0;
    int nonMatchCount = 0;
    public interface JsonMatch {
        void onSearchComplete(String key, String term, List<String> matches,int matchCount, List<String> nonMatches, int nonMatchCount);
    }

    private JsonMatch listener;

    public void setJsonMatch(JsonMatch listener) {
        this.listener = listener;
    }

    /**
     * The search starts at once, so call setJsonMatch immediately. SpreadSheets.sheetName is
     * copied now and must already be set.
     */
    public JsonSearch(String key, String term, String json){
        this.key = key;
        this.term = term;
        this.json = json;
        this.sheetName = SpreadSheets.sheetName;

        new SearchJsonTask().execute();
    }

    final class SearchJsonTask extends AsyncTask<String, String, String> {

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
            listener.onSearchComplete(key, term, matches, matchCount, nonMatches, nonMatchCount);
            super.onPostExecute(result);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected final String doInBackground(String... params) {

                try {
                    JSONObject obj = new JSONObject(json);
                    // Every element needs the key. A missing sheet array or key is caught below,
                    // and onSearchComplete then gets empty lists and counts of 0.
                    JSONArray array = obj.getJSONArray(sheetName);
                    for(int n = 0; n < array.length(); n++)
                    {
                        JSONObject object = array.getJSONObject(n);
                        allItems.add( object.getString(key));
                    }

                    for(int m = 0; m < allItems.size(); m++){
                        // This is a case-insensitive substring test. An empty term matches every
                        // value and leaves nonMatches empty. Each value lands in exactly one list,
                        // so the two counts add up to the row count.
                        if (allItems.get(m).toLowerCase().contains(term.toLowerCase())){
                            matches.add(allItems.get(m));
                        }else{
                            nonMatches.add(allItems.get(m));
                        }
                    }

                    matchCount = matches.size();
                    nonMatchCount = nonMatches.size();

                }
                catch(JSONException e){e.printStackTrace();}

            return null;
        }
    }
}
