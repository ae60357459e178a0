package com.dalnetix.pelmeno.android.photogallery;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson form of a Facebook Graph "albums" answer: {"data":[{"id":"…","name":"…"}, …]}.
 */
public class AlbumList {
	public List<Album> data = new ArrayList<Album>();

	public static class Album {
		public String id;
		public String name;
	}
}
