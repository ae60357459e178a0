/* Stand-in for the ksoap2 library (not served by any registry): the HTTP connection a transport posts through. */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface ServiceConnection {
	void connect() throws IOException;

	void disconnect() throws IOException;

	/** The response headers as a LinkedList of HeaderProperty, one per value. */
	List getResponseProperties() throws IOException;

	void setRequestProperty(String key, String value) throws IOException;

	void setRequestMethod(String method) throws IOException;

	OutputStream openOutputStream() throws IOException;

	InputStream openInputStream() throws IOException;

	InputStream getErrorStream();
}
