/*
 * Builds the file from the fixed folder "/sdcard/" plus UtillConstant.app_name and the file name
 * in the extra "name", and shows it decoded as a bitmap. The share button sends an ACTION_SEND
 * intent of type image/gif, carrying a file URI of that same file, through a chooser.
 */
package prirebex.valgif.phframe;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Shows the GIF named by the extra "name" from the folder where ThirdActivity saves it, and sends
 * it to other apps.
 */
public class ShareActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		// The File is final so the click listener below can send the same path that was shown.
		final File file = new File("/sdcard/" + UtillConstant.app_name + "/", getIntent().getStringExtra("name"));
		((ImageView) findViewById(R.id.imgShare)).setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
		findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/gif");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				// The chooser wraps the send intent under EXTRA_INTENT, which is where
				// ShareActivityTest reads it back.
				startActivity(Intent.createChooser(intent, "Share GIF"));
			}
		});
	}
}
