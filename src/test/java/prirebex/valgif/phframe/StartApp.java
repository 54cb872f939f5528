package prirebex.valgif.phframe;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import frames.FramesServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -q test -Dtest=StartApp): runs the launcher in Robolectric with the frames
 * stand-in serving, does the host's part only, and saves a picture of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		HttpServer server = FramesServer.start(80);
		try {
			Host.createProviders();
			ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
			Host.runStartedService(launcher.get());
			launcher.pause().resume();
			final GridView grid = (GridView) launcher.get().findViewById(R.id.grid);
			Host.waitFor(() -> grid.getChildCount() > 0 && ((ImageView) grid.getChildAt(grid.getChildCount() - 1)).getDrawable() != null);

			View screen = launcher.get().getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(shot));
			File file = new File("target/screen.png").getAbsoluteFile();
			FileOutputStream out = new FileOutputStream(file);
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("The launcher lists " + grid.getCount() + " frames; its screen is saved as " + file);
		} finally {
			server.stop(0);
		}
	}
}
