/*
 * Builds the layout object for a home tile by looking up its factory class name in a fixed map of
 * layout class names. It then calls that class's public (HomeTile, Activity) constructor through
 * reflection. Names missing from the map fall back to BaseTileLayout. The needUpdate flag is set
 * on the new layout before it is returned. Reflection failures are logged and give null.
 */
package com.pelvivio.rtp.livepasslibrary.fragment.tiles;

import android.app.Activity;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class TileLayoutFasade {
    private final static String TAG = TileLayoutFasade.class.getSimpleName();

    /**
     * Created eagerly when the class loads. The map is filled once in the constructor and only
     * read afterwards.
     */
    private static TileLayoutFasade mUniqueInstance = new TileLayoutFasade();
    private Map<String, String> factoryMap = null;

    public static TileLayoutFasade getUniqueInstance() {
        return mUniqueInstance;
    }

    private TileLayoutFasade() {
        // Several factory names share BaseTileLayout. Each class named as a value needs a public
        // constructor taking (HomeTile, Activity).
        factoryMap = new HashMap<String, String>();
        factoryMap.put("HomeTileFactory", "com.pelvivio.rtp.livepasslibrary.fragment.tiles.BaseTileLayout");
        factoryMap.put("UserHomeTileFactory", "com.pelvivio.rtp.livepasslibrary.fragment.tiles.UserTileLayout");
        factoryMap.put("TileWeatherHomeTileFactory", "com.pelvivio.rtp.livepasslibrary.fragment.tiles.WeatherTileLayout");
        factoryMap.put("RunsHomeTileFactory", "com.pelvivio.rtp.livepasslibrary.fragment.tiles.RunsTileLayout" );
        factoryMap.put("LiftsHomeTileFactory", "com.pelvivio.rtp.livepasslibrary.fragment.tiles.LiftsTileLayout");
        factoryMap.put("RalnevanLiveBarViewControllerFactory", "com.pelvivio.rtp.livepasslibrary.fragment.tiles.BaseTileLayout");
        factoryMap.put("UserAccountViewControllerFactory", "com.pelvivio.rtp.livepasslibrary.fragment.tiles.BaseTileLayout");
        factoryMap.put("ProductBarViewControllerFactory", "com.pelvivio.rtp.livepasslibrary.fragment.tiles.BaseTileLayout");
        factoryMap.put("WeatherViewControllerFactory", "com.pelvivio.rtp.livepasslibrary.fragment.tiles.WeatherTileLayout");
        factoryMap.put("TwitterHomeTileFactory", "com.pelvivio.rtp.livepasslibrary.fragment.tiles.TwitterTileLayout");
        factoryMap.put("SnowReportViewControllerFactory", "com.pelvivio.rtp.livepasslibrary.fragment.tiles.BaseTileLayout");
        factoryMap.put("FacebookHomeTileFactory", "com.pelvivio.rtp.livepasslibrary.fragment.tiles.FacebookTileLayout");
        factoryMap.put("PhotoLightTableBarViewControllerFactory", "com.pelvivio.rtp.livepasslibrary.fragment.tiles.BaseTileLayout");

        factoryMap.put("LocationBarViewControllerFactory", "com.pelvivio.rtp.livepasslibrary.fragment.tiles.BaseTileLayout");
        factoryMap.put("VertTrackViewControllerFactory", "com.pelvivio.rtp.livepasslibrary.fragment.tiles.BaseTileLayout");
        factoryMap.put("AdBarViewControllerFactory", "com.pelvivio.rtp.livepasslibrary.fragment.tiles.BaseTileLayout");

        factoryMap.put("GuestProductBarViewControllerFactory", "com.pelvivio.rtp.livepasslibrary.fragment.tiles.BaseTileLayout");

        factoryMap.put("TileWeatherWBHomeTileFactory", "com.pelvivio.rtp.livepasslibrary.fragment.tiles.WBWeatherTileLayout");
        factoryMap.put("RunsWBHomeTileFactory", "com.pelvivio.rtp.livepasslibrary.fragment.tiles.WBRunsTileLayout" );
        factoryMap.put("LiftsWBHomeTileFactory", "com.pelvivio.rtp.livepasslibrary.fragment.tiles.WBLiftsTileLayout");
        factoryMap.put("RunsWBHomeTileFactory", "com.pelvivio.rtp.livepasslibrary.fragment.tiles.WBRunsTileLayout");

    }


    /**
     * For example, "LiftsHomeTileFactory" yields a LiftsTileLayout, and a name missing from the
     * map yields a BaseTileLayout.
     */
    public BaseTileLayout tileLayout(HomeTile tile, Activity mActivity, boolean needUpdate) {

        String clazz = factoryMap.get(tile.getFactoryClassName());
        Log.d(TAG, tile.getFactoryClassName() + " load clazz: " + clazz);
        if (clazz == null) {
            clazz = "com.pelvivio.rtp.livepasslibrary.fragment.tiles.BaseTileLayout";
            Log.d(TAG, tile.getFactoryClassName() + " load clazz: " + clazz);
        }
        try {
            // Throws ClassNotFoundException when the named class is absent, which leads to the
            // null result below.
            Class<?> factoryClass = Class.forName(clazz);

            Constructor<BaseTileLayout> ctor = (Constructor<BaseTileLayout>)
                    factoryClass.getConstructor(HomeTile.class, Activity.class);
            BaseTileLayout layout = ctor.newInstance(new Object[]{tile, mActivity});
            // Set after construction, so the constructor cannot see it. The tile layouts read
            // needUpdate later, in getLayout.
            layout.setNeedUpdate(needUpdate);
            return layout;
        } catch (InstantiationException e ) {
            Log.e(TAG, "InstantiationException", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException", e);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException", e);
        } catch (InvocationTargetException e) {
            // Wraps any exception thrown inside the tile layout's own constructor.
            Log.e(TAG, "InvocationTargetException", e);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException", e);
        }

        // Reached only after a logged reflection failure, so callers must handle null.
        return null;
    }
}
