/*
 * Fetches the app settings with an HTTP GET on a background thread and hands the result to a
 * delegate in onPostExecute. doInBackground takes one HttpAPIRequest. It copies that request's tag
 * into a new AppSettingsResponse, reads the body into one string, and records the status code or
 * any exception. It then parses the body when the status is 200. abort() clears the delegate and
 * cancels any running GET, so no callback follows.
 */
package com.pelvivio.rtp.livepasslibrary.tasks.appsettings;

import android.os.AsyncTask;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.tasks.network.HttpAPIRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Http HttpGet for get AppSettings from CMS Services
 */
public class AppSettingsGetAPI extends AsyncTask<HttpAPIRequest, Void, AppSettingsResponse> {

    public static final String TAG = AppSettingsGetAPI.class.getSimpleName();

    /**
     * Kept as a field so abort() can cancel the request while doInBackground is blocked in execute
     * or reading.
     */
    private HttpGet httpGet = null;
    private AppSettingsAPIDelegate delegate;

    public AppSettingsGetAPI(AppSettingsAPIDelegate delegate) {

        this.delegate = delegate;

    }

    @Override
    protected AppSettingsResponse doInBackground(HttpAPIRequest... requests) {

        AppSettingsResponse result = null;

        if (requests != null && requests.length <= 1) {

            HttpAPIRequest appSettingsRequest = requests[0];

            Log.d(TAG, "AppSettings CMS request: " + appSettingsRequest);

            // Initial Response Object
            result = new AppSettingsResponse();

            DefaultHttpClient httpClient = new DefaultHttpClient();
            httpGet = new HttpGet(appSettingsRequest.getUrl());

            // Copy the tag to the response
            Log.d(TAG, "AppSettings CMS setRequestTag " + appSettingsRequest.getRequestTag());
            // The tag is copied before the request runs, so the delegate can match even a failed
            // response to its request.
            result.setRequestTag(appSettingsRequest.getRequestTag());

            InputStream in;

            try {

                HttpResponse response = httpClient.execute(httpGet);

                in = response.getEntity().getContent();
                // The status is stored before the body is read; the parse step below checks this
                // value.
                result.setStatusCode(response.getStatusLine().getStatusCode());

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                StringBuilder settingsXml = new StringBuilder();

                String line;
                // readLine drops line terminators, so lines are joined without newlines.
                while ((line = reader.readLine()) != null) {
                    settingsXml.append(line);
                }

                result.setResponseData(settingsXml.toString());

            } catch (IOException ex) {

                result.setException(ex);

            } catch (Exception ex) {

                // Any non-IO failure is stored the same way but is also logged; IOExceptions are
                // stored without logging.
                result.setException(ex);

                Log.e(TAG, "AppSettingsResponse:", ex);

            } finally {

                // Closes the connection and the response stream that reads from it.
                httpClient.getConnectionManager().shutdown();

            }

            // Parse if successful connection
            if (result.getStatusCode() == HttpStatus.SC_OK) {

                // parse runs only for a 200 status; with any other code the response goes to the
                // delegate unparsed.
                result.parse();

            }

            Log.d(TAG, "AppSettings CMS Task of background finished: " + result);
        }

        return result;
    }

    @Override
    protected void onPostExecute(AppSettingsResponse appSettingResponse) {

        Log.d(TAG, "AppSettings CMS Task of background callback to: " + appSettingResponse.getRequestTag());

        // A null delegate, as left by abort(), suppresses the callback and the response is
        // dropped.
        if (delegate != null) {

            Log.d(TAG, "AppSettings CMS Task of background callback");
            delegate.done(appSettingResponse);

        }

    }

    public void abort() {

        delegate = null;

        if (httpGet != null) {

            // Aborting the GET makes a blocked execute or read throw, and the catch blocks then
            // store that exception in the response.
            httpGet.abort();

        }

    }
}
