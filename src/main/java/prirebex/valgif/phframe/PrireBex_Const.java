package prirebex.valgif.phframe;

/**
 * Holds one mutable static flag shared by every screen.
 */
public class PrireBex_Const {

	/**
	 * While true, saving a GIF also shows an ad.
	 */
	public static boolean isActive_adMob = true;

}
