package com.dalnetix.pelmeno.android.weather.wb.snowreport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser for the web cam gallery:
 * <gallery updated=".."><album name="Cams"><cam src="http://.../cam1.jpg" caption="Base"/></album></gallery>.
 * Element names are matched ignoring case. An album name or description may also come as a child
 * element, and a caption as child elements with a lang attribute; a caption in the device
 * language wins over one without a language.
 */
public class AlbumHandler extends DefaultHandler {

	private List<Album> report;
	private StringBuilder builder;

	private String albumName;
	private String albumDescription;
	private List<Camera> albumCameras;

	private String camSource;
	private String camCaption;
	private boolean camCaptionInLanguage;
	private String captionLang;

	public List<Album> getReport() {
		return report;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		builder.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (report != null) {
			if (localName.equalsIgnoreCase("album")) {
				albumName = attributes.getValue("name");
				albumDescription = attributes.getValue("description");
				albumCameras = new ArrayList<Camera>();
			} else if (localName.equalsIgnoreCase("cam") && albumCameras != null) {
				camSource = attributes.getValue("src");
				camCaption = attributes.getValue("caption");
				// A caption attribute is final; caption elements are only read without one.
				camCaptionInLanguage = camCaption != null;
			} else if (localName.equalsIgnoreCase("caption")) {
				captionLang = attributes.getValue("lang");
			}
			builder.setLength(0);
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (report == null) {
			return;
		}
		String text = builder.toString().trim();
		if (localName.equalsIgnoreCase("caption") && camSource != null) {
			if (!camCaptionInLanguage) {
				if (captionLang == null) {
					camCaption = text;
				} else if (captionLang.equalsIgnoreCase(Locale.getDefault().getLanguage())) {
					camCaption = text;
					camCaptionInLanguage = true;
				}
			}
			captionLang = null;
		} else if (localName.equalsIgnoreCase("cam") && albumCameras != null) {
			if (camSource != null) {
				albumCameras.add(new Camera(camSource, camCaption));
			}
			camSource = null;
			camCaption = null;
		} else if (localName.equalsIgnoreCase("name") && albumCameras != null && albumName == null) {
			albumName = text;
		} else if (localName.equalsIgnoreCase("description") && albumCameras != null && albumDescription == null) {
			albumDescription = text;
		} else if (localName.equalsIgnoreCase("album") && albumCameras != null) {
			Album album = new Album(albumName, albumDescription);
			for (Camera camera : albumCameras) {
				album.addCamera(camera);
			}
			report.add(album);
			albumName = null;
			albumDescription = null;
			albumCameras = null;
		}
		builder.setLength(0);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		report = new ArrayList<Album>();
		builder = new StringBuilder();
	}

}
