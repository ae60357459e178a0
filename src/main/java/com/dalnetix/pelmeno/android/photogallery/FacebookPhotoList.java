package com.dalnetix.pelmeno.android.photogallery;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson form of a Facebook Graph "photos" answer:
 * {"data":[{"id":"…","name":"…","picture":"thumbnail URL","source":"full size URL"}, …]}.
 */
public class FacebookPhotoList {
	public List<FacebookPhoto> data = new ArrayList<FacebookPhoto>();

	public static class FacebookPhoto implements IPhotoUrl {
		private static final long serialVersionUID = 1327720981447532840L;

		public String id;
		public String name;
		public String picture;
		public String source;

		/** "" when the photo has no source. */
		@Override
		public String getNormalSizeSourceUrl() {
			return source != null ? source : "";
		}

		/** "" when the photo has no thumbnail; the callers skip such photos. */
		@Override
		public String getThumbSizeSourceUrl() {
			return picture != null ? picture : "";
		}

		@Override
		public String getFileName() {
			return (id != null ? id : "photo") + ".jpg";
		}
	}
}
