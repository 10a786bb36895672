/*
 * Ships a prebuilt SQLite file in the app assets and, on first run, copies it into the app's
 * database directory. It then keeps one read-write handle in myDataBase that every query uses.
 * Callers must run createDataBase and then openDataBase before any query. The SQLiteOpenHelper
 * base is used only to make the database file and folder exist before the copy; onCreate and
 * onUpgrade do nothing because the schema comes from the copied file. Query methods turn rows of
 * COURSES into Course objects and rows of a course table into CourseItem objects, and the count
 * methods use DatabaseUtils.queryNumEntries.
 */
package com.ralleto.memorise.dbHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralleto.memorise.models.Course;
import com.ralleto.memorise.models.CourseItem;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "memorise.db";

    private SQLiteDatabase myDataBase;

    private final Context myContext;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     */
    public DataBaseHelper(Context context) {

        // Null cursor factory, schema version 1.
        super(context, DB_NAME, null, 1);
        this.myContext = context;
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    public void createDataBase() throws IOException {

        boolean dbExist = checkDataBase();

        if (!dbExist) {
            // getWritableDatabase creates the database directory and an empty file at this path.
            // It is closed at once so the copy can overwrite it.
            this.getWritableDatabase().close();
            try {
                copyDataBase();
            } catch (IOException e) {
                // Copy failures surface as an Error rather than the declared IOException.
                throw new Error("Error copying database");
            }
        }

    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't.
     */
    private boolean checkDataBase() {

        SQLiteDatabase checkDB = null;

        try {
            // The same path expression is built in three methods; all three must name the same
            // file.
            String myPath = myContext.getDatabasePath(DB_NAME).getParentFile() + "/" + DB_NAME;
            // Opening without a create flag throws SQLiteException when the file is absent, which
            // is how absence is detected here.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            // Database doesn't exist yet
        }

        if (checkDB != null) {
            checkDB.close();
        }

        // True only when the open above succeeded.
        return checkDB != null;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     */
    private void copyDataBase() throws IOException {

        InputStream myInput = myContext.getAssets().open(DB_NAME);                                      //Open your local db as the input stream
        String outFileName = myContext.getDatabasePath(DB_NAME).getParentFile() + "/" + DB_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);                                      //Open the empty db as the output stream

        // Bytes are moved in 1024-byte chunks. read returns -1 at the end of the stream, and only
        // the bytes actually read are written, so a final 300-byte chunk writes 300 bytes.
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {                                                   //transfer bytes from the input file to the output file
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    public void openDataBase() throws SQLException {

        //Open the database
        String myPath = myContext.getDatabasePath(DB_NAME).getParentFile() + "/" + DB_NAME;
        // No create flag, so this throws if createDataBase has not put the file in place. Until
        // this runs, myDataBase is null for every query method.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

    }

    @Override
    public synchronized void close() {

        // Closes the handle opened by openDataBase as well as any handle the base helper holds.
        if (myDataBase != null)
            myDataBase.close();

        super.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public ArrayList<Course> getAllCourses() {
        ArrayList<Course> course_list = new ArrayList<>();

        Cursor cursor = myDataBase.rawQuery("select * from COURSES;", null);

        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and an empty list is returned.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Course course = new Course(cursor.getString(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("course_name")),
                    cursor.getString(cursor.getColumnIndex("course_description")),
                    cursor.getString(cursor.getColumnIndex("course_table")));

            course_list.add(course);
        }

        cursor.close();

        return course_list;
    }

    public ArrayList<CourseItem> getAllVocabByLevel(String course_table) {
        ArrayList<CourseItem> course_word_list = new ArrayList<>();

        // SQLite cannot bind a table name as a ? argument, so the name is written into the SQL
        // text.
        String query = "select * from " + course_table + ";";

        Cursor cursor = myDataBase.rawQuery(query, null);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            CourseItem courseItem = new CourseItem(cursor.getString(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("word")),
                    cursor.getString(cursor.getColumnIndex("hiragana")),
                    cursor.getString(cursor.getColumnIndex("meaning")),
                    cursor.getInt(cursor.getColumnIndex("viewCount")),
                    cursor.getInt(cursor.getColumnIndex("learnCount")));
            course_word_list.add(courseItem);
        }

        cursor.close();

        return course_word_list;
    }

    public ArrayList<CourseItem> getAllVocabViewed(String course_table) {
        ArrayList<CourseItem> new_course_word_list = new ArrayList<>();

        // A row counts as viewed if either counter is positive; for example viewCount 0 with
        // learnCount 2 is included.
        String query = "select * from " + course_table + " where viewCount > 0 or learnCount > 0;";

        Cursor cursor = myDataBase.rawQuery(query, null);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            CourseItem courseItem = new CourseItem(cursor.getString(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("word")),
                    cursor.getString(cursor.getColumnIndex("hiragana")),
                    cursor.getString(cursor.getColumnIndex("meaning")),
                    cursor.getInt(cursor.getColumnIndex("viewCount")),
                    cursor.getInt(cursor.getColumnIndex("learnCount")));
            new_course_word_list.add(courseItem);
        }

        cursor.close();

        return new_course_word_list;
    }

    public ArrayList<CourseItem> getAllVocabNotViewed(String course_table) {
        ArrayList<CourseItem> new_course_word_list = new ArrayList<>();

        // This is the exact complement of getAllVocabViewed's filter, capped at 6 rows. With no
        // ORDER BY, which six rows come back follows SQLite's scan order.
        String query = "select * from " + course_table + " where viewCount <= 0 and learnCount <= 0 limit 6;";

        Cursor cursor = myDataBase.rawQuery(query, null);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            CourseItem courseItem = new CourseItem(cursor.getString(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("word")),
                    cursor.getString(cursor.getColumnIndex("hiragana")),
                    cursor.getString(cursor.getColumnIndex("meaning")),
                    cursor.getInt(cursor.getColumnIndex("viewCount")),
                    cursor.getInt(cursor.getColumnIndex("learnCount")));
            new_course_word_list.add(courseItem);
        }

        cursor.close();

        return new_course_word_list;
    }

    public long getVocabCountbyLevel(String course_table) {

        // Counts every row in the table, giving the denominator for the course progress text.
        return DatabaseUtils.queryNumEntries(myDataBase, course_table);
    }

    public long getViewCountbyLevel(String course_table) {

        // Counts only rows with viewCount > 0. This differs from getAllVocabViewed, which also
        // includes rows that have only a learnCount.
        return DatabaseUtils.queryNumEntries(myDataBase, course_table, "viewCount > 0");
    }

    public long getLearnCountbyLevel(String course_table) {

        return DatabaseUtils.queryNumEntries(myDataBase, course_table, "learnCount > 0");
    }

    public void updateCount(String table, ContentValues values, String whereClause, String[] whereArgs) {

        // The number of rows affected is not returned to the caller.
        myDataBase.update(table, values, whereClause, whereArgs);
    }

}
