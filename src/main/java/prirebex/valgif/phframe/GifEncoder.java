package prirebex.valgif.phframe;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;

/**
 * Encodes bitmaps as an animated GIF; Glide's AnimatedGifEncoder does the work.
 */
public class GifEncoder extends AnimatedGifEncoder {
}
