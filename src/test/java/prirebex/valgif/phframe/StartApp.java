package prirebex.valgif.phframe;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;

import frames.FramesServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		// Port 80, because the served frame URLs carry no port.
		HttpServer server = FramesServer.start(80);
		try {
			MainActivity launcher = Host.startLauncher();
			View screen = launcher.getWindow().getDecorView();
			// The decor view has its laid-out size only after startLauncher has run.
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(shot));
			// Made absolute, so the printed path works from any directory.
			File file = new File("target/screen.png").getAbsoluteFile();
			FileOutputStream out = new FileOutputStream(file);
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("The launcher lists " + ((GridView) launcher.findViewById(R.id.grid)).getCount() + " frames; its screen is saved as " + file);
		} finally {
			server.stop(0);
		}
	}
}
