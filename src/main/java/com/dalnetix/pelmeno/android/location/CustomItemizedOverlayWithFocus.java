/*
 * Draws map items as markers and gives one chosen item a focused look: its marker is drawn last,
 * on top, under a rounded callout box that holds its title and a word-wrapped description. The
 * focus is held as an index into the item list, with Integer.MIN_VALUE meaning no item is focused.
 * During a draw pass, onDrawItem skips the focused item and only records its screen point.
 * onDrawFinished then uses that point to place the focused marker and the box. Setting or clearing
 * the focus changes only the stored index, so the new look appears on the next redraw.
 */
package com.dalnetix.pelmeno.android.location;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.List;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class CustomItemizedOverlayWithFocus<T extends OverlayItem> extends
        PelmeNoItemizedOverlay<T> {
    /**
     * This is the text size of both paints. Together with LINE_PADDING it also sets the vertical
     * step between lines, so each line takes 19 px.
     */
    public final static int DESCRIPTION_LINE_HEIGHT = 16;
    public final static int DESCRIPTION_TITLE_EXTRA_LINE_HEIGHT = 2;
    public final static int LINE_PADDING = 3;
    public final static int DESCRIPTION_BOX_CORNERWIDTH = 8;
    /**
     * This must stay equal to DESCRIPTION_BOX_CORNERWIDTH for the box to stay centred over the
     * marker. The box's left edge moves out by this padding, while its width grows by two corner
     * widths.
     */
    public final static int DESCRIPTION_BOX_PADDING = 8;

    /**
     * This is used when neither the item nor the constructor gives a focused hotspot. It is the
     * point of the focused marker image, measured from its top-left corner, that is placed on the
     * item's screen position.
     */
    protected final static Point DEFAULTMARKER_FOCUSED_HOTSPOT = new Point(10,
            19);
    /**
     * This is the fill colour of the callout box unless the constructor is given another colour.
     */
    protected final static int DEFAULTMARKER_BACKGROUNDCOLOR = Color.rgb(255,
            255, 255);

    // ===========================================================
    // Fields
    // ===========================================================

    protected boolean mFocusItemsOnTap;

    /**
     * Holds the index of the focused item in mItemList, or Integer.MIN_VALUE when no item is
     * focused. The constructor starts it cleared.
     */
    protected int mFocusedItemIndex;

    /**
     * This is the fallback image for the focused marker when the item has none for the focused
     * state.
     */
    protected Drawable mMarkerFocusedBase;
    protected final Point mMarkerFocusedHotSpot;
    protected final int mMarkerFocusedBackgroundColor;
    protected final Paint mMarkerBackgroundPaint;
    protected final Paint mDescriptionPaint;
    protected final Paint mTitlePaint;
    /**
     * This is the widest a description line may get before it wraps. It is also the cap on the
     * box's text width, in pixels.
     */
    protected static final int DESCRIPTION_MAXWIDTH = 200;

    /**
     * Holds the screen point of the focused item as last recorded by onDrawItem. It stays (0,0)
     * until a draw pass reaches that item.
     */
    private final Point mFocusedScreenCoords = new Point();

    /**
     * Shown in place of a missing title or description. It is resolved after the superclass
     * constructor has set mResourceProxy, because field initializers run at that point.
     */
    private final String UNKNOWN = mResourceProxy
            .getString(ResourceProxy.string.unknown);

    public CustomItemizedOverlayWithFocus(final Context ctx,
            final List<T> aList,
            final org.osmdroid.views.overlay.ItemizedIconOverlay.OnItemGestureListener<T> aOnItemTapListener) {
        // Falls back to osmdroid's default resource proxy for the focused marker image and the
        // unknown text.
        this(ctx, aList, aOnItemTapListener, new DefaultResourceProxyImpl(ctx));
    }

    public CustomItemizedOverlayWithFocus(
            final Context ctx,
            final List<T> aList,
            final org.osmdroid.views.overlay.ItemizedIconOverlay.OnItemGestureListener<T> aOnItemTapListener,
            final ResourceProxy pResourceProxy) {
        // Null markers, null hotspots and Integer.MIN_VALUE for the colour each select the
        // defaults in the full constructor.
        this(ctx, aList, null, null, null, null, Integer.MIN_VALUE,
                aOnItemTapListener, pResourceProxy);
    }

    public CustomItemizedOverlayWithFocus(
            final Context ctx,
            final List<T> aList,
            final Drawable pMarker,
            final Point pMarkerHotspot,
            final Drawable pMarkerFocusedBase,
            final Point pMarkerFocusedHotSpot,
            final int pFocusedBackgroundColor,
            final org.osmdroid.views.overlay.ItemizedIconOverlay.OnItemGestureListener<T> aOnItemTapListener,
            final ResourceProxy pResourceProxy) {
        super(ctx, aList, pMarker, pMarkerHotspot, aOnItemTapListener,
                pResourceProxy);

        // Each null or Integer.MIN_VALUE argument is replaced by its default. As a result, a
        // colour equal to Integer.MIN_VALUE cannot be chosen.
        this.mMarkerFocusedBase = pMarkerFocusedBase == null ? mResourceProxy
                .getDrawable(ResourceProxy.bitmap.marker_default_focused_base)
                : pMarkerFocusedBase;
        this.mMarkerFocusedHotSpot = pMarkerFocusedHotSpot == null ? DEFAULTMARKER_FOCUSED_HOTSPOT
                : pMarkerFocusedHotSpot;
        this.mMarkerFocusedBackgroundColor = pFocusedBackgroundColor == Integer.MIN_VALUE ? DEFAULTMARKER_BACKGROUNDCOLOR
                : pFocusedBackgroundColor;

        mMarkerBackgroundPaint = new Paint();
        mDescriptionPaint = new Paint();
        mDescriptionPaint.setAntiAlias(true);
        // Both paints draw at the line height. The title differs from the description only by fake
        // bold.
        mDescriptionPaint.setTextSize(DESCRIPTION_LINE_HEIGHT);
        mTitlePaint = new Paint();
        mTitlePaint.setFakeBoldText(true);
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setTextSize(DESCRIPTION_LINE_HEIGHT);

        unSetFocusedItem();
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================
    public T getFocusedItem() {

        // The index goes straight to the list's get, so an index set beyond the list's size throws
        // IndexOutOfBoundsException here.
        return mFocusedItemIndex == Integer.MIN_VALUE ? null : mItemList
                .get(mFocusedItemIndex);
    }

    /**
     * Set the focused item. This will result in the item being drawn as focused
     * in the subsequent screen update.
     * 
     * @param pIndex
     *            the index of the item to be focused
     */
    public void setFocusedItem(final int pIndex) {
        // The index is stored without a check. Passing Integer.MIN_VALUE has the same effect as
        // unSetFocusedItem.
        mFocusedItemIndex = pIndex;
    }

    public void unSetFocusedItem() {
        mFocusedItemIndex = Integer.MIN_VALUE;
    }

    /**
     * Set the focused item. This will result in the item being drawn as focused
     * in the subsequent screen update.
     * 
     * @param pItem
     *            the item to be focused
     */
    public void setFocusedItem(final T pItem) {
        // The item is found with equals through indexOf. An item that is not in the list throws
        // rather than clearing the focus. If the list holds duplicates, the first match is
        // focused.
        final int indexFound = mItemList.indexOf(pItem);
        if (indexFound < 0) {
            throw new IllegalArgumentException();
        } else {
            setFocusedItem(indexFound);
        }
    }

    /**
     * Method by which calling class sets option to focus item on tap.
     * 
     * @param doit
     */
    public void setFocusItemsOnTap(final boolean doit) {
        mFocusItemsOnTap = doit;
    }

    // ===========================================================
    // Methods from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void onDrawFinished(final Canvas c, final MapView osmv) {
        // There is nothing to draw when no item is focused.
        if (mFocusedItemIndex == Integer.MIN_VALUE)
            return;

        T focusedItem = mItemList.get(mFocusedItemIndex);
        // The item's own focused marker and hotspot are used first. The overlay's focused base
        // image and hotspot are only fallbacks.
        final Drawable marker = focusedItem.getMarker(OverlayItem.ITEM_STATE_FOCUSED_MASK);
        final Point markerHotspot = getMarkerHotspot(focusedItem, OverlayItem.ITEM_STATE_FOCUSED_MASK);

        final Drawable drawable = marker == null ? this.mMarkerFocusedBase : marker;
        final Point markerFocusedHotSpot = markerHotspot == null ? this.mMarkerFocusedHotSpot : markerHotspot;

        final int markerWidth = drawable.getIntrinsicWidth();
        final int markerHeight = drawable.getIntrinsicHeight();

        // Lines up the hotspot with the recorded screen point. For example, with the default
        // hotspot (10,19) and point (100,200), left is 90 and top is 181.
        final int left = this.mFocusedScreenCoords.x - markerFocusedHotSpot.x;
        final int right = left + markerWidth;
        final int top = this.mFocusedScreenCoords.y - markerFocusedHotSpot.y;
        final int bottom = top + markerHeight;
        drawable.setBounds(left, top, right, bottom);

        // draw description box
        String title = focusedItem.mTitle == null ? UNKNOWN : focusedItem.mTitle;
        String description = focusedItem.mDescription == null ? UNKNOWN: focusedItem.mDescription;

        // Breaks long single line strings
        float[] widths = new float[description.length()];
        // getTextWidths fills one advance width per character. The loop adds these up in curspace
        // to find where a line would pass DESCRIPTION_MAXWIDTH.
        mDescriptionPaint.getTextWidths(description, widths);
        StringBuilder sb = new StringBuilder();
        int maxWidth = 0;
        int i = 0;
        int lastwhite = 0;
        int lastbegin = 0;
        int curspace = 0;
        for (i = 0; i < widths.length; i++) {
            // lastwhite remembers the latest non-letter, such as a space or punctuation mark, as
            // the preferred break point.
            if (!Character.isLetter(description.charAt(i)))
                lastwhite = i;
            // An explicit newline ends the current segment. The '\n' itself starts the next
            // segment, so the split below still sees it.
            if (description.charAt(i) == '\n') {
                sb.append(description.subSequence(lastbegin, i));
                lastbegin = i;
                maxWidth = Math.max(maxWidth, curspace);
                curspace = 0;
            }
            float cur = widths[i];
            if (curspace + cur > DESCRIPTION_MAXWIDTH) {
                // break before the current character, or at the last non-letter
                if (lastbegin == lastwhite)
                    i--;
                else
                    i = lastwhite;
                // The text before the break is flushed with an added newline, and the next line
                // starts at the break character. The trim at drawing time removes a leading space.
                sb.append(description.subSequence(lastbegin, i));
                sb.append('\n');
                lastbegin = i;
                maxWidth = Math.max(maxWidth, curspace);
                curspace = 0;
            }
            curspace += cur;
        }
        // Flushes the tail after the loop, measuring it whole with measureText. An empty
        // description skips both the loop and this step, so the split yields one empty line and
        // the box still has room for it.
        if (i != lastbegin) {
            String s = description.substring(lastbegin, i);
            maxWidth = Math.max(maxWidth, (int) mDescriptionPaint.measureText(s));
            sb.append(s);
        }

        String[] splitted = sb.toString().split("\n");
        // The title counts toward the box width, but the result is then capped at
        // DESCRIPTION_MAXWIDTH.
        maxWidth = Math.max(maxWidth, (int) mTitlePaint.measureText(title));
        final int width = Math.min(maxWidth,DESCRIPTION_MAXWIDTH);
        // Centres the box over the middle of the marker. For example, with left 90, marker width
        // 20 and width 100, the box runs from 42 to 158, centred on 100.
        final int descriptionbox_left = left - width / 2 - DESCRIPTION_BOX_PADDING + markerWidth / 2;
        final int descriptionbox_right = descriptionbox_left + width + DESCRIPTION_BOX_CORNERWIDTH * 2;
        // The box's lower edge sits on the marker's top, so the balloon rests above the marker.
        final int descriptionbox_bottom = top;
        // Room for every line plus one for the title, the title's extra 2 px and padding above and
        // below; e.g. two lines: 2 + 3*19 + 16 = 75 px tall.
        final int descriptionbox_top = descriptionbox_bottom - DESCRIPTION_TITLE_EXTRA_LINE_HEIGHT - (splitted.length + 1) * (DESCRIPTION_LINE_HEIGHT + LINE_PADDING) - DESCRIPTION_BOX_PADDING * 2;

        /* Draw the callout balloon. */
        this.mMarkerBackgroundPaint.setColor(Color.BLACK);
        c.drawRoundRect(new RectF(descriptionbox_left - 1, descriptionbox_top - 1, descriptionbox_right + 1, descriptionbox_bottom + 1), DESCRIPTION_BOX_CORNERWIDTH, DESCRIPTION_BOX_CORNERWIDTH, mDescriptionPaint);
        this.mMarkerBackgroundPaint.setColor(this.mMarkerFocusedBackgroundColor);
        // The fill is drawn one pixel inside the rectangle drawn just before it, which leaves that
        // rectangle visible as a border.
        c.drawRoundRect(new RectF(descriptionbox_left, descriptionbox_top, descriptionbox_right, descriptionbox_bottom), DESCRIPTION_BOX_CORNERWIDTH, DESCRIPTION_BOX_CORNERWIDTH, this.mMarkerBackgroundPaint);

        int textLeftPadding = descriptionbox_left + DESCRIPTION_BOX_PADDING;
        int textLineBottom = descriptionbox_bottom - DESCRIPTION_BOX_PADDING;
        // Lines are drawn from the bottom up, 19 px apart. The last line's baseline is
        // DESCRIPTION_BOX_PADDING above the box bottom.
        for (i = splitted.length - 1; i >= 0; i--) {
            c.drawText(splitted[i].trim(), textLeftPadding, textLineBottom , mDescriptionPaint);
            textLineBottom -= DESCRIPTION_LINE_HEIGHT + LINE_PADDING;
        }
        // After the loop, textLineBottom is one step above the top line. The title's baseline sits
        // one pixel lower than that (minus 2, plus 3).
        c.drawText(title, textLeftPadding, textLineBottom - DESCRIPTION_TITLE_EXTRA_LINE_HEIGHT + LINE_PADDING, mTitlePaint);
        // draw it
        drawable.draw(c);
    }

    @Override
    protected void onDrawItem(final Canvas canvas, final int index,
            final Point screenCoords) {
        // The focused item is left out of the normal pass and only its position is kept. This lets
        // onDrawFinished draw it last, above the other markers.
        if (mFocusedItemIndex == Integer.MIN_VALUE
                || index != mFocusedItemIndex) {
            super.onDrawItem(canvas, index, screenCoords);
        } else {
            this.mFocusedScreenCoords.set(screenCoords.x, screenCoords.y);
        }
    }

}
