package prirebex.valgif.phframe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part, for the tests and the start command: what Android itself would do around the
 * app.
 */
class Host {

	/** Picasso takes its context from its provider, which Android creates at start-up. */
	static void createProviders() {
		Robolectric.setupContentProvider(PicassoProvider.class, "prirebex.valgif.phframe.com.squareup.picasso");
	}

	/** Runs the service that the activity started, as Android would, until its sync is done. */
	static void runStartedService(final Activity activity) throws Exception {
		runBackgroundTasks(() -> Robolectric.buildService(GetCardService.class, shadowOf(activity.getApplication()).getNextStartedService()).create().startCommand(0, 0));
	}

	/**
	 * Does the action and runs the AsyncTasks that it starts as a phone would: the main thread
	 * lays out and draws the screen first, then each task runs on a thread of its own, and its
	 * result comes back on the main thread.
	 */
	static void runBackgroundTasks(Runnable action) throws Exception {
		List<Runnable> tasks = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		action.run();
		shadowOf(Looper.getMainLooper()).idle();
		for (Runnable task : tasks) {
			Thread thread = new Thread(task);
			thread.start();
			thread.join();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets the main thread run (Picasso delivers through it) until the condition holds, then a
	 * second more, as a user would wait, so that Picasso's fade-in is over.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
