/*
 * Downloads map tiles for a bounding box held in shared settings into `.tile` files under
 * TILE_PATH_BASE, so the map can later be served from disk. A tile is fetched only when its file
 * is missing, and only while a WiFi network is available. There are two paths. loadTiles and its
 * variants call loadMapTile, which downloads on the calling thread. getMapTile instead queues a
 * request on the inner Downloader, whose worker threads save the file. mWorking records queued
 * requests to stop duplicates. The completion, candidate and failure callbacks remove entries, and
 * the first completion that leaves fewer than ten pending triggers one extra pass over zoom 15 and
 * 17. getMapTile returns null on every path, so this provider only fills the cache and never
 * supplies a drawable.
 */
package org.osmdroid.tileprovider.modules;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.location.PelmeNoTileSource;
import com.dalnetix.pelmeno.android.settings.ResortGPSInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.util.StreamUtils;
import org.osmdroid.views.util.Mercator;

public class PelmeNoCacheTileProvider extends PelmeNoMapTileProviderBase {

	private static final String TAG = "PelmeNoMapTileProvider";

	
	/** use the network to load map tile images */
	private Downloader mDownloaderProvider;


	private OnlineTileSourceBase mTileSource;
	/**
	 * Maps each queued request state to its tile so getMapTile can see whether a tile is already
	 * pending. Every read-then-write on it is wrapped in synchronized(mWorking) so the check and
	 * the insert happen as one step. detach clears it.
	 */
	private final ConcurrentHashMap<MapTileRequestState, MapTile> mWorking;
	
	/**
	 * Stays true until checkWorkingSize starts queuing zoom levels 15 and 17, so that happens only
	 * once.
	 */
	private boolean lastZoomWasBase = true;
	
	/** writes tile images to the filesystem after they come from the network */
	private final IFilesystemCache mFilesystemCache;
	/**
	 * Gates every download: the constructor prefetch, each tile in loadTiles, and each queued load
	 * in the Downloader.
	 */
	private final INetworkAvailablityCheck mNetworkAvailablityCheck;

	public PelmeNoCacheTileProvider(final Context pContext, final ITileSource pTileSource) {
		super(pTileSource);
		
		setTileSource(pTileSource);

		mWorking = new ConcurrentHashMap<MapTileRequestState, MapTile>();
		mFilesystemCache = new PelmeNoCacheTileWriter();
		mNetworkAvailablityCheck = new NetworkAvailabliltyCheck(pContext);
		mDownloaderProvider = new Downloader();
		
		// With WiFi up, reloadCache runs the whole zoom 15–17 prefetch through synchronous
		// loadMapTile calls, so the constructor returns only after those downloads and the archive
		// step finish.
		if(mNetworkAvailablityCheck != null && mNetworkAvailablityCheck.getWiFiNetworkAvailable()){
			reloadCache();
		}
	}
	
	@Override
	public void setTileSource(ITileSource tileSource) {
		// A source that is not an OnlineTileSourceBase leaves mTileSource null. isRefreshNeeded
		// then returns false, so nothing is downloaded, and the zoom range becomes
		// MAX_VALUE..MIN_VALUE.
		if (tileSource instanceof OnlineTileSourceBase) {
			mTileSource = ((OnlineTileSourceBase) tileSource);
		} else {
			mTileSource = null;
		}
	}
	

	public void loadTiles(int zoom, int tileSizePx, Rect rect){
		loadTiles(zoom, tileSizePx, rect, null);
	}

	public void loadTiles(int zoom, int tileSizePx, Rect rect, Rect previousRect){
		int counter = 0;
		// Both edges are inclusive: a rect from (2,3) to (4,5) gives 3 × 3 = 9 tiles. The counter
		// also counts tiles skipped because of previousRect.
		int numNeeded = (rect.right - rect.left + 1) * (rect.bottom - rect.top + 1);
		Log.d(TAG, "loadTiles: numNeeded="+numNeeded);
		for (int y = rect.top; y <= rect.bottom; y++){
			for (int x = rect.left; x <= rect.right; x++){
				counter++;
				// Android's Rect.contains excludes the right and bottom edges. Tiles on those
				// edges of previousRect are therefore visited again, but loadMapTile skips them
				// once their file exists.
				if (previousRect != null && previousRect.contains(x,  y)){
					continue;
				}
				MapTile tile = new MapTile(zoom, x, y);
				Log.d(TAG, "loadTiles: zoom="+zoom+" #"+counter+" of "+numNeeded + " tile="+tile+" rect="+rect);
				// check if we should quit processing
				if (mNetworkAvailablityCheck != null && !mNetworkAvailablityCheck.getWiFiNetworkAvailable()) {
					return;
				}

				loadMapTile(tile);
			}
		}
	}
	
