/*
 * Tests the frame sync service against a local HTTP server: FramesServer serves two frames, or
 * answering() serves a fixed body. Each test fills table_frame through DbHelper, runs one start of
 * GetCardService together with its background tasks, and compares the rows, read in insertion
 * order, as "card_id image_url thumb_url" strings. The expectations pin down the sync's rules. An
 * empty table gets every served frame. A table with as many rows as served frames has each row
 * updated by card id. Other counts only gain the frames past the stored count. A failed or
 * unreadable answer changes nothing.
 */
package prirebex.valgif.phframe;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.sun.net.httpserver.HttpServer;

import frames.FramesServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetCardServiceTest {

	/**
	 * These are the URLs the served frames carry; each FRAME_n string is the row that served frame
	 * n should become.
	 */
	private static final String SERVED = "http://frames-api.example/prank_adservice/";
	private static final String FRAME_1 = "1 " + SERVED + "frame1.png " + SERVED + "hover1.png";
	private static final String FRAME_2 = "2 " + SERVED + "frame2.png " + SERVED + "hover2.png";

	private DbHelper dbHelper;
	private HttpServer server;

	@Before
	public void setUp() {
		dbHelper = new DbHelper(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void emptyTableGetsEveryServedFrame() throws Exception {
		server = FramesServer.start(80);
		sync();
		assertEquals(Arrays.asList(FRAME_1, FRAME_2), rows());
	}

	@Test
	public void sameCountUpdatesEachRowByCardId() throws Exception {
		server = FramesServer.start(80);
		insert(2, "old2");
		insert(1, "old1");
		sync();
		// Rows are ordered by _id, so they keep their insertion order (card 2, then card 1) while
		// their URLs are replaced with the served ones for the same card id.
		assertEquals(Arrays.asList(FRAME_2, FRAME_1), rows());
	}

	@Test
	public void otherCountInsertsOnlyTheFramesPastTheStoredRows() throws Exception {
		server = FramesServer.start(80);
		insert(1, "old1");
		sync();
		// With one stored row and two served frames, only the second served frame is added, and
		// the stored row for card 1 keeps its old URLs.
		assertEquals(Arrays.asList("1 old1 old1", FRAME_2), rows());
	}

	@Test
	public void failedOrUnreadableAnswerLeavesTheTable() throws Exception {
		insert(1, "old1");
		// One body reports success 0 and the other is not JSON; both must leave the single stored
		// row unchanged.
		for (String answer : new String[] { "{\"success\":0,\"data\":[]}", "<html>busy</html>" }) {
			// Each server is stopped before the next one starts, since both bind the same address
			// and port.
			HttpServer answering = answering(answer);
			sync();
			answering.stop(0);
			assertEquals(Arrays.asList("1 old1 old1"), rows());
		}
	}

	private void sync() throws Exception {
		// Host.runBackgroundTasks runs the AsyncTasks that the service starts on their own threads
		// and drains the main looper, so the table is settled when sync returns.
		Host.runBackgroundTasks(() -> Robolectric.buildService(GetCardService.class, new Intent()).create().startCommand(0, 0));
	}

	private void insert(int cardId, String url) {
		ContentValues cv = new ContentValues();
		cv.put(DbInfo.LOVE_GIF.FRAME_ID, cardId);
		cv.put(DbInfo.LOVE_GIF.IMAGE_URL, url);
		cv.put(DbInfo.LOVE_GIF.HOVER_URL, url);
		dbHelper.insertRecord(DbInfo.LOVE_GIF.TABLE_FRAME, cv);
	}

	private List<String> rows() {
		// thumb_url holds the DbInfo.LOVE_GIF.HOVER_URL value, as insert() and the expected "1
		// old1 old1" show.
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT card_id, image_url, thumb_url FROM table_frame ORDER BY _id", null);
		List<String> rows = new ArrayList<String>();
		while (cursor.moveToNext()) {
			rows.add(cursor.getInt(0) + " " + cursor.getString(1) + " " + cursor.getString(2));
		}
		cursor.close();
		return rows;
	}

	private static HttpServer answering(String answer) throws Exception {
		final byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			// The length header matches the body's byte count, and close() ends the exchange so
			// the client sees a complete response.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}
}
