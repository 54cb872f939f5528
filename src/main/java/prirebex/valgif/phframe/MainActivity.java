package prirebex.valgif.phframe;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

/**
 * Launcher: starts the frame sync, lists the cached frames and opens the frame screen for the one
 * tapped. The list is read again on each resume, so a finished sync shows.
 */
public class MainActivity extends AppCompatActivity {

	DbHelper dbHelper;
	SimpleCursorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The sync starts on every creation of this screen. The first query in onResume may run
		// before it has filled the table.
		startService(new Intent(this, GetCardService.class));
		dbHelper = new DbHelper(this);

		// card_id stands as the row id, so a tap hands it on directly.
		adapter = new SimpleCursorAdapter(this, R.layout.frame_item, null, new String[] { DbInfo.LOVE_GIF.IMAGE_URL }, new int[] { R.id.frame }, 0);
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				// Binds the IMAGE_URL string through Picasso. Returning true keeps the adapter
				// from also setting the view as text.
				Picasso.get().load(cursor.getString(columnIndex)).into((ImageView) view);
				return true;
			}
		});
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, ThirdActivity.class);
				// The _id column is card_id, and it goes on as an int extra. A card_id beyond int
				// range would wrap.
				intent.putExtra("data", (int) id);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// CursorAdapter needs a column named _id, so card_id is aliased to it. changeCursor closes
		// the previous cursor.
		adapter.changeCursor(dbHelper.getReadableDatabase().rawQuery("SELECT " + DbInfo.LOVE_GIF.FRAME_ID + " AS _id, "
				+ DbInfo.LOVE_GIF.IMAGE_URL + " FROM " + DbInfo.LOVE_GIF.TABLE_FRAME, null));
	}
}