	/**
	 * Loads the viewport from the centre outward in three passes. Each later pass excludes the
	 * previous box. Example: a viewport from (10,20) to (18,28) has centre (14,24) and width 8, so
	 * the inner box runs from (12,22) to (16,26).
	 */
	public void loadTiles3(int zoom, int tileSizePx, Rect viewPort){
		int centerX = (viewPort.left + viewPort.right) / 2;
		int centerY = (viewPort.bottom + viewPort.top) / 2;
		int width = viewPort.right - viewPort.left;
		int height = viewPort.bottom - viewPort.top;

		// load up 1 / 4 box
		Rect innerRect = new Rect(centerX - (width/4), centerY - (height/4), centerX + (width/4), centerY + (height/4));
		Log.d(TAG, "do inner rect 1st");
		loadTiles(zoom, tileSizePx, innerRect);
		
		// load up 1 / 2 box, skipping the 1 / 4 box
		Rect zoomRect = new Rect(centerX - (width/2), centerY - (height/2), centerX + (width/2), centerY + (height/2));
		Log.d(TAG, "do next inner rect 2nd");
		loadTiles(zoom, tileSizePx, zoomRect, innerRect);

		Log.d(TAG, "do bigger rect 3rd");
		loadTiles(zoom, tileSizePx, viewPort, zoomRect);
		
	}

	/**
	 * Walks outward from the centre in alternating directions. Within a run, each step adds the
	 * loop index times mult to the position, so offsets add up as 0, 1, 2 and so on. Trace with
	 * xCount = 2 and mult = 1: (cx,cy), then (cx+1,cy), then (cx+1,cy) again, then (cx+1,cy+1).
	 * After that mult becomes −1 and the runs grow to 3. The loop stops once the next run would
	 * reach the right or bottom edge.
	 */
	public void loadTilesSpiral(int zoom, int tileSizePx, Rect viewPort){
		int centerX = (viewPort.left + viewPort.right) / 2;
		int centerY = (viewPort.bottom + viewPort.top) / 2;
		int width = viewPort.right - viewPort.left;
		int height = viewPort.bottom - viewPort.top;
		
		int mult = 1;
		int newx = centerX;
		int newy = centerY;
		int xCount = 2;
		int yCount = 2;
		while (newx + xCount <= viewPort.right && newy + yCount <= viewPort.bottom){
			
			// add x items
			for(int x = 0; x < xCount; x++){
				newx += x * mult;
				MapTile tile = new MapTile(zoom, newx, newy);
				loadMapTile(tile);
			}
			
			// add y items (using new x)
			for(int y = 0; y < yCount; y++){
				newy += y * mult;
				MapTile tile = new MapTile(zoom, newx, newy);
				loadMapTile(tile);
			}
			
			mult *= -1;
			xCount++;
			yCount++;
		}
	}
	
	/**
	 * Zoom 16 is fetched first, then 15 and 17. The archive is built only after all three levels
	 * have been attempted. The cast requires a PelmeNoTileSource.
	 */
	private void reloadCache(){
		
		reloadZoomLevel(16);
		
		for (int zoom = 15; zoom <= 17; zoom++) {
			if(zoom != 16){
				reloadZoomLevel(zoom);
			}
		}
			
		PelmeNoMapTileFileArchiveProvider.createCacheArchiveFile((PelmeNoTileSource)mTileSource);
		
	}
	
