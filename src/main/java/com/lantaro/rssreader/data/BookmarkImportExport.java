/*
 * Saves bookmarks to a CSV file in a fixed directory on external storage and loads them back into
 * the bookmark content provider. Export turns each cursor row into a FeedData and then into one
 * line of eight comma-separated fields. Import reverses this with split and csvToFeed, inserting
 * each row and collecting its feed id. quote and split follow the same quoting rule, so text
 * fields that contain commas or quotes come back unchanged.
 */
package com.lantaro.rssreader.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class BookmarkImportExport {

    private static String COMMA = ",";
    private static String ENTER = "\n";
    private static String DIR_NAME = "/simplematome/";
    private static String FILE_NAME = "bookmark.csv";

    public static boolean doExport(Cursor cursor) throws IOException {
        StringBuffer sb = new StringBuffer();
        // Rows are written from the last to the first, so the file lists them in reverse cursor
        // order. Import then inserts them in file order.
        if(cursor.moveToLast()){
            do{
                sb.append(feedToCsv(FeedData.createInstance(cursor)));
                sb.append(ENTER);
            }while(cursor.moveToPrevious());
        }

        boolean ret = false;
        // An empty cursor writes nothing and returns false, and any earlier file is left as it is.
        if(sb.length() > 0){
            File file = new File(getBookmarkCsvFilePath());
            if(!file.exists()){
                file.getParentFile().mkdir();
            }
            FileOutputStream fos = new FileOutputStream(file);
            // Uses the platform default charset, the same one the import reader decodes with.
            fos.write(sb.toString().getBytes());
            fos.close();
            ret = true;
        }
        return ret;
    }

    public static ArrayList<Integer> doImport(Context context) throws IOException {
        ArrayList<Integer> ret = new ArrayList<Integer>();
        File file = new File(getBookmarkCsvFilePath());
        // A missing file gives an empty list, not an error.
        if(file.exists()){
            FileInputStream fis = new FileInputStream(file);

            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String lineBuffer;
            try{
                // Each line becomes one insert. A line that fails to parse throws after the
                // earlier lines have already been inserted.
                while( (lineBuffer = br.readLine()) != null){
                    FeedData data = csvToFeed(lineBuffer);
                    ret.add(data.getFeedId());
                    context.getContentResolver().insert(DBManager.FeedBookMarkTables.CONTENT_URI, data.createContentValues());
                }
            }finally{
                // Both streams are closed even when parsing or an insert throws.
                br.close();
                fis.close();
            }
        }
        return ret;
    }

    public static void mkBookmarkDir() {
        File file = new File(getBookmarkCsvDirPath());
        if(!file.exists()){
            file.mkdir();
        }
    }

    public static String getBookmarkCsvFilePath() {
        return getBookmarkCsvDirPath()+FILE_NAME;
    }

    private static String getBookmarkCsvDirPath() {
        return Environment.getExternalStorageDirectory().getPath() + DIR_NAME;
    }

    /**
     * The field order must match csvToFeed: id, feed id, feed title, feed URL, blog id, blog
     * title, blog URL, date. Only the text fields go through quote.
     */
    private static String feedToCsv(FeedData feed) {
        StringBuffer sb = new StringBuffer();
        sb.append(feed.getId());
        sb.append(COMMA);
        sb.append(feed.getFeedId());
        sb.append(COMMA);
        sb.append(quote(feed.getFeedTitle()));
        sb.append(COMMA);
        sb.append(quote(feed.getFeedUrl()));
        sb.append(COMMA);
        sb.append(feed.getBlogId());
        sb.append(COMMA);
        sb.append(quote(feed.getBlogTitle()));
        sb.append(COMMA);
        sb.append(quote(feed.getBlogUrl()));
        sb.append(COMMA);
        sb.append(quote(feed.getDate()));
        return sb.toString();
    }

    /**
     * A field holding a comma or a double quote is written in double quotes, its quotes doubled.
     */
    private static String quote(String field) {
        if(field != null && (field.contains(COMMA) || field.contains("\""))){
            // For example, say "hi", ok becomes "say ""hi"", ok", while a field with neither
            // character is returned unchanged.
            return "\"" + field.replace("\"", "\"\"") + "\"";
        }
        return field;
    }

    /**
     * Splits a line at the commas outside double quotes. A field that starts with a double quote
     * ends at the next single one, and a doubled quote in it stands for one.
     */
    private static String[] split(String csv) {
        ArrayList<String> fields = new ArrayList<String>();
        StringBuffer sb = new StringBuffer();
        boolean quoted = false;
        for(int i = 0; i < csv.length(); i++){
            char c = csv.charAt(i);
            // Inside quotes, a doubled quote adds one quote to the field and skips the second.
            if(quoted && c == '"' && i + 1 < csv.length() && csv.charAt(i + 1) == '"'){
                sb.append(c);
                i++;
            }else if(c == '"' && (quoted || sb.length() == 0)){
                quoted = !quoted;
            }else if(!quoted && c == ','){
                fields.add(sb.toString());
                sb.setLength(0);
            }else{
                sb.append(c);
            }
        }
        // The last field is added after the loop. So a line ending in a comma yields a trailing
        // empty field, and an empty line yields one empty field.
        fields.add(sb.toString());
        return fields.toArray(new String[0]);
    }

    private static FeedData csvToFeed(String csv) {
        FeedData feed = new FeedData();
        String[] rowData = split(csv);
        int i = 0;
        // Needs at least eight fields and ignores any extra ones. Fewer fields throw
        // ArrayIndexOutOfBoundsException, and a non-numeric id throws NumberFormatException.
        feed.setId(Integer.parseInt(rowData[i++]));
        feed.setFeedId(Integer.parseInt(rowData[i++]));
        feed.setFeedTitle(rowData[i++]);
        feed.setFeedUrl(rowData[i++]);
        feed.setBlogId(Integer.parseInt(rowData[i++]));
        feed.setBlogTitle(rowData[i++]);
        feed.setBlogUrl(rowData[i++]);
        feed.setDate(rowData[i++]);
        return feed;
    }
}
