/*
 * A background service that, on a refresh request, works out the tile server URL for the current
 * resort. It reads that server's tile map description to learn the tile size, then builds a tile
 * provider from the result. Requests arrive one at a time through onHandleIntent on
 * IntentService's worker thread, and any action other than the refresh is ignored. The provider is
 * kept in a field and is replaced by each refresh.
 */
package com.dalnetix.pelmeno.android.location;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.MainApp;
import com.dalnetix.pelmeno.android.URLConnector;
import com.dalnetix.pelmeno.android.settings.ResortGPSInfo;
import com.dalnetix.pelmeno.location.xml.TileMap;

import java.io.IOException;
import java.io.InputStream;

import org.osmdroid.tileprovider.modules.PelmeNoCacheTileProvider;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class LocationCacheService extends IntentService {
    private static final String TAG = "LocationCacheService";
    /**
     * This is the only action onHandleIntent acts on. The class name and the suffix are joined
     * with no separator.
     */
    public static final String ACTION_REFRESH_DATA = LocationCacheService.class.getName()+"refreshData";

    PelmeNoCacheTileProvider mPelmeNoCacheTileProvider;

    public LocationCacheService() {
        super("LocationCacheService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        super.onStartCommand(intent, startId, startId);
        // START_STICKY asks the system to restart the service after it is killed. Such a restart
        // may deliver a null intent, which onHandleIntent treats as no action.
        return START_STICKY;
    }
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent");
        try {
            String action = intent != null ? intent.getAction() : null;
            Log.d(TAG, "action="+action);
            if (ACTION_REFRESH_DATA.equals(action)) {
                ResortGPSInfo mResortGpsInfo = PelmeNoCache.sharedCache().getAppSettings().getReortGpsInfo();
                // The default URL is kept unless a string resource named tile_source_url_ plus the
                // resort's map prefix exists. For example, prefix "abc" with no
                // tile_source_url_abc resource makes getIdentifier return 0, so the default stays.
                String url = getResources().getString(R.string.tile_source_url);
                int id = 0;
                if(mResortGpsInfo.getMapDBPrefix()!=null){
                    Log.d(TAG, "tilesource: "+ "tile_source_url_" +mResortGpsInfo.getMapDBPrefix());
                    id = getResources().getIdentifier("tile_source_url_" +mResortGpsInfo.getMapDBPrefix(), "string", MainApp.PACKAGE_NAME);
                    if(id>0)
                        url = getResources().getString(id);
                    Log.d(TAG, "id: "+ id);
                    Log.d(TAG, "url: "+ url);
                }


                // This tile size is used when the tile map cannot be read or gives no height.
                int numPixels = 128;
                InputStream in = null;
                try {
                    Serializer serializer = new Persister();
                    in = URLConnector.getInputStream(getBaseContext(), url);
                    // The same URL serves the tile map description parsed here and, later, the
                    // tiles themselves.
                    TileMap tileMap = serializer.read(TileMap.class, in);
                    if(tileMap.getTileFormat().getHeight() != null)
                        numPixels = tileMap.getTileFormat().getHeight();
                    Log.d(TAG, "tileMap.getTileFormat().getHeight()=" + tileMap.getTileFormat().getHeight()+" numPixels="+numPixels);
                } catch (IOException e) {
                    e.printStackTrace();
                }catch (NullPointerException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed whether or not parsing succeeded.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                Log.d(TAG, "url="+url);
                // Builds the tile source with the factory's 15–17 zoom range and the tile size
                // found above.
                ITileSource tSource = PelmeNoTileFactory.getTileSource(url,numPixels);
                mPelmeNoCacheTileProvider = new PelmeNoCacheTileProvider(getBaseContext(), tSource);

            }
        } catch (IllegalArgumentException e) {
            // ignored
        }

    }


}
