package com.valromex.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valromex.model.ImagePost;
import com.valromex.model.Post;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the image-post cache in elementsImageTableCached, using the same shared lock and the same
 * open-and-close pattern as TextCache.
 */
public class ImageCache {
    public static String lock = "dblock";
    private DatabaseHelper helper;

    public ImageCache(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(context);
        }
    }

    public void clearCache() {
        synchronized (lock) {
            SQLiteDatabase database = helper.getWritableDatabase();
            database.beginTransaction();
            try {
                database.delete("elementsImageTableCached", null, null);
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
     * There is no COL_ELEMENT_IS_JOKE here, and getImages reads index 1 directly. Indices follow
     * CREATE TABLE elementsImageTableCached, where 0 is _id. The trailing comments name the column
     * at each index.
     */
    private static final int COL_ELEMENT_TEXT = 2; // elementtextcachedimage
    private static final int COL_ELEMENT_TITLE = 3; // elementtitlecachedimage
    private static final int COL_ELEMENT_URL = 4; // elementurlcachedimage
    private static final int COL_ELEMENT_COMPARTIR = 5; // elementcompartircachedimage
    private static final int COL_ELEMENT_NAME = 6; // elementnamecachedimage
    private static final int COL_ELEMENT_FILEPATH = 7; // elementfilepathcachedimage
    private static final int COL_SAVED_URL = 8; // savedUrlcachedimage

    /**
     * Adds the post only if its id is not already cached. elementtitlecachedimage receives
     * getImagePath() and elementfilepathcachedimage receives getUrl().
     */
    public void addImage(ImagePost msg) {
        synchronized (lock) {
            List<String> urls = getUrls();
            if (!urls.contains(msg.getId())) {
                SQLiteDatabase database = helper.getWritableDatabase();
                ContentValues values = new ContentValues();

                values.put("elementisjokecachedimage", 0); // Siempre se guarda como imagen
                values.put("elementtextcachedimage", ""); // Para imagen, elementtext va vacio
                values.put("elementtitlecachedimage", msg.getImagePath()); // Para imagen, elementtitle es el path de la imagen
                values.put("elementurlcachedimage", msg.getId());
                values.put("elementcompartircachedimage", msg.getDescription());
                values.put("elementnamecachedimage", msg.getTitle());
                values.put("elementfilepathcachedimage", msg.getUrl());
                values.put("savedUrlcachedimage", msg.getSavedHtml());

                database.beginTransaction();

                try {
                    database.insert("elementsImageTableCached", "null", values);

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

    public ArrayList<Post> getImages() {
        synchronized (lock) {
            SQLiteDatabase database = helper.getWritableDatabase();

            final Cursor c = database.query("elementsImageTableCached", null, null, null, null, null, null, null);

            ArrayList<Post> images = new ArrayList<Post>();

            try {
                c.moveToLast();

                // Walks from the last row back to the first. On an empty table isBeforeFirst is
                // already true, so the loop never runs.
                while (!c.isBeforeFirst()) {
                    c.getInt(1);

                    // Siempre leemos como ImagePost ya que son todas imagenes
                    ImagePost image = new ImagePost();
                    c.getString(COL_ELEMENT_TEXT); // Para imagen, elementtext va vacio
                    image.setImagePath(c.getString(COL_ELEMENT_TITLE)); // Para imagen, elementtitle es el path de la imagen
                    image.setId(c.getString(COL_ELEMENT_URL));
                    image.setDescription(c.getString(COL_ELEMENT_COMPARTIR));
                    image.setTitle(c.getString(COL_ELEMENT_NAME));
                    // addImage fills this column from getUrl(). The seed rows repeat their image
                    // address here.
                    image.setUrl(c.getString(COL_ELEMENT_FILEPATH));
                    image.setSavedHtml(c.getString(COL_SAVED_URL));

                    images.add(image);
                    c.moveToPrevious();
                }
                c.close();

                return images;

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
     * Returns the id of every row in query order. addImage scans this list to avoid inserting a
     * duplicate.
     */
    public List<String> getUrls() {
        synchronized (lock) {
            SQLiteDatabase database = helper.getWritableDatabase();
            Cursor c = database.query("elementsImageTableCached", null, null, null, null, null, null, null);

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
