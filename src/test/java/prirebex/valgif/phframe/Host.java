package prirebex.valgif.phframe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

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
	static void runStartedService(Activity activity) throws Exception {
		Robolectric.buildService(GetCardService.class, shadowOf(activity.getApplication()).getNextStartedService()).create().startCommand(0, 0);
		finishBackgroundTasks();
	}

	/** Waits for the AsyncTasks started so far, then delivers their results on the main thread. */
	static void finishBackgroundTasks() throws Exception {
		FutureTask<Void> marker = new FutureTask<Void>(new Runnable() {

			@Override
			public void run() {
			}
		}, null);
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		marker.get(30, TimeUnit.SECONDS);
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
