/*
 * Stand-in for the ksoap2 library (not served by any registry): posts a SoapEnvelope with
 * HttpURLConnection and parses the answer back into it. A SOAP Fault answer does not throw here:
 * it lands in envelope.bodyIn as a SoapFault, and getResponse() throws it.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

@SuppressWarnings({"rawtypes", "unchecked"})
public class HttpTransportSE {
	private static final int DEFAULT_TIMEOUT = 20000;

	public String url;
	/** When set, each call keeps the request and response text in requestDump and responseDump. */
	public boolean debug;
	public String requestDump;
	public String responseDump;
	protected int timeout;
	private ServiceConnection connection;

	public HttpTransportSE(String url) {
		this(url, DEFAULT_TIMEOUT);
	}

	/** @param timeout connect and read timeout in milliseconds */
	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		call(soapAction, envelope, null);
	}

	/**
	 * Posts the envelope (extra request headers from headers, a List of HeaderProperty) and
	 * parses the answer into it. Returns the response headers.
	 */
	public List call(String soapAction, SoapEnvelope envelope, List headers) throws IOException, XmlPullParserException {
		if (soapAction == null)
			soapAction = "\"\"";
		byte[] requestData = createRequestData(envelope);
		requestDump = debug ? new String(requestData, "UTF-8") : null;
		responseDump = null;

		ServiceConnection connection = getServiceConnection();
		connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
		if (envelope.version == SoapEnvelope.VER12) {
			String type = "application/soap+xml;charset=utf-8";
			if (soapAction.length() > 0 && !"\"\"".equals(soapAction))
				type += ";action=\"" + soapAction + "\"";
			connection.setRequestProperty("Content-Type", type);
		} else {
			connection.setRequestProperty("SOAPAction", soapAction);
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		}
		connection.setRequestProperty("Connection", "close");
		connection.setRequestProperty("Content-Length", String.valueOf(requestData.length));
		if (headers != null) {
			for (Object o : headers) {
				HeaderProperty hp = (HeaderProperty) o;
				connection.setRequestProperty(hp.getKey(), hp.getValue());
			}
		}
		connection.setRequestMethod("POST");
		connection.connect();

		OutputStream os = connection.openOutputStream();
		os.write(requestData, 0, requestData.length);
		os.flush();
		os.close();

		List responseHeaders = null;
		InputStream is;
		try {
			responseHeaders = connection.getResponseProperties();
			is = connection.openInputStream();
		} catch (IOException e) {
			// a fault comes back with status 500: its envelope is in the error stream
			is = connection.getErrorStream();
			if (is == null) {
				connection.disconnect();
				throw e;
			}
		}
		if (debug) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int rd;
			while ((rd = is.read(buf)) != -1)
				bos.write(buf, 0, rd);
			is.close();
			buf = bos.toByteArray();
			responseDump = new String(buf, "UTF-8");
			is = new ByteArrayInputStream(buf);
		}
		parseResponse(envelope, is);
		return responseHeaders;
	}

	/** The envelope as UTF-8 bytes, with an XML declaration. */
	protected byte[] createRequestData(SoapEnvelope envelope) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(8192);
		bos.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>".getBytes("UTF-8"));
		XmlSerializer xw = new KXmlSerializer();
		xw.setOutput(bos, "UTF-8");
		envelope.write(xw);
		xw.flush();
		bos.write('\r');
		bos.write('\n');
		return bos.toByteArray();
	}

	protected void parseResponse(SoapEnvelope envelope, InputStream is) throws XmlPullParserException, IOException {
		try {
			XmlPullParser xp = new KXmlParser();
			xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			xp.setInput(is, null);
			envelope.parse(xp);
		} finally {
			is.close();
		}
	}

	/** A new connection to url; it stays available through getConnection(). */
	public ServiceConnection getServiceConnection() throws IOException {
		connection = new ServiceConnectionSE(url, timeout);
		return connection;
	}

	/** The connection of the last call, or null before the first one. */
	public ServiceConnection getConnection() {
		return connection;
	}

	/** ServiceConnection over HttpURLConnection. */
	static class ServiceConnectionSE implements ServiceConnection {
		private final HttpURLConnection connection;

		ServiceConnectionSE(String url, int timeout) throws IOException {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
		}

		public void connect() throws IOException {
			connection.connect();
		}

		public void disconnect() {
			connection.disconnect();
		}

		public List getResponseProperties() {
			LinkedList list = new LinkedList();
			for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
				for (String value : e.getValue())
					list.add(new HeaderProperty(e.getKey(), value));
			}
			return list;
		}

		public void setRequestProperty(String key, String value) {
			connection.setRequestProperty(key, value);
		}

		public void setRequestMethod(String method) throws IOException {
			connection.setRequestMethod(method);
		}

		public OutputStream openOutputStream() throws IOException {
			return connection.getOutputStream();
		}

		public InputStream openInputStream() throws IOException {
			return connection.getInputStream();
		}

		public InputStream getErrorStream() {
			return connection.getErrorStream();
		}
	}
}
