/*
 * Volley request for the lift status report. On a Volley worker thread, parseNetworkResponse
 * decodes the raw bytes with the charset from the headers and parses them with LiftReportParser.
 * It caches a non-null LiftStatusReportType in the shared FeedCache under "LiftsReportFeed" and
 * returns it as a success carrying cache data derived from the response headers. Any exception
 * becomes a ParseError for the error listener.
 */
package com.dalnetix.pelmeno.android.snowreport.api;

import android.util.Log;

import com.pelvivio.rtp.android.api.BaseRequest;
import com.pelvivio.rtp.livepasslibrary.settings.FeedCache;
import com.pelvivio.rtp.livepasslibrary.settings.cache.LiftsReportFeed;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dalnetix.pelmeno.android.snowreport.LiftReportParser;
import com.dalnetix.pelmeno.feeds.liftStatusReport.LiftStatusReportType;

import java.io.UnsupportedEncodingException;

public class LiftReportRequest extends BaseRequest<LiftStatusReportType>
{
    private static final String LOGTAG = "LiftReportRequest";

    public LiftReportRequest( int method, String url, String postBody, Response.Listener<LiftStatusReportType> listener,
            Response.ErrorListener errorListener )
    {
        super( method, url, postBody, listener, errorListener );

    }

    @Override
    protected Response<LiftStatusReportType> parseNetworkResponse( NetworkResponse response )
    {

        Response<LiftStatusReportType> parsedResponse;
        try
        {
            String parsed;

            parsed = new String( response.data, HttpHeaderParser.parseCharset( response.headers ) );
            LiftReportParser parser = new LiftReportParser( );
            LiftStatusReportType lift = parser.parseString( parsed );

            // The cache is written before the success response is built, so it already holds this
            // report when the listener is called.
            if( lift != null )
            {
                LiftsReportFeed feed = new LiftsReportFeed( lift );
                FeedCache.sharedCache( ).cacheFeeds( "LiftsReportFeed", feed );
            }

            parsedResponse = Response.success( lift, HttpHeaderParser.parseCacheHeaders( response ) );

        }
        catch( UnsupportedEncodingException e )
        {
            Log.e( LOGTAG, "LiftReportRequest UnsupportedEncodingException", e );
            parsedResponse = Response.error( new ParseError( e ) );
        }
        catch( Exception e )
        {
            // Parser and cache exceptions are logged and mapped to ParseError the same way as a
            // bad charset.
            Log.e( LOGTAG, "LiftReportRequest XMLParseException", e );
            parsedResponse = Response.error( new ParseError( e ) );
        }

        return parsedResponse;
    }
}
