package yo.Jewel.Spreadsheets;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a sheet as JSON from a Google Apps Script web app,
 * then sends the response string and its row count to the listener.
 */
public class DatabaseAPI {

    /**
     * Both callbacks run on the main thread from onPostExecute.
     */
    public interface TranslateListener {
        void onSuccess(String response, int rows);
        void onFailure(String error_msg);
    }
    private TranslateListener listener;
    /**
     * Call this right after construction. The constructor already starts the fetch, and
     * onPostExecute calls the listener without checking it.
     */
    public void setTranslateListener(TranslateListener listener) {
        this.listener = listener;
    }


    /* FIELD DECLARATION*/
    String response = null;
    String url = null;
    String spreadsheetId = null;
    String sheetName = null;
    int rowCount = 0;


    /**
     * The id and sheet are stored before execute() because the background task reads these fields.
     */
    public DatabaseAPI(String id, String sheet, String secret) {
        this.spreadsheetId = id;
        this.sheetName = sheet;
       new FetchSheetTask().execute();
    }

    final class FetchSheetTask extends AsyncTask<String, String, String> {
        private String fetchData(){
            try {

                // sheetName is both a query parameter and the JSON key that holds the rows.
                url = SpreadSheets.readScriptUrl + "?id="+spreadsheetId+"&sheet="+sheetName;
                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                //add reuqest header
                con.setRequestProperty("User-Agent", "Mozilla/5.0");

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuffer bufferedResponse = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    bufferedResponse.append(inputLine);
                }
                in.close();

                // response is assigned only after the whole body is read and holds the sheet's
                // rows array. Any failure before that, a body without the array included, leaves
                // it null, and onPostExecute then reports "Network Error".
                String body = bufferedResponse.toString();

                // Row count of the sheet
                JSONObject jsonObj = new JSONObject(body);
                JSONArray jsonArr = jsonObj.getJSONArray(sheetName);
                // Example: {"Sheet1":[{...},{...}]} with sheetName "Sheet1" gives 2.
                rowCount = jsonArr.length();
                response = body;

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // onPostExecute ignores this result and reads the response and rowCount fields
            // instead.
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
            if(response==null) {
                listener.onFailure("Network Error");
            }else {
                Log.d("ContentValues", "onPostExecute: " + response);
                if (response != null) {
                   listener.onSuccess(response,rowCount);
                } else {
                    listener.onFailure("Invalid Input String");
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected final String doInBackground(String... args) {
            return fetchData();
        }
    }
}
