package com.dalnetix.pelmeno.android.photogallery;

/**
 * A feed photo known by its two URLs (Flickr media thumbnails, and the copies of Facebook photos).
 */
public class FlickrPhoto implements IPhotoUrl {
	private static final long serialVersionUID = -2150841734127364583L;

	String thumbSource;
	String normalSource;

	public FlickrPhoto() {
		super();
	}

	public void setThumbSource(String thumbSource) {
		this.thumbSource = thumbSource;
	}

	public void setNormalSource(String normalSource) {
		this.normalSource = normalSource;
	}

	@Override
	public String getNormalSizeSourceUrl() {
		return normalSource;
	}

	@Override
	public String getThumbSizeSourceUrl() {
		return thumbSource;
	}

	/**
	 * The text after the last slash of the normal-size URL, without its query: ".../123_ab_z.jpg?x=1"
	 * gives "123_ab_z.jpg".
	 */
	@Override
	public String getFileName() {
		if (normalSource == null) {
			return "noname";
		}
		String name = normalSource;
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		int pos = name.lastIndexOf('/');
		return (pos >= 0 && pos < name.length() - 1) ? name.substring(pos + 1) : name;
	}

	public String toString() {
		return this.getClass().getSimpleName() + "{" + "thumbSource=" + thumbSource + ", normalSource=" + normalSource + "}";
	}
}
