/*
 * Parses a tile's layout JSON into a grid position, size and label, and maps the numeric width
 * onto the two-valued TileWidth enum.
 */
package com.pelvivio.rtp.livepasslibrary.settings.app;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A helper class for parsing HomeTile layout data
 *
 */
public class HomeTileLayout implements Serializable {

	private static final long serialVersionUID = 8821984840662698376L;
	private static final String TAG = "HomeTileLayout";
	private static final String tagId = "id";
	private static final String tagCol = "col";
	private static final String tagRow = "row";
	private static final String tagTileWidth = "size_x";
	private static final String tagTileHeight = "size_y";
	private static final String tagText = "text";

	/**
	 * The values 1 and 2 are compared with the JSON size_x number when decoding.
	 */
	public enum TileWidth {
		TileWidthSingleSize(1), 
		TileWidthDoubleSize(2);
		
		private final int value;

		private TileWidth(int aVal) {
			this.value = aVal;
		}

		public int getValue() {
			return value;
		}
	};

	private int id;
	private int col;
	private int row;
	private int sizeY;
	private TileWidth sizeX;
	private String text;

	/**
	 * Null or "" returns null without parsing. Any missing key or value of the wrong type throws
	 * JSONException, which is logged and turns the result into null, so a half-filled layout is
	 * never returned. For example, {"id":4,"col":0,"row":1,"size_x":2,"size_y":1,"text":"Lifts"}
	 * decodes fully with width TileWidthDoubleSize.
	 */
	public static HomeTileLayout decodeFromJson(String data) {
		HomeTileLayout rval = null;
		if (data == null || data.equals("")) {
			rval = null;
		} else {
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(data);
				rval = new HomeTileLayout();
				rval.id = jsonObj.getInt(tagId);
				rval.col = jsonObj.getInt(tagCol);
				rval.row = jsonObj.getInt(tagRow);
				int xs = jsonObj.getInt(tagTileWidth);
				// Only 1 maps to single width; every other number, including 0, 3 or -1, becomes
				// double width.
				if (xs == HomeTileLayout.TileWidth.TileWidthSingleSize
						.getValue()) {
					rval.sizeX = HomeTileLayout.TileWidth.TileWidthSingleSize;
				} else {
					rval.sizeX = HomeTileLayout.TileWidth.TileWidthDoubleSize;
				}
				rval.sizeY = jsonObj.getInt(tagTileHeight);
				rval.text = jsonObj.getString(tagText);
			} catch (JSONException e) {
				Log.e(TAG, "JSONException", e);
				rval = null;
			}
		}
		return rval;
	}

	public int getId() {
		return id;
	}

	public int getCol() {
		return col;
	}

	public int getRow() {
		return row;
	}

	public TileWidth getSizeX() {
		return sizeX;
	}

	public void setSizeX(TileWidth mSizeX) {
		sizeX = mSizeX;
	}

	public int getSizeY() {
		return sizeY;
	}

	public String getText() {
		return text;
	}
}
