/*
 * Holds the folder name that ThirdActivity.saveGIF uses for saved GIFs under /sdcard.
 */
package prirebex.valgif.phframe;

public class UtillConstant {

	public static String app_name = "Valentine GIF Frame";

}
