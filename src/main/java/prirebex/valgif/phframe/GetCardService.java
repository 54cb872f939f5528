/*
 * Started service that, on each start, runs an AsyncTask that posts the app's package name to a
 * remote endpoint. It parses the JSON reply and syncs frame records into the local table through
 * DbHelper. onStart sets up the context, DbHelper and preferences before launching the task,
 * because getAllGifFrames reads them on the background thread. How the sync proceeds depends on
 * comparing the local row count with the length of the remote array.
 */
package prirebex.valgif.phframe;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCardService extends Service {
	DbHelper dbHelper;
	/**
	 * Static holder of the last raw response body; it stays "blank" until a response has been
	 * read.
	 */
	public static String response1 = "blank";
	SharedPreferences mpref;
	String baseUrl = "http://frames-api.example/prank_adservice/";

	Context context;

	public GetCardService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		context = GetCardService.this;
		dbHelper = new DbHelper(context);
		mpref = PreferenceManager.getDefaultSharedPreferences(context);
		new PrefetchFrames().execute();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}

	private class PrefetchFrames extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			getAllGifFrames();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}
	}

	private void getAllGifFrames() {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(baseUrl + "get_all_gif_frames.php");
		try {
			// The capacity of 3 is only an initial size; one parameter, package_name, is sent.
			List<NameValuePair> list = new ArrayList<NameValuePair>(3);
			NameValuePair package_name = new BasicNameValuePair("package_name", context.getPackageName());
			list.add(package_name);

			post.setEntity(new UrlEncodedFormEntity(list));
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();

			String responseToken = EntityUtils.toString(entity);
			// Stored before parsing, so even a body that is not JSON is kept.
			response1 = responseToken;
			JSONObject jsonObject = new JSONObject(responseToken);
			// A missing or non-integer success field throws JSONException, which is caught below
			// with no database change.
			int success = jsonObject.getInt("success");

			// The local row count, read before branching, selects between inserting everything,
			// updating in place or appending.
			int rowsize = dbHelper.checkData();
			if (success == 1) {
				JSONArray jsonArrayData = jsonObject.getJSONArray("data");
				// Empty table: every remote item is inserted.
				if (rowsize == 0) {
					for (int i = 0; i < jsonArrayData.length(); i++) {
						JSONObject jsonObj_data = jsonArrayData.getJSONObject(i);

						int card_id = jsonObj_data.getInt("frame_id");
						String image_url = jsonObj_data.getString("image_url");
						String hover_url = jsonObj_data.getString("hover_url");

						ContentValues cv = new ContentValues();
						cv.put(DbInfo.LOVE_GIF.FRAME_ID, card_id);
						cv.put(DbInfo.LOVE_GIF.IMAGE_URL, image_url);
						cv.put(DbInfo.LOVE_GIF.HOVER_URL, hover_url);
						
						dbHelper.insertRecord(DbInfo.LOVE_GIF.TABLE_FRAME, cv);
					}
				} else if (rowsize == jsonArrayData.length()) {
					// Equal counts: each stored row is updated by matching card_id against
					// frame_id; an item whose id is not stored changes nothing.
					for (int i = 0; i < jsonArrayData.length(); i++) {
						JSONObject jsonObject_data = jsonArrayData.getJSONObject(i);
						int card_id = jsonObject_data.getInt("frame_id");
						String image_url = jsonObject_data.getString("image_url");
						String hover_url = jsonObject_data.getString("hover_url");

						ContentValues cv = new ContentValues();
						cv.put(DbInfo.LOVE_GIF.FRAME_ID, card_id);
						cv.put(DbInfo.LOVE_GIF.IMAGE_URL, image_url);
						cv.put(DbInfo.LOVE_GIF.HOVER_URL, hover_url);
						
						dbHelper.updateRecord(DbInfo.LOVE_GIF.TABLE_FRAME, cv, DbInfo.LOVE_GIF.FRAME_ID, String.valueOf(card_id));
					}
				} else {
					// Counts differ: the items past the rows already stored are inserted.
					for (int i = rowsize; i < jsonArrayData.length(); i++) {
						// For example, with 3 stored rows and 5 items only items 3 and 4 are read;
						// with more stored rows than items the loop body never runs.
						JSONObject jsonObject_data = jsonArrayData.getJSONObject(i);
						int card_id = jsonObject_data.getInt("frame_id");
						String image_url = jsonObject_data.getString("image_url");
						String hover_url = jsonObject_data.getString("hover_url");
						
						ContentValues cv = new ContentValues();
						cv.put(DbInfo.LOVE_GIF.FRAME_ID, card_id);
						cv.put(DbInfo.LOVE_GIF.IMAGE_URL, image_url);
						cv.put(DbInfo.LOVE_GIF.HOVER_URL, hover_url);
						dbHelper.insertRecord(DbInfo.LOVE_GIF.TABLE_FRAME, cv);
					}
				}
			}
		} catch (ClientProtocolException e) {
			 
		} catch (IOException e) {
			 
		} catch (JSONException e) {
			 
		} finally {
			// Releases the client's connections whether the request succeeded, failed or returned
			// bad JSON.
			client.getConnectionManager().shutdown();
		}
	}

}
