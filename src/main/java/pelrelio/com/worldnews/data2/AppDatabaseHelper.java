/*
 * Keeps a local SQLite cache of categories and posts and returns query results as org.json arrays.
 * insertCategory and insertPost upsert by primary key, so storing the same category or post again
 * overwrites its row. The four read methods run one SQL query each and turn every result row into
 * a JSONObject keyed by column name, in identical loops. Each public method opens the database
 * through the helper and closes it before returning, so no handle stays open between calls.
 * getCategories hides categories with a zero post count, while getCategoryCount counts every
 * stored row.
 */
package pelrelio.com.worldnews.data2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDatabaseHelper extends SQLiteOpenHelper {


    /**
     * File name and version are fixed here, so every instance opens the same SKworld.db.
     */
    public AppDatabaseHelper(Context context) {
        // Version 3. Raising it runs onUpgrade, which discards the cached categories, posts and
        // settings.
        super(context, "SKworld.db", null, 3);
    }

    /**
     * Runs when the database file is first created or after onUpgrade drops the tables; the column
     * names created here are the JSON keys the read methods return.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // cat_id is the key, so each category is stored once; count_posts has integer affinity, so
        // numeric strings from insertCategory are stored as numbers and sort numerically.
        db.execSQL("CREATE TABLE all_cate(cat_id INTEGER PRIMARY KEY,count_posts INTEGER,cat_name TEXT,wp_link TEXT,web_address TEXT,desc TEXT)");
        // p_id is an INTEGER PRIMARY KEY, an alias for the rowid, so a post id must be a whole
        // number; cat_id is TEXT, so the category id is stored and compared as a string here.
        db.execSQL("CREATE TABLE post_table(p_id INTEGER PRIMARY KEY,cat_id TEXT,p_date TEXT,p_status TEXT,p_title TEXT,p_content TEXT,p_image TEXT,p_link TEXT)");
        // Holds one notify_value per sno key.
        db.execSQL("CREATE TABLE app_settings(sno INTEGER PRIMARY KEY,notify_value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops all cached categories, posts and settings, then recreates the schema.
        db.execSQL("DROP TABLE IF EXISTS all_cate");
        db.execSQL("DROP TABLE IF EXISTS post_table");
        db.execSQL("DROP TABLE IF EXISTS app_settings");
        onCreate(db);
    }

    /**
     * Lists categories that have posts, most posts first, each as an object with cat_id, cat_name,
     * wp_link and desc; an empty table gives an empty array.
     */
    public JSONArray getCategories() {
        JSONArray newArray = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();
        // count_posts has integer affinity, so the text '0' is compared as the number 0 and only
        // zero-count rows are left out.
        Cursor cursor = db.rawQuery("SELECT cat_id,cat_name,wp_link,desc FROM all_cate WHERE count_posts != '0' ORDER BY count_posts DESC", null);
        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();
            for (int i = 0; i < totalColumn; i++) {

                String columnName = cursor.getColumnName(i);
                try {
                    if (columnName != null) {
                        // The cursor's storage class picks the JSON type: integer columns such as
                        // cat_id become Long values, and text becomes String.
                        switch (cursor.getType(i)) {
                            case Cursor.FIELD_TYPE_NULL:
                                // Putting null removes the key, so a NULL column is simply absent
                                // from the row object.
                                rowObject.put(columnName, null);
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                rowObject.put(columnName, cursor.getLong(i));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                rowObject.put(columnName, cursor.getDouble(i));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                rowObject.put(columnName, cursor.getString(i));
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                rowObject.put(columnName, cursor.getBlob(i).toString());
                                break;
                        }
                    }
                } catch (JSONException e) {
                }
            }
            // The row object is added even if some puts failed, since JSONException is swallowed
            // per column.
            newArray.put(rowObject);
            // Either this check or isAfterLast ends the loop after the last row.
            if (!cursor.moveToNext()) {
                break;

            }
        }
        cursor.close();
        // Closing here means the next call reopens the database through the helper.
        db.close();
        return newArray;
    }

    /**
     * Returns every cached post of one category, highest p_id first, with cat_id, p_id, p_date,
     * p_status, p_title, p_content and p_image but no p_link.
     */
    public JSONArray getPostsByCategory(int cat_id) {
        JSONArray jsonArray = new JSONArray();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // The id is bound as a string, which matches how insertPost stores cat_id in its TEXT
        // column.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT cat_id,p_id,p_date,p_status,p_title,p_content,p_image FROM post_table WHERE cat_id=? "
                + "ORDER BY p_id DESC",new String[]{Integer.toString(cat_id)});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();
            for (int i = 0; i < totalColumn; i++) {
                String columnName = cursor.getColumnName(i);
                try {
                    if (columnName != null) {
                        switch (cursor.getType(i)) {

                            case Cursor.FIELD_TYPE_NULL:
                                rowObject.put(columnName, null);
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                rowObject.put(columnName, cursor.getLong(i));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                rowObject.put(columnName, cursor.getDouble(i));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                rowObject.put(columnName, cursor.getString(i));
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                rowObject.put(columnName, cursor.getBlob(i).toString());
                                break;
                        }
                    }
                } catch (JSONException e) {
                }
            }

            jsonArray.put(rowObject);
            if (!cursor.moveToNext()) {
                break;
            }

        }

        cursor.close();
        sqLiteDatabase.close();
        return jsonArray;
    }

    /**
     * Returns an array of zero or one row, since p_id is the key; the row carries p_date, p_title,
     * p_content, p_image and p_link.
     */
    public JSONArray getPostById(String id) {
        JSONArray newArray = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();
        // The integer column's affinity converts the bound string to a number before comparing, so
        // "42" finds post 42.
        Cursor cursor = db.rawQuery("SELECT p_date,p_title,p_content,p_image,p_link FROM post_table WHERE p_id=?",
                new String[]{id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();
            for (int i = 0; i < totalColumn; i++) {

                String columnName = cursor.getColumnName(i);
                try {
                    if (columnName != null) {

                        switch (cursor.getType(i)) {
                            case Cursor.FIELD_TYPE_NULL:
                                rowObject.put(columnName, null);
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                rowObject.put(columnName, cursor.getLong(i));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                rowObject.put(columnName, cursor.getDouble(i));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                rowObject.put(columnName, cursor.getString(i));
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                rowObject.put(columnName, cursor.getBlob(i).toString());
                                break;
                        }
                    }
                } catch (JSONException e) {
                }
            }
            newArray.put(rowObject);
            if (!cursor.moveToNext()) {
                break;
            }
        }
        cursor.close();
        db.close();
        return newArray;
    }

    /**
     * Returns up to three posts of the same category whose p_id is below postId, nearest first.
     * Example: stored ids 10, 8, 7 and 5 with postId "9" give 8, 7, 5.
     */
    public JSONArray getRecentPostsBefore(String postId, String cat_id) {
        JSONArray newArray = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();
        // p_id < ? compares numerically because of the column's integer affinity, while cat_id = ?
        // compares as text.
        Cursor cursor = db.rawQuery("SELECT p_id,p_date,p_title,p_content,p_image,p_link FROM post_table WHERE p_id < ? AND cat_id =? ORDER BY p_id DESC LIMIT 3",
                new String[]{postId, cat_id});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();
            for (int i = 0; i < totalColumn; i++) {

                String columnName = cursor.getColumnName(i);
                try {
                    if (columnName != null) {
                        switch (cursor.getType(i)) {
                            case Cursor.FIELD_TYPE_NULL:
                                rowObject.put(columnName, null);
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                rowObject.put(columnName, cursor.getLong(i));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                rowObject.put(columnName, cursor.getDouble(i));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                rowObject.put(columnName, cursor.getString(i));
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                rowObject.put(columnName, cursor.getBlob(i).toString());
                                break;
                        }
                    }
                } catch (JSONException e) {
                }
            }

            newArray.put(rowObject);
            if (!cursor.moveToNext()) {
                break;
            }

        }

        cursor.close();
        db.close();
        return newArray;
    }

    /**
     * The parameter order, with cat_name before count_posts, differs from the column order, so
     * callers must follow the signature.
     */
    public void insertCategory(String cat_id, String cat_name, String count_posts, String wp_link, String web_address, String desc) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("cat_id", cat_id);
        contentValues.put("count_posts", count_posts);
        contentValues.put("cat_name", cat_name);
        contentValues.put("wp_link", wp_link);
        contentValues.put("desc", desc);
        contentValues.put("web_address", web_address);
        // CONFLICT_REPLACE deletes any row with the same cat_id and inserts this one, so
        // refreshing categories updates counts and names without duplicates.
        db.insertWithOnConflict("all_cate", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /**
     * cat_id comes first in the parameter list, ahead of p_id.
     */
    public void insertPost(String cat_id, String p_id, String p_date, String p_status, String p_title, String p_content, String p_image, String p_link) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("p_id", p_id);
        contentValues.put("cat_id", cat_id);
        contentValues.put("p_date", p_date);
        contentValues.put("p_status", p_status);
        contentValues.put("p_title", p_title);
        contentValues.put("p_content", p_content);
        contentValues.put("p_image", p_image);
        contentValues.put("p_link", p_link);
        // A post already cached under the same p_id is replaced wholesale, including its cat_id,
        // so a post belongs to at most one category in the cache.
        db.insertWithOnConflict("post_table", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /**
     * Counts every category row, including the zero-count ones that getCategories hides; zero
     * means the table is empty.
     */
    public int getCategoryCount() {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // Fetches all columns only to read the row count from the cursor.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM all_cate", null);
        int count = cursor.getCount();
        cursor.close();
        sqLiteDatabase.close();
        return count;
    }

    /**
     * Counts every cached post across all categories.
     */
    public int getPostCount() {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM post_table", null);
        int count = cursor.getCount();
        cursor.close();
        sqLiteDatabase.close();
        return count;
    }
}
