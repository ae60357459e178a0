package org.osmdroid.tileprovider.modules;

import android.graphics.drawable.Drawable;

import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.tilesource.ITileSource;

/**
 * Base of PelmeNoCacheTileProvider for osmdroid 3.0.10. The provider overrides the callback
 * mapTileRequestCandidate (a tile was found but a later module may still replace it), which
 * 3.0.10 calls mapTileRequestExpiredTile; this class routes one name to the other.
 */
public abstract class PelmeNoMapTileProviderBase extends MapTileProviderBase {

	public PelmeNoMapTileProviderBase(final ITileSource pTileSource) {
		super(pTileSource);
	}

	@Override
	public void mapTileRequestExpiredTile(final MapTileRequestState pState, final Drawable pDrawable) {
		mapTileRequestCandidate(pState, pDrawable);
	}

	public void mapTileRequestCandidate(final MapTileRequestState pState, final Drawable pDrawable) {
		super.mapTileRequestExpiredTile(pState, pDrawable);
	}
}
