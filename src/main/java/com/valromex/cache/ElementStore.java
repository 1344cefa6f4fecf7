/*
 * Keeps a list of posts in elementsTable, storing image and text posts in the same columns with a
 * flag to tell them apart. add writes a post only if its id is not already in elementurl, getAll
 * rebuilds typed posts from the rows in reverse cursor order, and remove deletes rows by that id.
 * Each public method takes the shared lock, opens the database and closes it before returning, so
 * no handle is held between calls. The field-to-column mapping written by add and read by getAll
 * must stay in step, and it differs from what the column names suggest.
 */
package com.valromex.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valromex.model.ImagePost;
import com.valromex.model.Post;
import com.valromex.model.TextPost;

import java.util.ArrayList;
import java.util.List;

public class ElementStore {
    /**
     * String literals are interned, so this is the same object that ImageCache.lock and
     * TextCache.lock hold. Methods of all three classes serialize on one monitor, as long as none
     * of these public fields is reassigned.
     */
    public static String lock = "dblock";
    private DatabaseHelper helper;

    public ElementStore(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(context);
        }
    }

    /**
     * Indices follow CREATE TABLE elementsTable, where 0 is _id. Each constant is named after the
     * column at its index.
     */
    private static final int COL_ELEMENT_IS_JOKE = 1; // elementisjoke
    private static final int COL_ELEMENT_TEXT = 2; // elementtext
    private static final int COL_ELEMENT_TITLE = 3; // elementtitle
    private static final int COL_ELEMENT_URL = 4; // elementurl
    private static final int COL_ELEMENT_COMPARTIR = 5; // elementcompartir
    private static final int COL_ELEMENT_NAME = 6; // elementname
    private static final int COL_ELEMENT_FILEPATH = 7; // elementfilepath
    private static final int COL_SAVED_URL = 8; // savedUrl

    /**
     * Returns every row as an ImagePost when the flag is 0 and as a TextPost for any other value.
     * It walks from the last cursor row to the first, so the list comes out reversed. An empty
     * table gives an empty list.
     */
    public List<Post> getAll() {
        synchronized (lock) {
            SQLiteDatabase database = helper.getWritableDatabase();

            final Cursor c = database.query("elementsTable", null, null, null, null, null, null, null);

            List<Post> elems = new ArrayList<Post>();

            try {
                // On an empty cursor moveToLast returns false and isBeforeFirst is true, so the
                // loop body never runs.
                c.moveToLast();

                while (!c.isBeforeFirst()) {

                    int elementisjoke = c.getInt(COL_ELEMENT_IS_JOKE);
                    if (elementisjoke == 0) {
                        ImagePost elem = new ImagePost();
                        c.getString(COL_ELEMENT_TEXT); // Para imagen, elementtext va vacio
                        elem.setImagePath(c.getString(COL_ELEMENT_TITLE)); // Para imagen, elementtitle es el path de la imagen
                        // elementurl holds the post id, which is also the key that add and remove
                        // match on.
                        elem.setId(c.getString(COL_ELEMENT_URL));
                        elem.setDescription(c.getString(COL_ELEMENT_COMPARTIR));
                        elem.setTitle(c.getString(COL_ELEMENT_NAME));
                        // For images, elementfilepath holds the post URL. Text rows written by add
                        // leave it NULL.
                        elem.setUrl(c.getString(COL_ELEMENT_FILEPATH));
                        elem.setSavedHtml(c.getString(COL_SAVED_URL));

                        elems.add(elem);
                    } else {
                        TextPost etext = new TextPost();
                        etext.setText(c.getString(COL_ELEMENT_TEXT));
                        c.getString(COL_ELEMENT_TITLE); // Para texto, elementtitle va vacio
                        etext.setId(c.getString(COL_ELEMENT_URL));
                        etext.setDescription(c.getString(COL_ELEMENT_COMPARTIR));
                        etext.setTitle(c.getString(COL_ELEMENT_NAME));
                        c.getString(COL_ELEMENT_FILEPATH); // Para texto, elementfilepath no se usa
                        etext.setSavedHtml(c.getString(COL_SAVED_URL));
                        elems.add(etext);
                    }

                    // Stepping back from the first row leaves the cursor before the first, which
                    // ends the loop.
                    c.moveToPrevious();
                }

                c.close();

                return elems;
            } finally {
                if (c != null) {
                    c.close();
                }

                // Each call releases the connection here, and the next call reopens it through the
                // helper.
                if (database != null) {
                    database.close();
                }
            }
        }
    }

    /**
     * Inserts a post only when its id is not already stored in elementurl, and a duplicate id is
     * ignored without error. Java monitors are reentrant, so the nested getUrls call can take the
     * lock again without blocking.
     */
    public void add(Post msg) {
        synchronized (lock) {
            List<String> urls = getUrls();

            // List.contains matches null against null, so a null id counts as present when any
            // stored row has a NULL elementurl.
            if (!urls.contains(msg.getId())) {

                SQLiteDatabase database = helper.getWritableDatabase();
                ContentValues values = new ContentValues();

                // isImage() decides the cast. A post that returns true must be an ImagePost and
                // any other must be a TextPost, or a ClassCastException is thrown.
                if (msg.isImage()) {
                    ImagePost msgImage = (ImagePost) msg;
                    // Flag 0 marks an image for getAll. The image path goes into elementtitle, the
                    // id into elementurl, the description into elementcompartir, the title into
                    // elementname and the URL into elementfilepath.
                    values.put("elementisjoke", 0);
                    values.put("elementtext", "");
                    values.put("elementtitle", msgImage.getImagePath());
                    values.put("elementurl", msgImage.getId());
                    values.put("elementcompartir", msgImage.getDescription());
                    values.put("elementname", msgImage.getTitle());
                    values.put("elementfilepath", msgImage.getUrl());
                    values.put("savedUrl", msgImage.getSavedHtml());
                } else {
                    TextPost msgText = (TextPost) msg;
                    // Flag 10 marks text. elementfilepath is not put, so it stays NULL for text
                    // rows.
                    values.put("elementisjoke", 10);
                    values.put("elementtext", msgText.getText());
                    values.put("elementtitle", "");
                    values.put("elementurl", msgText.getId());
                    values.put("elementcompartir", msgText.getDescription());
                    values.put("elementname", msgText.getTitle());
                    values.put("savedUrl", msgText.getSavedHtml());
                }

                // The transaction commits only if setTransactionSuccessful is reached. An
                // exception from insert rolls it back in endTransaction.
                database.beginTransaction();

                try {
                    database.insert("elementsTable", "null", values);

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
     * Deletes every row whose elementurl equals the given value, which add stored from getId().
     * When nothing matches, nothing is deleted and no error is raised.
     */
    public void remove(String url) {
        synchronized (lock) {
            SQLiteDatabase database = helper.getWritableDatabase();

            database.beginTransaction();

            try {
                database.delete("elementsTable", "elementurl=? ", new String[]{url});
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
     * Returns the stored ids in cursor order, including any duplicates or nulls the table holds.
     * It opens and closes the database itself, so add reopens it afterwards.
     */
    public List<String> getUrls() {
        synchronized (lock) {
            SQLiteDatabase database = helper.getWritableDatabase();
            Cursor c = database.query("elementsTable", null, null, null, null, null, null, null);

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
