/*
 * Volley request that parses the snow report body with SnowReportParser into a SnowReport. The
 * body is decoded with the response's header charset. A non-null report is cached in the shared
 * FeedCache under "SnowReportFeed" before being returned with cache headers from the response.
 * Decoding, parsing or caching failures are logged and returned as a ParseError, so they reach the
 * error listener rather than the success listener.
 */
package com.dalnetix.pelmeno.android.snowreport.api;

import android.util.Log;

import com.pelvivio.rtp.android.api.BaseRequest;
import com.pelvivio.rtp.livepasslibrary.settings.FeedCache;
import com.pelvivio.rtp.livepasslibrary.settings.cache.SnowReportFeed;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dalnetix.pelmeno.android.snowreport.SnowReport;
import com.dalnetix.pelmeno.android.snowreport.SnowReportParser;

import java.io.UnsupportedEncodingException;

public class SnowReportRequest extends BaseRequest<SnowReport>
{
    private static final String LOGTAG = "SnowReportRequest";

    public SnowReportRequest( int method, String url, String postBody, Response.Listener<SnowReport> listener,
            Response.ErrorListener errorListener )
    {
        super( method, url, postBody, listener, errorListener );
    }

    @Override
    protected Response<SnowReport> parseNetworkResponse( NetworkResponse response )
    {
        Response<SnowReport> parsedResponse;
        try
        {
            String parsed;

            parsed = new String( response.data, HttpHeaderParser.parseCharset( response.headers ) );
            SnowReportParser parser = new SnowReportParser( );
            SnowReport snowReport = parser.parseString( parsed );

            // On a null report this call leaves the cache entry alone and the listener receives
            // null.
            if( snowReport != null )
            {
                SnowReportFeed snowFeed = new SnowReportFeed( snowReport );
                FeedCache.sharedCache( ).cacheFeeds( "SnowReportFeed", snowFeed );
            }

            parsedResponse = Response.success( snowReport, HttpHeaderParser.parseCacheHeaders( response ) );

        }
        catch( UnsupportedEncodingException e )
        {
            // Thrown by the String constructor when the header charset is not supported by the
            // platform.
            Log.e( LOGTAG, "SnowReportRequest UnsupportedEncodingException", e );
            parsedResponse = Response.error( new ParseError( e ) );
        }
        catch( Exception e )
        {
            Log.e( LOGTAG, "SnowReportRequest XMLParseException", e );
            parsedResponse = Response.error( new ParseError( e ) );
        }
        
        return parsedResponse;
    }
}
