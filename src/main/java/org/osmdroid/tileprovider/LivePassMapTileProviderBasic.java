package org.osmdroid.tileprovider;

import android.content.Context;

import com.dalnetix.pelmeno.android.location.PelmeNoTileFactory;

import org.osmdroid.tileprovider.modules.INetworkAvailablityCheck;
import org.osmdroid.tileprovider.modules.MapTileDownloader;
import org.osmdroid.tileprovider.modules.MapTileFilesystemProvider;
import org.osmdroid.tileprovider.modules.NetworkAvailabliltyCheck;
import org.osmdroid.tileprovider.modules.PelmeNoCacheTileWriter;
import org.osmdroid.tileprovider.modules.PelmeNoMapTileFileArchiveProvider;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;

/**
 * The live map's tile provider. Each tile is looked for, in order, in the resort's zip archive
 * (bundled asset or built from the cache), in the tile cache on storage, and last at the tile
 * source's URL; downloaded tiles are written to the cache by PelmeNoCacheTileWriter.
 */
public class LivePassMapTileProviderBasic extends MapTileProviderArray {

	public LivePassMapTileProviderBasic(final Context pContext, final ITileSource pTileSource) {
		this(new SimpleRegisterReceiver(pContext), new NetworkAvailabliltyCheck(pContext), pTileSource);
	}

	public LivePassMapTileProviderBasic(final IRegisterReceiver pRegisterReceiver,
			final INetworkAvailablityCheck aNetworkAvailablityCheck, final ITileSource pTileSource) {
		super(pTileSource, pRegisterReceiver);

		// The archive names its entries after the archive tile source, not the versioned live one.
		mTileProviderList.add(new PelmeNoMapTileFileArchiveProvider(pRegisterReceiver,
				PelmeNoTileFactory.getArchiveFileTileSource(pTileSource)));
		mTileProviderList.add(new MapTileFilesystemProvider(pRegisterReceiver, pTileSource));
		mTileProviderList.add(new MapTileDownloader(pTileSource, new PelmeNoCacheTileWriter(),
				aNetworkAvailablityCheck));
	}
}
