/*
 * Schema names and SQL type strings for the local database. LOVE_GIF describes the single frame
 * table. Its HOVER_URL constant maps to the column named thumb_url.
 */
package prirebex.valgif.phframe;

public class DbInfo {
	private static final String TYPE_PRIMARY_KEY = "INTEGER PRIMARY KEY AUTOINCREMENT";
	private static final String TYPE_INT = "INTEGER";
	private static final String TYPE_INT_UNIQUE = "INTEGER UNIQUE";
	private static final String TYPE_TEXT = "TEXT";
	private static final String TYPE_TEXT_NOT_NULL = "TEXT NOT NULL";
	private static final String TYPE_LONG = "LONG";
	private static final String TYPE_BOOLEAN = "INTEGER(1)" ;
	private static final String TYPE_DATE = "DATE" ;
	private static final String TYPE_TIME = "TIME" ;
	private static final String TYPE_BLOB = "BLOB" ;

	public static class LOVE_GIF {
		public static final String TABLE_FRAME = "table_frame";

		public static final String _ID = "_id";
		public static final String FRAME_ID = "card_id";
		public static final String IMAGE_URL = "image_url";
		public static final String HOVER_URL = "thumb_url";
		/**
		 * COLUMNS and TYPES are parallel arrays read index by index by DbHelper.createTable, so
		 * they must keep the same length and order.
		 */
		public static final String[] COLUMNS = { _ID, FRAME_ID, IMAGE_URL, HOVER_URL };
		public static final String[] TYPES = { TYPE_PRIMARY_KEY, TYPE_INT, TYPE_TEXT, TYPE_TEXT };
	}

}