	/**
	 * Projects the resort's top-right and bottom-left corners to tile coordinates at this zoom. It
	 * then orders them into min and max so the inclusive loops in loadTiles run forward whichever
	 * corner projects larger.
	 */
	private void reloadZoomLevel(int zoom){
		
		int tileSize = getTileSource().getTileSizePixels();
		
		ResortGPSInfo resortGpsInfo = PelmeNoCache.sharedCache().getAppSettings().getReortGpsInfo();
		Point p1 = Mercator.projectGeoPoint(resortGpsInfo.getTopRight().getLatitude(), resortGpsInfo.getTopRight().getLongitude(), zoom, null);
		Point p2 = Mercator.projectGeoPoint(resortGpsInfo.getBottomLeft().getLatitude(), resortGpsInfo.getBottomLeft().getLongitude(), zoom, null);
		
		int x1 = 0;
		int x2 = 0;
		int y1 = 0;
		int y2 = 0;
		
		if(p1.x < p2.x){
			x1 = p1.x;
			x2 = p2.x;
		}else{
			x1 = p2.x;
			x2 = p1.x;
		}
		if(p1.y < p2.y){
			y1 = p1.y;
			y2 = p2.y;
		}else{
			y1 = p2.y;
			y2 = p1.y;
		}
		
		Rect rect = new Rect(x1, y1, x2, y2);
		Log.d(TAG,"RECT: " + rect);
				
		loadTiles(zoom, tileSize, rect);	
	}

	@Override
	public void detach() {
		mDownloaderProvider.detach();
		synchronized (mWorking) {
			mWorking.clear();
		}
	}

	/**
	 * Checks only whether the file exists, with no age check. Any existing file, even an empty
	 * one, counts as cached. The path must match the one PelmeNoCacheTileWriter writes to.
	 */
	private boolean isRefreshNeeded(MapTile pTile){
		
		if (mTileSource == null) {
			return false;
		}
		File path = new File(TILE_PATH_BASE, mTileSource.getTileRelativeFilenameString(pTile) + ".tile");

		Log.d(TAG, "isRefreshNeeded: path="+path.getAbsolutePath() + " exists=" + path.exists());
	
		return path.exists() == false;
	}
	
