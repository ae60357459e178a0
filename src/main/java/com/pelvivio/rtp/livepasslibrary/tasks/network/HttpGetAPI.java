/*
 * Runs one HTTP GET off the main thread with AsyncTask and hands the result to an
 * HttpAPICallbacker. doInBackground reads the body as a string and records either the status or an
 * IOException on a fresh HttpAPIResponse. onPostExecute delivers that response, and abort()
 * cancels the GET held in the shared httpGet field.
 */
package com.pelvivio.rtp.livepasslibrary.tasks.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpGetAPI extends AsyncTask<HttpAPIRequest, Void, HttpAPIResponse> {	
	private static final String TAG = HttpGetAPI.class.getSimpleName();
	private HttpGet httpGet = null;
	private HttpAPICallbacker callbacker;
	
	public HttpGetAPI( HttpAPICallbacker callbacker ) {
		this.callbacker = callbacker;
	}

	@Override
	protected HttpAPIResponse doInBackground(HttpAPIRequest... params) {
		Log.d(TAG, "Check: " + params);
		
		// Check if there are correct parameters
		if ( params == null || params.length > 1 ) {
			return null;
		}
		
		HttpAPIRequest request = params[0];
		Log.d( TAG, "Initial: " + request );
		
		HttpAPIResponse response = new HttpAPIResponse();
		response.setRequestTag( request.getRequestTag() );
		
		DefaultHttpClient client = new DefaultHttpClient();

		
		httpGet = new HttpGet( request.getUrl() );
		
		InputStream stream = null;
		try {
			HttpResponse httpResponse = client.execute( httpGet ); 
			stream = httpResponse.getEntity().getContent();
			for ( Header h : httpResponse.getAllHeaders() ) {
				Log.d(TAG, "Header, " + h.getName() + "=" + h.getValue() );
			}
			
			BufferedReader buffer = new BufferedReader( new InputStreamReader(stream) );
			StringBuilder lines = new StringBuilder();
			String currentLine = "";
			// readLine strips line breaks, so a body of "a\nb" is stored as "ab".
			while ( (currentLine = buffer.readLine()) != null ) {
				lines.append( currentLine );
			}
			response.setResponseData( lines.toString() );
			// Set only after the whole body is read; on an IOException this line is skipped and
			// the exception is recorded instead.
			response.setStatusCode( httpResponse.getStatusLine().getStatusCode() );
		} catch (IOException e) {
			response.setException( e );
		} finally {
			if ( stream != null ) {
				try {
					stream.close();
				} catch (IOException e) {
					Log.d( TAG, "Close failed: " + e );
				}
			}
			// Each call builds its own client, so its connection manager is shut down here on
			// every path.
			client.getConnectionManager().shutdown();
		}
		return response;
	}
	
	@Override
	protected void onPostExecute( HttpAPIResponse result )
	{
		if ( callbacker != null ){
			callbacker.done( result );
		}
	}
	
	public void abort()
	{
		// Does nothing if called before doInBackground has created the request.
		if (this.httpGet != null)
		{
			this.httpGet.abort();			
		}
	}
}
