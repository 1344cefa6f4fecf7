/*
 * Creates and versions the SQLite database behind the cache classes: three tables with the same
 * nine-column layout, with the two cache tables seeded with sample rows. ElementStore works on
 * elementsTable, TextCache on elementsTableCached and ImageCache on elementsImageTableCached, each
 * through its own instance of this helper. Any change to the schema version, up or down, drops all
 * three tables and rebuilds them through onCreate, so stored rows do not survive it. The helper
 * keeps the last database handed to onOpen so that close() can shut that handle too.
 */
package com.valromex.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Set by onOpen each time the framework opens the database. It stays null until the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	private SQLiteDatabase database;

	public DatabaseHelper(Context context) {
		// Version 1 is compared with the version stored in the file. A different number routes to
		// onUpgrade or onDowngrade, and both of those wipe the data.
		super(context, "chistes.db", null, 1);
	}

	/**
	 * Closes the handle saved by onOpen first, then lets the base class release its own reference.
	 */
	@Override
	public synchronized void close() {
		// The handle is null when close() runs before any open.
		if (database != null){
			database.close();
		}

		super.close();		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order here fixes the cursor indices the store and cache classes use: 0 is
		// _id, 1 the flag, 2 text, 3 title, 4 url, 5 compartir, 6 name, 7 filepath and 8 savedUrl.
		// Inserting or reordering a column shifts every index after it in those classes.
		db.execSQL("CREATE TABLE elementsTable ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "elementisjoke INTEGER,"
				+ "elementtext TEXT,"
				+ "elementtitle TEXT,"
				+ "elementurl TEXT,"
				+ "elementcompartir TEXT,"
				+ "elementname TEXT,"
				+ "elementfilepath TEXT,"
				+ "savedUrl TEXT"
				+ " )");

		// Same layout as elementsTable with a suffix on each name, so TextCache reads the same
		// index numbers 1 to 8.
		db.execSQL("CREATE TABLE elementsTableCached ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "elementisjokecached INTEGER,"
				+ "elementtextcached TEXT,"
				+ "elementtitlecached TEXT,"
				+ "elementurlcached TEXT,"
				+ "elementcompartircached TEXT,"
				+ "elementnamecached TEXT,"
				+ "elementfilepathcached TEXT,"
				+ "savedUrlcached TEXT"
				+ " )");
		
		// Third copy of the layout, suffixed for the image cache. ImageCache writes 0 in the flag
		// column for every row.
		db.execSQL("CREATE TABLE elementsImageTableCached ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "elementisjokecachedimage INTEGER,"
				+ "elementtextcachedimage TEXT,"
				+ "elementtitlecachedimage TEXT,"
				+ "elementurlcachedimage TEXT,"
				+ "elementcompartircachedimage TEXT,"
				+ "elementnamecachedimage TEXT,"
				+ "elementfilepathcachedimage TEXT,"
				+ "savedUrlcachedimage TEXT"
				+ " )");

		// Contenido inicial de la cache de textos
		db.execSQL("INSERT INTO elementsTableCached VALUES(0,10, 'Llega una profesora nueva al colegio y dice: -Si alguno se cree est\u00fapido que se levante!! Jaimito se levanta despacio de su silla y la profesora sorprendida le pregunta: -Jaimito t\u00fa piensas que eres est\u00fapido? -No profe, pero me daba mucha pena verla a usted sola ah\u00ed parada!!', '','http://jokesite.example/view/de-jaimito/1502','Mas chistes en http://jokesite.example','Jaimito y la profesora nueva','','saved url')");
		// Text seed rows carry _id 0 to 5 and flag 10. Their title and filepath columns are empty,
		// and savedUrlcached holds a fixed placeholder. Because of AUTOINCREMENT, later inserts
		// get ids above the largest one used, so the first addText row gets 6.
		db.execSQL("INSERT INTO elementsTableCached VALUES(1,10, 'Jaimito, -Si pap\u00e1? -Hijo traeme un refresco por favor -Coca Cola o Pepsi? -Coca cola. -Light o normal? -Normal. -De lata o de botella? -De botella... -Uno o dos litros? -\u00a1Traeme agua entonces! -\u00bfNatural o mineral? -\u00a1\u00a1Mineral!! -Fr\u00eda o caliente?-Pero bueno... \u00bf\u00a1Que pasa contigo!? Vete para tu cuarto!! -\u00bfAhora o m\u00e1s tarde? -Yaaaa! -Me acompa\u00f1as o me voy solo? -Te mato maldito ni\u00f1o! -Con cuchillo o con pistola?...', '','http://jokesite.example/view/de-jaimito/852','Mas chistes en http://jokesite.example','Jaimito, el ni\u00f1o pregunt\u00f3n','','saved url')");
		db.execSQL("INSERT INTO elementsTableCached VALUES(2,10, 'Hab\u00eda un gato con 16 vidas, lo aplast\u00f3 un 4x4 y se muri\u00f3.', '','http://jokesite.example/view/variados/376','Mas chistes en http://jokesite.example','El gato de 16 vidas','','saved url')");
		db.execSQL("INSERT INTO elementsTableCached VALUES(3,10, '-Profesora, alguna vez me castigar\u00eda por algo que no hice? -No Jaimito, nunca. -Ah, pues que bien, porque no hice los deberes!', '','http://jokesite.example/view/de-jaimito/1450','Mas chistes en http://jokesite.example','Chiste de Jaimito el los castigos','','saved url')");
		db.execSQL("INSERT INTO elementsTableCached VALUES(4,10, 'El marido entra con mucho cuidado en la cama y le susurra dulce y apasionadamente al o\u00eddo de su mujer: -Estoy sin calzoncillos... Y la mujer le responde: -Ma\u00f1ana te lavo unos.', '','http://jokesite.example/view/verdes/325','Mas chistes en http://jokesite.example','El marido y los calzoncillos','','saved url')");
		db.execSQL("INSERT INTO elementsTableCached VALUES(5,10, '-Polic\u00eda! hay dos mujeres que se est\u00e1n peleando por mi! -Y que problema hay? -Pues que va ganando la fea!', '','http://jokesite.example/view/verdes/496','Mas chistes en http://jokesite.example','Chiste de las dos mujeres que se pelean','','saved url')");

		// Contenido inicial de la cache de imagenes
		db.execSQL("INSERT INTO elementsImageTableCached VALUES(1,0,'','http://jokesite.example/imagenes-graciosas/wp-content/uploads/2014/01/chiste-de-todavia-se-te-ve-la-cara.jpg','http://jokesite.example/imagenes-graciosas/?p=167','Mas chistes en http://jokesite.example','El exceso de maquillaje','http://jokesite.example/imagenes-graciosas/wp-content/uploads/2014/01/chiste-de-todavia-se-te-ve-la-cara.jpg','saved url')");
		// Image seed rows carry _id 1 to 5 and flag 0. They leave the text column empty and repeat
		// the image address in both the title and filepath columns.
		db.execSQL("INSERT INTO elementsImageTableCached VALUES(2,0,'','http://jokesite.example/imagenes-graciosas/wp-content/uploads/2014/01/chiste-de-jaimito-69-3.jpg','http://jokesite.example/imagenes-graciosas/?p=164','Mas chistes en http://jokesite.example','Jaimit y la divisi\u00f3n en clase de matem\u00e1ticas','http://jokesite.example/imagenes-graciosas/wp-content/uploads/2014/01/chiste-de-jaimito-69-3.jpg','saved url')");
		db.execSQL("INSERT INTO elementsImageTableCached VALUES(3,0,'','http://jokesite.example/imagenes-graciosas/wp-content/uploads/2014/01/chiste-del-amor-llega-solo.jpg','http://jokesite.example/imagenes-graciosas/chiste-del-amor-llega-solo/','Mas chistes en http://jokesite.example','Chiste del amor llega solo','http://jokesite.example/imagenes-graciosas/wp-content/uploads/2014/01/chiste-del-amor-llega-solo.jpg','saved url')");
		db.execSQL("INSERT INTO elementsImageTableCached VALUES(4,0,'','http://jokesite.example/imagenes-graciosas/wp-content/uploads/2014/01/chiste-de-los-electricistas-chinos.jpg','http://jokesite.example/imagenes-graciosas/chiste-de-los-electricistas-chinos/','Mas chistes en http://jokesite.example','Chiste de los electricistas chinos','http://jokesite.example/imagenes-graciosas/wp-content/uploads/2014/01/chiste-de-los-electricistas-chinos.jpg','saved url')");
		db.execSQL("INSERT INTO elementsImageTableCached VALUES(5,0,'','http://jokesite.example/imagenes-graciosas/wp-content/uploads/2014/01/chiste-corto-si-me-muriera-manana.jpg','http://jokesite.example/imagenes-graciosas/chiste-de-si-me-muriera-manana/','Mas chistes en http://jokesite.example','Chiste de si me muriera ma\u00f1ana','http://jokesite.example/imagenes-graciosas/wp-content/uploads/2014/01/chiste-corto-si-me-muriera-manana.jpg','saved url')");
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A downgrade is handled the same way as an upgrade. All three tables are dropped and
		// recreated, so opening the file with a lower version number resets it to seed data
		// instead of failing.
		onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Keeps the handle for close(). Each open overwrites it, so only the most recent database
		// is referenced.
		this.database = db;

		// SQLite applies this setting per connection, so it is repeated on every open rather than
		// set once in onCreate.
		if (!db.isReadOnly()) {
			// Enable foreign key constraints
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS keeps a missing table from stopping the rebuild.
		db.execSQL("DROP TABLE IF EXISTS elementsTable");
		db.execSQL("DROP TABLE IF EXISTS elementsTableCached");
		db.execSQL("DROP TABLE IF EXISTS elementsImageTableCached");

		// After recreation the two cache tables are seeded again, while elementsTable comes back
		// empty.
		onCreate(db);
	}	
}
