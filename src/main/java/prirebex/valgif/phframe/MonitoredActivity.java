package prirebex.valgif.phframe;

import android.app.Activity;

/**
 * Base class of the crop screen.
 */
public class MonitoredActivity extends Activity {
}
