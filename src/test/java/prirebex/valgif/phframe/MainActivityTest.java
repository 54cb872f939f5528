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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void listsTheSyncedFramesAndOpensTheTappedOne() throws Exception {
		HttpServer server = FramesServer.start(80);
		try {
			Host.createProviders();
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			Host.runStartedService(controller.get());
			controller.pause().resume();

			final GridView grid = (GridView) controller.get().findViewById(R.id.grid);
			Host.waitFor(() -> grid.getChildCount() == 2 && ((ImageView) grid.getChildAt(1)).getDrawable() != null);
			assertEquals(2, grid.getChildCount());
			assertNotNull(((ImageView) grid.getChildAt(1)).getDrawable());

			shadowOf(grid).performItemClick(1);
			Intent started = shadowOf(controller.get()).getNextStartedActivity();
			assertEquals(ThirdActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(2, started.getIntExtra("data", 0));
		} finally {
			server.stop(0);
		}
	}
}
