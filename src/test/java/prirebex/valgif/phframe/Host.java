package prirebex.valgif.phframe;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part, for the tests and the start command: what Android itself would do around the
 * app.
 */
class Host {

	/** Picasso takes its context from its provider, which Android creates at start-up. */
	static void createProviders() {
		// The authority must match the one declared for Picasso's provider, the application id
		// plus ".com.squareup.picasso".
		Robolectric.setupContentProvider(PicassoProvider.class, "prirebex.valgif.phframe.com.squareup.picasso");
	}

	/**
	 * Starts the launcher as Android would: runs the sync service that it starts, lets it resume,
	 * and waits until it shows the frames.
	 */
	static MainActivity startLauncher() throws Exception {
		createProviders();
		final ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs the very intent MainActivity.onCreate passed to startService.
		runBackgroundTasks(() -> Robolectric.buildService(GetCardService.class, shadowOf(launcher.get().getApplication()).getNextStartedService()).create().startCommand(0, 0));
		// The sync finishes after the first onResume, so the list must be queried again.
		launcher.pause().resume();
		final GridView grid = (GridView) launcher.get().findViewById(R.id.grid);
		// Waits for the last cell's image, so every cell has loaded.
		waitFor(() -> grid.getChildCount() > 0 && ((ImageView) grid.getChildAt(grid.getChildCount() - 1)).getDrawable() != null);
		return launcher.get();
	}

	/**
	 * Does the action and runs the AsyncTasks that it starts as a phone would: the main thread
	 * lays out and draws the screen first, then each task runs on a thread of its own, and its
	 * result comes back on the main thread.
	 */
	static void runBackgroundTasks(Runnable action) throws Exception {
		List<Runnable> tasks = new ArrayList<Runnable>();
		// Collects the tasks instead of running them while the action runs.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		action.run();
		// Lets pending main-thread work, such as layout and onPreExecute, finish before any task
		// runs.
		shadowOf(Looper.getMainLooper()).idle();
		for (Runnable task : tasks) {
			// One thread per task, joined before the next starts, so tasks never overlap.
			Thread thread = new Thread(task);
			thread.start();
			thread.join();
		}
		// Delivers each onPostExecute.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets the main thread run (Picasso delivers through it) until the condition holds, then a
	 * second more, as a user would wait, so that Picasso's fade-in is over.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 300 rounds: about 6 s of real sleeping and 30 s of looper time.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
