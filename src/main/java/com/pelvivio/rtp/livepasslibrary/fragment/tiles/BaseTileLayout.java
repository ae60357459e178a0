/*
 * Builds the view for one home-screen tile from its HomeTile settings and reports taps on it to
 * the owning HomeFragment. The constructor picks the layout resource. getLayout inflates that
 * layout and then sets the border margin, title, content text and background image. Last, it shows
 * the content URL either as an image in the background view or in the web view. Subclasses
 * override the setup hooks that getLayout calls, which changes what each step does without
 * changing their order. Taps reach the fragment only after setParentFragment has been called, and
 * notifications from an Observable passed to registerObserver are only logged.
 */
package com.pelvivio.rtp.livepasslibrary.fragment.tiles;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.HomeFragment;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTileLayout;
import com.pelvivio.rtp.livepasslibrary.util.ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class BaseTileLayout implements Observer {

    private static final String TAG = BaseTileLayout.class.getSimpleName();

    /**
     * The tile's settings. The web view's touch handler reports this field, not the tile argument
     * passed to setupWebView.
     */
    protected HomeTile tile;
    protected Activity mActivity;
    protected int layoutRes;
    protected HomeFragment parentFragment;

    protected float tileHeightWidthRate = 0.931f;

    protected float tileHalfHeightWidthRate = 0.86207f;
    protected float tileDoubleHeightWidthRate = 0.45f;

    /**
     * Holds 0 until getLayout runs, which sets it on both of its border paths. Subclasses read it
     * after calling super.getLayout to size their own content.
     */
    protected int borderPx = 0;

    /**
     * No method here reads this flag. FacebookTileLayout checks it in getLayout to decide whether
     * to start a network fetch.
     */
    protected boolean needUpdate = true;

    /**
     * Only a tile whose factory class name is exactly UserHomeTileFactory and whose width is
     * double size gets the full user layout; every other tile gets the generic home tile layout.
     * getFactoryClassName must not return null, since equals is called on its result.
     */
    public BaseTileLayout(HomeTile barSettings, Activity activity) {
        tile = barSettings;
        mActivity = activity;
        if (tile.getFactoryClassName().equals("UserHomeTileFactory") && tile.getTileWidth() == HomeTileLayout.TileWidth.TileWidthDoubleSize) {
            layoutRes = R.layout.user_tile_full_layout;
        } else {
            layoutRes = R.layout.home_tile_layout;
        }
    }
    public void setParentFragment(HomeFragment parent) {
        parentFragment = parent;
    }
    public void registerObserver(Observable o) {
        o.addObserver(this);
    }
    public void setNeedUpdate(boolean upd) {
        needUpdate = upd;
    }

    /**
     * Inflates a new view tree on each call, so repeated calls return different trees. Order
     * matters near the end: the tile's own background image is applied first, and an http image
     * content URL then draws over it.
     */
    public RelativeLayout getLayout() {
        LayoutInflater inflater =  mActivity.getLayoutInflater();

        RelativeLayout l = (RelativeLayout)inflater.inflate(layoutRes, null, true);

        // The border width is a string in source units and goes through convertIosPxToAndroidPx. A
        // non-numeric value makes Integer.parseInt throw NumberFormatException out of getLayout.
        String tileBorder = tile.getBorderWidth();
        if (tileBorder != null && !tileBorder.equals("")) {
            int border = Integer.parseInt(tileBorder);
            borderPx = MainApp.getUniqueInstance().convertIosPxToAndroidPx(border);
            Log.d(TAG, "TileBorder " + border + ", to pixel: " + borderPx + ", title=" + tile.getTileTitle());
            RelativeLayout outsideLayout = (RelativeLayout) l.findViewById(R.id.outsideLayout);
            // Equal margins on all four sides shrink the inner layout, so the white root
            // background shows around it as a frame borderPx wide.
            if (outsideLayout != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)outsideLayout.getLayoutParams();
                lp.setMargins(borderPx, borderPx, borderPx, borderPx);
                outsideLayout.setLayoutParams(lp);
            }
        } else {
            // A null or empty border width falls back to 10 source units, converted the same way,
            // so borderPx is always set before the subclasses read it.
            int border = 10;
            borderPx = MainApp.getUniqueInstance().convertIosPxToAndroidPx(border);
            RelativeLayout outsideLayout = (RelativeLayout) l.findViewById(R.id.outsideLayout);
            if (outsideLayout != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)outsideLayout.getLayoutParams();
                lp.setMargins(borderPx, borderPx, borderPx, borderPx);
                outsideLayout.setLayoutParams(lp);
            }
        }

        // White border around the tile content
        l.setBackgroundColor(Color.WHITE);

        setupTitleForTileView(l, tile, R.id.tileTitle, MainApp.TILE_DOUBLE_WIDTH);

        setupContentTitleForTileView(l, tile, R.id.tileContentTitle, MainApp.TILE_DOUBLE_WIDTH);

        setupBackgroundImageForTileView(l, R.id.tileBackgroundImage, tile);

        String url = tile.getContentUrl();
        // The "http" test ignores case but the extension test does not. A URL ending in "PNG"
        // therefore goes to the web view, which shows it through the HTML image page.
        if (url != null && url.toLowerCase(Locale.ENGLISH).startsWith("http") &&
                (url.endsWith("png") || url.endsWith("jpg"))) {
            setupBackgroundImageForTileView(l, R.id.tileBackgroundImage, url);
            WebView webView = (WebView)l.findViewById(R.id.tileWebView);
            webView.setVisibility(View.GONE);
        } else {
            setupWebView(l, R.id.tileWebView, tile);
        }

        View backgroundLayout = l.findViewById(R.id.contentBackground);
        // A transparent tile clears the content background; any other tile gets black. Nothing
        // changes if the layout has no contentBackground view.
        if (tile.isTransparent() && backgroundLayout != null) {
            backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
        } else if (backgroundLayout != null) {
            backgroundLayout.setBackgroundColor(Color.BLACK);
        }

        return l;
    }

    /**
     * Shows the content URL in the web view when it starts with http in any letter case, and hides
     * the web view otherwise. The background ImageView is stored as the web view's tag, so that
     * ContentWebViewClient.onPageFinished can copy a snapshot of the finished page into it.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void setupWebView(View parent, int webViewResId, final HomeTile tile) {
        // Load from web view
        WebView webView = (WebView) parent.findViewById(webViewResId);
        String url = tile.getContentUrl();
        if (url != null && url.toLowerCase(Locale.ENGLISH).startsWith("http")) {
            String lowerUrl = url.toLowerCase(Locale.ENGLISH);
            Log.d(TAG, "WebView load page " + url);
            webView.setVisibility(View.VISIBLE);
            boolean hasApi11;
            // setLayerType exists only from API 11, so the call is guarded by the SDK level
            // checked at run time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                hasApi11 = true;
            } else {
                hasApi11 = false;
            }
            if (hasApi11) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            webView.getSettings().setJavaScriptEnabled(true);

            webView.setWebViewClient(new ContentWebViewClient());

            webView.setBackgroundColor(Color.TRANSPARENT);
            ImageView backgroundLayout = (ImageView)parent.findViewById(R.id.tileBackgroundImage);
            if (backgroundLayout != null) {
                webView.setTag(backgroundLayout);
            }

            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);

            // The field is captured rather than the parameter, so a tap always reports this
            // layout's own tile.
            final HomeTile handlerTile = this.tile;
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (view.getId() == R.id.tileWebView) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP &&
                            parentFragment != null) {
                            parentFragment.tileClicked(handlerTile);
                        }
                    }
                    // Returning true consumes every touch, so the web view itself never scrolls or
                    // follows links through touch. Only a finger lifting acts, as a tap on the
                    // whole tile.
                    return true;
                }
            });

            // Html page
            if (lowerUrl.endsWith(".png") || lowerUrl.endsWith(".jpg")) {
                String html = "<html><meta name='viewport' content='width=device-width, user-scalable=no'/>" +
                        "<body><img src='" + url + "' style='width: 100%; height: 100%' /></body>";
                // Uri.encode percent-encodes the markup before loadData, so characters such as #
                // or % in the page or the image URL are not read as URL syntax.
                webView.loadData(Uri.encode(html), "text/html", "utf-8");
            } else {
                webView.loadUrl(url);
            }
        } else {
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps every navigation inside the web view, because shouldOverrideUrlLoading returns false.
     * It replaces a bad URL with a local notice page and copies each finished page into the tagged
     * background image.
     */
    private class  ContentWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only ERROR_BAD_URL swaps in the fallback page. Other errors leave whatever the web
            // view shows.
            if (errorCode == WebViewClient.ERROR_BAD_URL) {
                // stopLoading and clearView are wrapped separately, so an exception from one still
                // lets the other and the fallback page run. The exceptions themselves are dropped.
                try {
                    view.stopLoading();
                } catch (Exception e) {
                }

                try {
                    view.clearView();
                } catch (Exception e) {
                }

                String data = "<html><meta name='viewport' content='width=device-width, user-scalable=no'/>" +
                        "<body style='width: 100%; height=100%; background-color: #FFFFFF'>" +
                        "<h2 style='width: 100%; height: 100%; text-align: center; valign: center;'>" +
                        "Web page not available.." +
                        "</h2>" +
                        "</body></html>";
                view.loadData(Uri.encode(data), "text/html", "utf-8");
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The tag is set only when setupWebView found a background ImageView; without one,
            // nothing is copied.
            if (view.getTag() != null) {
                ImageView backgroundLayout = (ImageView)view.getTag();
                if (backgroundLayout != null) {
                    // Builds a bitmap of the web view's current drawing and puts it in the
                    // background image, which then holds the page as it looked when loading
                    // finished.
                    view.buildDrawingCache();
                    Bitmap bmap = view.getDrawingCache();
                    backgroundLayout.setImageBitmap(bmap);
                }
            }
        }
    }// custom webview client

    /**
     * handler.cancel declines the certificate error, so the load that raised it does not go on.
     */
    public void onReceivedSslError(WebView view,
                                   SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    /**
     * A URL starting with lower-case http is fetched by the shared ImageLoader and fades in on
     * first display. Any other non-empty value is treated as the name of a bundled drawable. A
     * null or empty value, or a name that resolves to a negative id, hides the image view.
     */
    public void setupBackgroundImageForTileView(View parent, int backgroundLayoutResId, String url) {
        ImageView backgroundLayout = (ImageView)parent.findViewById(backgroundLayoutResId);
        if (backgroundLayout != null) {
            if (url != null && !url.equals("")) {
                Log.d(TAG, "Show background image [" + url + "] for home tile");
                backgroundLayout.setVisibility(View.VISIBLE);
                if (url.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(url, backgroundLayout, MainApp.imgOptions,
                            animateFirstListener);
                } else {
                    // "Tile-Bg.PNG" becomes "tile-bg.png", with its dot at index 7. The dashes
                    // then become underscores, which keeps the length, so the index still holds,
                    // and the cut gives "tile_bg". Because the test is dotpos > 0, a name starting
                    // with a dot keeps its whole text.
                    String bitmapName = url.toLowerCase(Locale.ENGLISH);
                    int dotpos = bitmapName.lastIndexOf(".");
                    bitmapName = bitmapName.replaceAll("-", "_");
                    if (dotpos > 0) {
                        bitmapName = bitmapName.substring(0, dotpos);
                    }
                    int resid = ResourceUtils.getResId(bitmapName, mActivity.getApplicationContext(), R.drawable.class);
                    if (resid >= 0) {
                        backgroundLayout.setBackgroundResource(resid);
                    } else {
                        backgroundLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                backgroundLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * getLayout calls this overload. It reads the tile's background image and passes it to the
     * String version, and subclasses override it to add defaults.
     */
    public void setupBackgroundImageForTileView(View parent, int backgroundLayoutResId, HomeTile tile) {
        ImageView backgroundLayout = (ImageView)parent.findViewById(backgroundLayoutResId);
        if (backgroundLayout != null) {
            String url = tile.getBackgroundImage();
            setupBackgroundImageForTileView(parent, backgroundLayoutResId, url);
        }
    }

    /**
     * The title shows only when the tile has bar settings, a non-empty title and display-title
     * switched on. Otherwise the view is made INVISIBLE, which keeps its space in the layout
     * instead of collapsing it.
     */
    public void setupTitleForTileView(View parent, HomeTile tile, int titleViewResId, int tileWidth) {
        TextView titleView = (TextView)parent.findViewById(titleViewResId);
        if (titleView != null) {
            if (tile.getBarSettings() != null) {
                String title = tile.getTileTitle();
                if (title != null && !title.equals("") && tile.isDisplayTitle()) {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(title);
                } else {
                    titleView.setVisibility(View.INVISIBLE);
                }
            } else {
                titleView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Applies the same show-or-INVISIBLE rule to the content text, without the bar settings check
     * or the display flag.
     */
    public void setupContentTitleForTileView(View parent, HomeTile tile, int titleViewResId, int tileWidth) {
        TextView titleView = (TextView)parent.findViewById(titleViewResId);
        if (titleView != null) {
            String title = tile.getContentText();
            if (title != null && !title.equals("")) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * Called by any Observable passed to registerObserver, and only logs the notification and its
     * data.
     */
    @Override
    public void update(Observable observable, Object o) {
        Log.d(TAG, "Observable: " + observable + ", data: " + o);
    }

    // Image loader
    protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Fades an image in over 500 ms the first time its URI finishes loading; later loads of the
     * same URI show without animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * The list is static, so a URI faded in by one tile is not faded again by any other tile.
         * It only grows while the process lives.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
