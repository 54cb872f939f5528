/*
 * Runs the launcher through Host.startLauncher while FramesServer serves, then checks two things:
 * the grid shows both synced frames with their images loaded, and tapping the second item starts
 * ThirdActivity with that frame's card id in the int extra "data".
 */
package prirebex.valgif.phframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import frames.FramesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void listsTheSyncedFramesAndOpensTheTappedOne() throws Exception {
		HttpServer server = FramesServer.start(80);
		try {
			MainActivity launcher = Host.startLauncher();
			GridView grid = (GridView) launcher.findViewById(R.id.grid);
			assertEquals(2, grid.getChildCount());
			assertNotNull(((ImageView) grid.getChildAt(1)).getDrawable());

			shadowOf(grid).performItemClick(1);
			Intent started = shadowOf(launcher).getNextStartedActivity();
			assertEquals(ThirdActivity.class.getName(), started.getComponent().getClassName());
			// The item id is card_id selected as _id, so the item at position 1 carries card 2.
			assertEquals(2, started.getIntExtra("data", 0));
		} finally {
			// Stopping in finally frees the port even when an assertion above fails.
			server.stop(0);
		}
	}
}