	/**
	 * Synchronous download on the caller's thread. The whole body is read into memory and then
	 * handed to the filesystem cache. Every error is logged and swallowed, so a failed tile leaves
	 * no file and is fetched again on a later call.
	 */
	public void loadMapTile(MapTile pTile){
		
		if(isRefreshNeeded(pTile)){
		String urlString = mTileSource.getTileURLString(pTile);
		Log.d(TAG, "loadMapTile from url=" + urlString);

		InputStream in = null;
		OutputStream out = null;
		
		try {

			// The flag is fixed to false, so the URL.openStream branch runs. That branch does no
			// status check; HttpURLConnection reports a 404 as the FileNotFoundException caught
			// below.
			boolean useHTTPClient = false;	
			if(useHTTPClient){
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(urlString);
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					in = new BufferedInputStream(entity.getContent(), StreamUtils.IO_BUFFER_SIZE);
				}
			}else{
				final URL url = new URL(urlString);
				in = new BufferedInputStream(url.openStream(), StreamUtils.IO_BUFFER_SIZE);
			}

			if (in == null) {
				return;
			}
			
			// read in image and save
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, StreamUtils.IO_BUFFER_SIZE);
			StreamUtils.copy(in, out);
			out.flush();
			byte[] data = dataStream.toByteArray();
			// An empty body writes no file, so the tile still counts as missing afterwards.
			if(data == null || data.length == 0) return;
			
			final ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
		
			if (mFilesystemCache != null) {
				boolean writeoutok = mFilesystemCache.saveFile(mTileSource, pTile, byteStream);
				Log.d(TAG, "writeoutok="+writeoutok + " data="+data.length+ " bytes");
				byteStream.reset();
			}

		} catch (final FileNotFoundException e){
			Log.e(TAG, "FileNotFoundException:", e);
		} catch (final IOException e) {
			Log.e(TAG, "IOException:", e);
		} catch (final Throwable e) {
			Log.e(TAG, "Throwable:", e);
		} finally {
			StreamUtils.closeStream(in);
			StreamUtils.closeStream(out);
		}
		}else{
			Log.d(TAG, "Skipping existing tile: " + pTile);
		}
	}

	@Override
	public Drawable getMapTile(final MapTile pTile) {

		// An existing file means no request is queued. With or without a queued request, the
		// method returns null.
		if(isRefreshNeeded(pTile)){
		// check if its already being brought in
		boolean alreadyInProgress;
		synchronized (mWorking) {
			// containsValue scans every value and relies on MapTile equality. A new MapTile with
			// the same zoom, x and y therefore matches a pending request.
			alreadyInProgress = mWorking.containsValue(pTile);
		}
		if (!alreadyInProgress) {
			final MapTileModuleProviderBase[] providerArray = new MapTileModuleProviderBase[] { mDownloaderProvider };
			final MapTileRequestState state = new MapTileRequestState(pTile, providerArray, this);
			// check again under the lock before queuing the request
			synchronized (mWorking)
			{
				// Another thread may have queued the same tile between the first check and this
				// lock, so the test is repeated before inserting.
				if (mWorking.containsValue(pTile)) {
					return null;
				}

				mWorking.put(state, pTile);
			}
			// Called outside the lock, so queuing never blocks other threads checking mWorking.
			mDownloaderProvider.loadMapTileAsync(state);
		}}else{
			Log.d(TAG, "Skipping existing tile: " + pTile);
		}

		return null;
	}

	/**
	 * Downloads tiles from the tile server and writes them to the filesystem cache.
	 */
	private class Downloader extends MapTileModuleProviderBase {

		private static final int NUMBER_OF_TILE_DOWNLOAD_THREADS = 2;
		private static final int TILE_DOWNLOAD_MAXIMUM_QUEUE_SIZE = 20000;

		/**
		 * Returned instead of a tile image after a successful save or when WiFi is missing. The
		 * image itself is only written to disk.
		 */
		final Drawable emptyBitmap = new PaintDrawable();

		// ===========================================================
		// Constructors
		// ===========================================================
		public Downloader() {
			super(NUMBER_OF_TILE_DOWNLOAD_THREADS, TILE_DOWNLOAD_MAXIMUM_QUEUE_SIZE);
		}
		
		@Override
		public int getMinimumZoomLevel() {
			// With no source, the minimum is MAX_VALUE and the maximum is MIN_VALUE, so no zoom
			// level falls in range.
			return mTileSource != null ? mTileSource.getMinimumZoomLevel() : Integer.MAX_VALUE;
		}

		@Override
		public int getMaximumZoomLevel() {
			return mTileSource != null ? mTileSource.getMaximumZoomLevel() : Integer.MIN_VALUE;
		}

		/**
		 * Ignored on purpose: the loader reads the outer mTileSource directly, so changes made
		 * through the outer setTileSource apply here too.
		 */
		@Override
		public void setTileSource(ITileSource aTileSource) {
		}
		
		// ===========================================================
		// Methods
		// ===========================================================

		@Override
		protected Runnable getTileLoader() {
			return new TileLoader();
		}

		@Override
		public boolean getUsesDataConnection() {
			return true;
		}

		@Override
		protected String getName() {
			return null;
		}

		@Override
		protected String getThreadGroupName() {
			return null;
		}

		// ===========================================================
		// Inner and Anonymous Classes
		// ===========================================================

		private class TileLoader extends MapTileModuleProviderBase.TileLoader {
		

			/**
			 * Returns emptyBitmap after saving a tile, or when WiFi is missing. Returns null when
			 * the status is not 200, when the body is empty, or when another error is logged. An
			 * UnknownHostException is rethrown as CantContinueException.
			 */
			@Override
			public Drawable loadTile(MapTileRequestState aState) throws CantContinueException {

				if (mTileSource == null) {
					return null;
				}

				InputStream in = null;
				OutputStream out = null;
				HttpClient httpclient = null;
				final MapTile tile = aState.getMapTile();
				
				try {

					// Skips the download without writing a file, so isRefreshNeeded still reports
					// the tile as missing.
					if(mNetworkAvailablityCheck != null && !mNetworkAvailablityCheck.getWiFiNetworkAvailable()) {
						return emptyBitmap;
					}

					String urlString = mTileSource.getTileURLString(tile);
					Log.d(TAG, "Downloading Maptile: size=" + mWorking.size() + "  from url=" + urlString);

					boolean useHTTPClient = true;
					if(useHTTPClient){
						httpclient = new DefaultHttpClient();
						HttpGet httpget = new HttpGet(urlString);
						HttpResponse response = httpclient.execute(httpget);
						// A status other than 200 returns before the body is read. The finally
						// block still shuts the client down.
						if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
							return null;
						}
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							in = new BufferedInputStream(entity.getContent(), StreamUtils.IO_BUFFER_SIZE);
						}
					}else{
						final URL url = new URL(urlString);
						in = new BufferedInputStream(url.openStream(), StreamUtils.IO_BUFFER_SIZE);
					}
					
					final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
					out = new BufferedOutputStream(dataStream, StreamUtils.IO_BUFFER_SIZE);
					StreamUtils.copy(in, out);
					out.flush();
					byte[] data = dataStream.toByteArray();
					if (data.length == 0) {
						return null;
					}
					final ByteArrayInputStream byteStream = new ByteArrayInputStream(data);

					if (mFilesystemCache != null) {
						mFilesystemCache.saveFile(mTileSource, tile, byteStream);
						byteStream.reset();
					}

					return emptyBitmap;
				} catch (final UnknownHostException e) {
					Log.e(TAG, "UnknownHostException:", e);
					throw new CantContinueException(e);
				} catch (final FileNotFoundException e){
					Log.e(TAG, "FileNotFoundException:", e);
				} catch (final IOException e) {
					Log.e(TAG, "IOException:", e);
				} catch (final Throwable e) {
					Log.e(TAG, "Throwable:", e);
				} finally {
					StreamUtils.closeStream(in);
					StreamUtils.closeStream(out);
					if (httpclient != null) {
						// Each load builds its own client, so its connection manager is shut down
						// here to release that load's connections.
						httpclient.getConnectionManager().shutdown();
					}
				}
				return null;
			}

		}
	}

	@Override
	public void mapTileRequestCompleted(final MapTileRequestState aState, final Drawable aDrawable) {
		Log.d(TAG, "mapTileRequestCompleted: " + aState.getMapTile());

		// Removing the request before checkWorkingSize makes the pending count include this
		// completion.
		synchronized (mWorking) {
			mWorking.remove(aState);
		}
		
		checkWorkingSize();
		
		super.mapTileRequestCompleted(aState, aDrawable);
	}



	@Override
	public void mapTileRequestCandidate(MapTileRequestState pState, Drawable pDrawable) {
		
		synchronized (mWorking) {
			mWorking.remove(pState);
		}
		
		super.mapTileRequestCandidate(pState, pDrawable);
	}

	@Override
	public void mapTileRequestFailed(MapTileRequestState pState) {
		synchronized (mWorking) {
			mWorking.remove(pState);
		}
		super.mapTileRequestFailed(pState);
	}

	
	private void checkWorkingSize(){
		boolean reload;
		synchronized (mWorking) {
			// Example: when a completion leaves 9 pending, this is true on the first occasion
			// only. The flag is cleared inside the same lock, so only one thread starts the extra
			// pass.
			reload = mWorking.size() < 10 && lastZoomWasBase;
			if (reload) {
				lastZoomWasBase = false;
			}
		}
		// Runs outside the lock. reloadZoomLevel downloads zoom 15 and 17 synchronously on the
		// thread that delivered this callback.
		if(reload){
			for (int zoom = 15; zoom <= 17; zoom++) {
				if(zoom != 16){
					reloadZoomLevel(zoom);
				}
			}
		}
	}


	@Override
	public int getMinimumZoomLevel() {
		// Delegates to the Downloader, so with no online source the range is empty: MAX_VALUE to
		// MIN_VALUE.
		return mDownloaderProvider.getMinimumZoomLevel();
	}

	@Override
	public int getMaximumZoomLevel() {
		return mDownloaderProvider.getMaximumZoomLevel();
	}
}
