/*
 * Downloads the JSON of one sheet from the rows endpoint on a background thread, takes one row
 * object out of its "rows" array and splits it into matching key and value lists that the listener
 * receives on the main thread. The constructor stores the row, sheet number and spreadsheet id and
 * starts the task at once, so setRowValues has to be called before onPostExecute runs. When the
 * constructor runs on the main thread, setting the listener right after it is enough. Success or
 * failure depends only on whether the value list ends up non-empty.
 */
package yo.Jewel.Spreadsheets;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the keys and values of one row by row number and converts them into List<String>,
 * then sends both lists to the listener.
 */
public class GetRow {

    public interface RowValues {
        void onRowSuccess(int rows, List<String> values, List<String> keys, int sheetNumber);
        void onRowFailure(String error_msg);
    }
    private RowValues listener;
    public void setRowValues(RowValues listener) {
        this.listener = listener;
    }


    /**
     * Built from the shared rowsApiUrl plus the id and sheet number; the sheet query parameter
     * carries sheetNumber, not a sheet name.
     */
    String url;
    int  row = 2;
    int  sheetNumber = 1;
    /**
     * values and keys are filled in the same loop, so values.get(i) is the value of keys.get(i).
     */
    List<String> values = new ArrayList<>();
    List<String> keys = new ArrayList<>();
    String spreadsheetId;

    /**
     * rows is numbered so that row 2 is the first element of "rows".
     */
    public  GetRow(int rows, int sheetNumber, String sheetId){
        this.row = rows;
        this.sheetNumber = sheetNumber;
        this.spreadsheetId = sheetId;

        new FetchRowTask().execute();
    }
    //  constructor GetRow

    final class FetchRowTask extends AsyncTask<String, String, String> {

        // Reads the row's keys and values into the lists
        private String fetchRows(){
            try {
                url = SpreadSheets.rowsApiUrl + "?id="+spreadsheetId+"&sheet="+sheetNumber;
                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestProperty("User-Agent", "Mozilla/5.0");
                con.setRequestProperty("Content-Type", "application/json");
                int responseCode = con.getResponseCode();

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                String result = response.toString();

                JSONObject jsonObj = new JSONObject(result);
                JSONArray jsnArr = jsonObj.getJSONArray("rows");

                // Row numbers start at 2 for the first array element, so row 2 reads index 0 and
                // row 5 reads index 3. A row below 2 or past the end of the array throws; the
                // exception is caught below and leaves both lists empty.
                JSONObject mainJsonObj = jsnArr.getJSONObject(row - 2);
                JSONArray keysArray = mainJsonObj.names();

                for (int p = 0; p < keysArray.length(); p++) {
                    String value = mainJsonObj.getString(keysArray.getString(p));
                    values.add(value);
                    keys.add(keysArray.getString(p));
                }


            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }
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
            // Any exception in fetchRows, including a row object with no fields (names() then
            // returns null), leaves values empty and ends here as a failure. On success the
            // caller's row number is passed back, not the array index.
            if(values.isEmpty()) {
                listener.onRowFailure("Network Error or any unknown error!");
            }else {
                listener.onRowSuccess(row, values, keys, sheetNumber);
            }
            super.onPostExecute(result);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected final String doInBackground(String... params) {
            return fetchRows();
        }
    }
}
