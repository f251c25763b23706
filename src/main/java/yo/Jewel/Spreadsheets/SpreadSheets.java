package yo.Jewel.Spreadsheets;

/**
 * Settings that the app sets before it calls the other classes of the library:
 *	--> sheetId = the spreadsheet's id, sent by SendCellData,
 *	--> sheetName = the sheet's name, sent by SendCellData and the key of the rows array in a
 *	    fetched sheet's json (JsonToList, ListToCell, JsonSearch),
 *	--> the base URLs of the web services that DatabaseAPI, GetRow and SendCellData call.
 */
public class SpreadSheets {
    public static String sheetId = null;
    public static String sheetName = null;

    public static String readScriptUrl = "https://script.google.com/macros/s/YOUR_READ_SCRIPT_ID/exec";
    public static String writeScriptUrl = "https://script.google.com/macros/s/YOUR_WRITE_SCRIPT_ID/exec";
    public static String rowsApiUrl = "https://gsx2json.com/api";
}
