/*
 * Volley request that turns a grooming report response into a GroomingReportType.
 * parseNetworkResponse, which Volley calls off the main thread, decodes the body with the charset
 * named in the response headers and parses it with TrailGroomingReportParser. It stores any
 * non-null result in the shared FeedCache under "RunsReportFeed", then returns it with cache data
 * taken from the response headers. A failure at any of these steps becomes a ParseError, which
 * goes to the error listener.
 */
package com.dalnetix.pelmeno.android.snowreport.api;

import android.util.Log;

import com.pelvivio.rtp.android.api.BaseRequest;
import com.pelvivio.rtp.livepasslibrary.settings.FeedCache;
import com.pelvivio.rtp.livepasslibrary.settings.cache.RunsReportFeed;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dalnetix.pelmeno.android.snowreport.TrailGroomingReportParser;
import com.dalnetix.pelmeno.feeds.groomingReport.GroomingReportType;

import java.io.UnsupportedEncodingException;

public class GroomingReportRequest extends BaseRequest<GroomingReportType>
{
    private static final String LOGTAG = "GroomingReportRequest";



    public GroomingReportRequest( int method, String url, String postBody, Response.Listener<GroomingReportType> listener,
                Response.ErrorListener errorListener )
    {
        super( method, url, postBody, listener, errorListener );
    }

    @Override
    protected Response<GroomingReportType> parseNetworkResponse( NetworkResponse response )
    {
        Response<GroomingReportType> parsedResponse;
        try
        {
            String parsed;

            parsed = new String( response.data, HttpHeaderParser.parseCharset( response.headers ) );
            TrailGroomingReportParser parser = new TrailGroomingReportParser( );
            GroomingReportType grooming = parser.parseString( parsed );

            // A null parse result is not cached, but it still reaches the success listener as
            // null.
            if( grooming != null )
            {
                RunsReportFeed feed = new RunsReportFeed( grooming );
                FeedCache.sharedCache( ).cacheFeeds( "RunsReportFeed", feed );
            }

            parsedResponse = Response.success( grooming, HttpHeaderParser.parseCacheHeaders( response ) );

        }
        catch( UnsupportedEncodingException e )
        {
            Log.e( LOGTAG, "GroomingReportRequest UnsupportedEncodingException", e );
            parsedResponse = Response.error( new ParseError( e ) );
        }
        catch( Exception e )
        {
            // A throw from the parser or from cacheFeeds also lands here, so a body that parsed is
            // still reported as an error if caching fails.
            Log.e( LOGTAG, "GroomingReportRequest XMLParseException", e );
            parsedResponse = Response.error( new ParseError( e ) );
        }

        return parsedResponse;
    }

    
}
