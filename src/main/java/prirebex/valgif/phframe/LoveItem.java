package prirebex.valgif.phframe;

/**
 * One cached frame: its frame image and the hover image shown over it when saving.
 */
public class LoveItem {

	/**
	 * Plain holder. Nothing here checks either URL, so both may stay null.
	 */
	private String image_url;
	private String hover_url;

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getHover_url() {
		return hover_url;
	}

	public void setHover_url(String hover_url) {
		this.hover_url = hover_url;
	}
}
