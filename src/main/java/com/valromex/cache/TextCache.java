/*
 * Maintains the text cache in elementsTableCached, which starts with the seed rows created by
 * DatabaseHelper. addText stores a TextPost unless its id is already cached, getTexts returns all
 * rows as TextPost objects in reverse cursor order, and clearCache empties the table, seed rows
 * included. Every method holds the shared lock and opens and closes its own database connection.
 */
package com.valromex.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valromex.model.Post;
import com.valromex.model.TextPost;

import java.util.ArrayList;
import java.util.List;

public class TextCache {
    /**
     * This is the same interned literal as in ElementStore and ImageCache, so calls into the three
     * classes are serialized against each other.
     */
    public static String lock = "dblock";
    private DatabaseHelper helper;

    public TextCache(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(context);
        }
    }

    /**
     * Deletes all rows in one transaction, seed rows included. The seed rows come back only when a
     * schema version change recreates the tables.
     */
    public void clearCache() {
        synchronized (lock) {
            SQLiteDatabase database = helper.getWritableDatabase();
            database.beginTransaction();
            try {
                database.delete("elementsTableCached", null, null);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
                if (database != null) {
                    database.close();
                }
            }
        }
    }

    /**
     * Indices follow CREATE TABLE elementsTableCached, where 0 is _id. They equal ElementStore's
     * indices because the two layouts match.
     */
    private static final int COL_ELEMENT_IS_JOKE = 1; // elementisjokecached
    private static final int COL_ELEMENT_TEXT = 2; // elementtextcached
    private static final int COL_ELEMENT_TITLE = 3; // elementtitlecached
    private static final int COL_ELEMENT_URL = 4; // elementurlcached
    private static final int COL_ELEMENT_COMPARTIR = 5; // elementcompartircached
    private static final int COL_ELEMENT_NAME = 6; // elementnamecached
    private static final int COL_ELEMENT_FILEPATH = 7; // elementfilepathcached
    private static final int COL_SAVED_URL = 8; // savedUrlcached

    /**
     * Skips posts whose id is already in elementurlcached, seed rows included, so adding a seeded
     * id again does nothing. elementfilepathcached is not written and stays NULL, while seed rows
     * hold an empty string there.
     */
    public void addText(TextPost msg) {
        synchronized (lock) {
            List<String> urls = getUrls();
            if (!urls.contains(msg.getId())) {
                SQLiteDatabase database = helper.getWritableDatabase();
                ContentValues values = new ContentValues();

                values.put("elementisjokecached", 10); //Siempre se guarda como texto
                values.put("elementtextcached", msg.getText()); //Para texto, el texto va en elementtext
                values.put("elementtitlecached", ""); //Para texto va vacio
                values.put("elementurlcached", msg.getId());
                values.put("elementcompartircached", msg.getDescription());
                values.put("elementnamecached", msg.getTitle());
                values.put("savedUrlcached", msg.getSavedHtml());

                // The insert commits only if setTransactionSuccessful is reached, and an exception
                // rolls it back in endTransaction.
                database.beginTransaction();

                try {
                    database.insert("elementsTableCached", "null", values);

                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();

                    if (database != null) {
                        database.close();
                    }
                }
            }
        }
    }

    /**
     * Reads every row as a TextPost whatever its flag, from the last cursor row back to the first.
     * An empty table, for example after clearCache, gives an empty list.
     */
    public ArrayList<Post> getTexts() {
        synchronized (lock) {
            SQLiteDatabase database = helper.getWritableDatabase();

            final Cursor c = database.query("elementsTableCached", null, null, null, null, null, null, null);

            ArrayList<Post> texts = new ArrayList<Post>();

            try {
                c.moveToLast();

                while (!c.isBeforeFirst()) {
                    // The flag is read and discarded, and rows are not filtered by it.
                    c.getInt(COL_ELEMENT_IS_JOKE);

                    // Siempre leemos como TextPost ya que son todos texto
                    TextPost text = new TextPost();
                    // The text is read from elementtextcached and the title from
                    // elementnamecached, matching what addText writes.
                    text.setText(c.getString(COL_ELEMENT_TEXT));
                    // The title column is discarded because it is empty for both seed rows and
                    // addText rows.
                    c.getString(COL_ELEMENT_TITLE);
                    // The id comes from the same column that getUrls lists and addText checks for
                    // duplicates.
                    text.setId(c.getString(COL_ELEMENT_URL));
                    text.setDescription(c.getString(COL_ELEMENT_COMPARTIR));
                    text.setTitle(c.getString(COL_ELEMENT_NAME));
                    // Discarded: this column is NULL for addText rows and empty for seed rows.
                    c.getString(COL_ELEMENT_FILEPATH);
                    // Seed rows return the fixed placeholder string here.
                    text.setSavedHtml(c.getString(COL_SAVED_URL));

                    texts.add(text);
                    c.moveToPrevious();

                }
                c.close();

                return texts;

            } finally {
                if (c != null) {
                    c.close();
                }

                if (database != null) {
                    database.close();
                }
            }
        }
    }

    /**
     * Lists the cached ids, seed rows included. addText calls this while already holding the lock,
     * which reentrant monitors allow.
     */
    public List<String> getUrls() {
        synchronized (lock) {
            SQLiteDatabase database = helper.getWritableDatabase();
            Cursor c = database.query("elementsTableCached", null, null, null, null, null, null, null);

            List<String> elems = new ArrayList<String>();

            try {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    elems.add(c.getString(COL_ELEMENT_URL));
                    c.moveToNext();
                }

                return elems;
            } finally {
                if (c != null) {
                    c.close();
                }

                if (database != null) {
                    database.close();
                }
            }
        }
    }
}
