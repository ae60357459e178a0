/*
 * Turns a webcam gallery XML string into Album objects. Simple XML reads the string into a
 * GalleryType, and each album type becomes an Album stamped with the gallery's single update time.
 * Each cam definition becomes a Camera whose caption is picked for the app's current language.
 */
package com.dalnetix.pelmeno.android.snowreport;

import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.dalnetix.pelmeno.android.util.DateParser;
import com.dalnetix.pelmeno.feeds.webCams.AlbumType;
import com.dalnetix.pelmeno.feeds.webCams.CamDef;
import com.dalnetix.pelmeno.feeds.webCams.GalleryType;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class AlbumParser {
	
	public List<Album> parseString(String s) throws Exception {
		return parseLiveString(s);
	}
	
	public List<Album> parseLiveString(String s) throws Exception {

		// Removes whitespace just before the first "<?", so blank lines ahead of an XML
		// declaration don't reach the parser, which expects the declaration first.
		s = s.replaceFirst("\\s*\\<\\?", "<?");

		Serializer serializer = new Persister();
		GalleryType rss = serializer.read(GalleryType.class, s);
		String updatedString = rss.getUpdated();
		// Every album gets this one date; the code keeps no per-album time.
		Date updated = DateParser.parseIsoDate(updatedString);
		
		List<Album> albums = new LinkedList<Album>();
		
		for (AlbumType albumType : rss.getAlbum()) {
			
			Album album = new Album(albumType.getName(), updated);
			
			for (CamDef camDef : albumType.getCam() ) {
				// The caption is resolved for the language current at parse time, so a later
				// language change does not alter Camera objects already built.
				Camera camera = new Camera(camDef.getSrc(), camDef.getCaption(MainApp.getUniqueInstance().getCurrentLanguage() ));
				album.addCamera(camera);
			}
			
			albums.add(album);
		}
        
		return albums;
	}

}
