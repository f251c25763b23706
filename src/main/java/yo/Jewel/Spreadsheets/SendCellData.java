/*
 * Writes one value into a cell of the shared spreadsheet by posting a URL-encoded form to the
 * write script on a background thread, then reports the outcome to the listener on the main
 * thread. Spreadsheet id and sheet name are copied from the shared SpreadSheets fields when the
 * object is built. The constructor starts the post at once, so setCellEditor must be called before
 * onPostExecute runs. doInBackground records the outcome in status, which onPostExecute passes on
 * together with the column, row and value the object was built with.
 */
package yo.Jewel.Spreadsheets;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Posts cell data to the targeted spreadsheet
 *	then returns the result to the listener
 */

public class SendCellData {

    String spreadsheetId = null;
    String sheetName = null;
    int column = 1;
    int row = 1;
    String value = null;
    /**
     * onCellAdded receives status: "200" when the server accepted the write, and otherwise the
     * failure text that doInBackground works out.
     */
    String status = "200";

    /*
        # Constructor of the Class
    */

    public SendCellData(int cols, int rows, String values) {
        this.spreadsheetId = SpreadSheets.sheetId;
        this.sheetName = SpreadSheets.sheetName;
        this.column = cols;
        this.row = rows;
        this.value = values;

        new PostCellTask().execute();


    }

    /*
        # interface to return the result to the listener
    */
    public interface CellEditor {
        void onCellAdded(int cols, int rows, String values, String status);
    }

    private CellEditor listener;

    public void setCellEditor(CellEditor listener) {
        this.listener = listener;
    }

    /*
        # Builds the URL-encoded form body from the JSON parameters
    */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        // Each key and value is URL-encoded as UTF-8 and pairs are joined with & with no leading
        // separator, so row 3 and value "a b" become row=3 and value=a+b among the pairs, in the
        // order keys() yields them.
        Iterator<String> itr = params.keys();

        while (itr.hasNext()) {

            String key = itr.next();
            Object value = params.get(key);

            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }

    final class PostCellTask extends AsyncTask<String, String, String> {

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
            // status is either the untouched default "200" or the failure text set in
            // doInBackground; the listener must already be set, as it is used without a null
            // check.
            listener.onCellAdded(column, row, value, status);
            super.onPostExecute(result);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final String doInBackground(String... args) {

            String result = null;
            try {
                // All six parameters go in the POST body; the URL itself carries no query string.
                URL url = new URL(SpreadSheets.writeScriptUrl);
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("action", "post");
                postDataParams.put("id", spreadsheetId);
                postDataParams.put("name", sheetName);
                postDataParams.put("row", row);
                postDataParams.put("column", column);
                postDataParams.put("value", value);
                Log.e("params", postDataParams.toString());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connecting and reading each give up after 15 seconds; the exception that follows
                // becomes the status text in the catch below.
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /*milliseconds*/);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                // The body has to be fully written and the writer closed before this call, because
                // asking for the response code ends the request phase.
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    // only the first line of the response is kept
                    String line = in.readLine();
                    if (line != null) {
                        sb.append(line);
                    }

                    in.close();
                    result = sb.toString();
                    // Returning here skips the status assignment below, so on HTTP 200 status
                    // keeps its default "200". The first response line reaches only
                    // onPostExecute's result parameter, which is not forwarded.
                    return result;
                } else {
                    // Any other code becomes the status, so a 500 reply gives "false : 500".
                    result = "false : " + responseCode;
                }
            } catch (Exception e) {
                // A timeout, connection failure or JSON error gives status "Exception: " followed
                // by the exception's message.
                result = "Exception: " + e.getMessage();
            }
            status = result;
            return result;
        }


    }


}
