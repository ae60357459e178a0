/*
 * Volley request whose body AlbumParser turns into a list of Album objects for the webcam screen.
 * Bytes are decoded with the charset from the response headers. A non-null list is wrapped in a
 * WebCamFeed and cached in the shared FeedCache under "WebCamFeed". The list is then returned with
 * cache headers from the response. Any exception on the way becomes a ParseError.
 */
package com.dalnetix.pelmeno.android.snowreport.api;

import android.util.Log;

import com.pelvivio.rtp.android.api.BaseRequest;
import com.pelvivio.rtp.livepasslibrary.settings.FeedCache;
import com.pelvivio.rtp.livepasslibrary.settings.cache.WebCamFeed;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dalnetix.pelmeno.android.snowreport.Album;
import com.dalnetix.pelmeno.android.snowreport.AlbumParser;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class WebcamReportRequest extends BaseRequest<List<Album>>
{
    private static final String LOGTAG = "WebcamReportRequest";

    public WebcamReportRequest( int method, String url, String postBody, Response.Listener<List<Album>> listener,
            Response.ErrorListener errorListener )
    {
        super( method, url, postBody, listener, errorListener );
    }

    @Override
    protected Response<List<Album>> parseNetworkResponse( NetworkResponse response )
    {
        Response<List<Album>> parsedResponse;
        try
        {
            String parsed;
            parsed = new String( response.data, HttpHeaderParser.parseCharset( response.headers ) );
            AlbumParser parser = new AlbumParser( );
            List<Album> album = parser.parseString( parsed );

            // An empty list is not null, so it is still cached and overwrites this key.
            if( album != null )
            {
                WebCamFeed webcamFeed = new WebCamFeed( album );
                FeedCache.sharedCache( ).cacheFeeds( "WebCamFeed", webcamFeed );
            }

            parsedResponse = Response.success( album, HttpHeaderParser.parseCacheHeaders( response ) );

        }
        catch( UnsupportedEncodingException e )
        {
            Log.e( LOGTAG, "WebcamReportRequest UnsupportedEncodingException", e );
            parsedResponse = Response.error( new ParseError( e ) );
        }
        catch( Exception e )
        {
            // Parser and cache failures are logged here and sent to the error listener, not the
            // success listener.
            Log.e( LOGTAG, "WebcamReportRequest XMLParseException", e );
            parsedResponse = Response.error( new ParseError( e ) );
        }

        return parsedResponse;
    }
}
