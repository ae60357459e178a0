/*
 * Runs data refreshes against the PelmeNo web service on the IntentService worker thread, one
 * queued intent at a time. onHandleIntent wraps each request in two sticky ACTION_SERVICE_STATUS
 * broadcasts, busy before and not busy after, and dispatches on the intent action to one or more
 * refresh methods. Each refresh gets the web service from ProductService, fetches data and stores
 * it in static holders such as ProductData, RfidProductData and ProductHistoryData. The two dated
 * refreshes move the stored date forward before the call and roll it back if anything throws.
 * Failures are only logged, so a failed refresh still lets the closing broadcast go out.
 */
package com.pelmeno.ecommerce.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelmeno.ecommerce.application.ProductData;
import com.pelmeno.ecommerce.application.ProductHistoryData;
import com.pelmeno.ecommerce.application.ProductService;
import com.pelmeno.ecommerce.application.RfidProductData;
import com.pelmeno.ecommerce.ksoap.response.AccessProducts;
import com.pelmeno.ecommerce.ksoap.response.GetProductsResult;
import com.pelmeno.ecommerce.ksoap.response.GetRfidProductsResult;
import com.pelmeno.ecommerce.ksoap.response.ProductCategory;
import com.pelmeno.ecommerce.ksoap.response.ProductGroup;
import com.pelmeno.ecommerce.ksoap.response.ProductGroups;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapService extends IntentService {
    private static final String TAG = SoapService.class.getSimpleName();

    /**
     * Full data refresh action (products, rfid products and history).
     */
    public static final String ACTION_REFRESH_DATA = SoapService.class.getName() + "refreshData";

    /**
     * Rfid Product data refresh action.
     */
    public static final String ACTION_REFRESH_RFID_DATA = SoapService.class.getName() + "refreshRFIDData";
    /**
     * Products-only refresh action. Like the other action strings, it is the class name with the
     * suffix appended directly, giving
     * com.pelmeno.ecommerce.service.SoapServicerefreshProductData.
     */
    public static final String ACTION_REFRESH_PRODUCT_DATA = SoapService.class.getName() + "refreshProductData";    
    
    /**
     * Product history data refresh action.
     */
    public static final String ACTION_REFRESH_HISTORY_DATA = SoapService.class.getName() + "refreshHistoryData";    

    /**
     * Service status update action.
     */
	public static final String ACTION_SERVICE_STATUS = SoapService.class.getName() + "serviceStatusChanged";

    /**
     * Service status update - busy status Extra.
     */
	public static final String EXTRA_BUSY = "serviceBusy";

    /**
     * Service status update - busy message Extra.
     */
	public static final String EXTRA_BUSY_MESSAGE = "serviceBusyMessage";

    /**
     * Service status update - action sent status Extra.
     */
	public static final String EXTRA_ACTION_SENT = "serviceSent";

    /**
     * Intent extra that holds a product refresh date.
     */
	public static final String EXTRA_REFRESH_DATE = "refreshDate";
	
	public SoapService() {
		// The simple class name becomes the name of the IntentService worker thread.
		super(TAG);
	}	
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "SoapServiceBusiness Service created.");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "SoapServiceBusiness Service destroyed.");
	}	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		/* Notify that the service is busy */
		String action = intent.getAction();
		// The broadcast is sticky, so a receiver registered later still gets the latest busy
		// state; the broadcast at the end replaces it because it has the same action.
		Intent serviceIntent = new Intent(ACTION_SERVICE_STATUS);
		serviceIntent.putExtra(EXTRA_BUSY, true);
		serviceIntent.putExtra(EXTRA_BUSY_MESSAGE, getString(R.string.refreshing_data));
		sendStickyBroadcast(serviceIntent);
		
		Log.d(TAG, "SoapServiceBusiness action = "+action);
		if (ACTION_REFRESH_DATA.equals(action)) {
			Log.d(TAG, "SoapServiceBusiness Data refresh requested.");
			// The stored products date is read for the default even when the extra is present,
			// because the argument is evaluated first. The same date is then passed to both the
			// product and the rfid refresh.
			long date = intent.getLongExtra(EXTRA_REFRESH_DATE, ProductData.getProductsDate().getTime());
			refreshProductData(new Date(date));
			refreshRfidProductData(new Date(date));
			refreshProductHistoryData();
		} else if (ACTION_REFRESH_PRODUCT_DATA.equals(action)) {
			Log.d(TAG, "SoapServiceBusiness Product Data refresh requested.");
			long date = intent.getLongExtra(EXTRA_REFRESH_DATE, ProductData.getProductsDate().getTime());
			refreshProductData(new Date(date));
		} else if (ACTION_REFRESH_RFID_DATA.equals(action)) {
			Log.d(TAG, "SoapServiceBusiness RFID Data refresh requested.");
			// The rfid path falls back to the rfid date, not the products date.
			long date = intent.getLongExtra(EXTRA_REFRESH_DATE, RfidProductData.getProductsDate().getTime());
			refreshRfidProductData(new Date(date));
		} else if (ACTION_REFRESH_HISTORY_DATA.equals(action)) {
			Log.d(TAG, "SoapServiceBusiness Product History Data refresh requested.");
			refreshProductHistoryData();
		} else {
			Log.d(TAG, "SoapServiceBusiness Unknown intent. Ignoring.");
		}
		/* Notify that the service is not busy anymore */
		serviceIntent = new Intent(ACTION_SERVICE_STATUS);
		serviceIntent.putExtra(EXTRA_BUSY, false);
		serviceIntent.putExtra(EXTRA_ACTION_SENT, true);
		sendStickyBroadcast(serviceIntent);
	}
	

	/**
	 * Reads the raw resource fully into memory and closes it, then returns a namespace-aware
	 * parser over the buffered bytes; this mirrors the asset parser in the transport.
	 */
	private XmlPullParser createParser(int id) 
			throws java.io.IOException,
		org.xmlpull.v1.XmlPullParserException { 
        
    	InputStream is = getResources().openRawResource(id);
    	
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        while(true){
        	int rd = is.read(buf,0,buf.length);
        	if(rd==-1) break;
        	bos.write(buf,0,rd);
        }
        buf=bos.toByteArray();
        
        is.close();
    	
        InputStream byteInput = new ByteArrayInputStream(buf);
        
        XmlPullParser xp = new KXmlParser();
        xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        xp.setInput(byteInput, null);
    	
		return xp; 
	}
    /**
     * Takes no date. An exception from the service or the web call skips the store into
     * ProductHistoryData and is only logged.
     */
    protected void refreshProductHistoryData() {
        Log.d(TAG, "SoapServiceBusiness refreshProductHistoryData:" );

        try {
        	PelmeNoWebService ws = ProductService.getInstance().getPelmeNoWebService();
            AccessProducts accessProducts = ws.retrievePrepaidAccessProducts(); 
            ProductHistoryData.setAccessProducts(accessProducts);
            
            Log.d(TAG, "SoapServiceBusiness refreshProductHistoryData finished and the result is: " + accessProducts);
        } catch (Exception ex) {
            Log.e(TAG, "SoapServiceBusiness refreshProductHistoryData Failed to refresh product history", ex);
        }

    }
    
    protected void refreshRfidProductData(Date refreshDate) {
        Log.d(TAG, "SoapServiceBusiness refreshRfidProductData:" );
    	// The previous date is kept so a failure can restore it; while the call runs, readers
    	// already see refreshDate.
    	Date lastSuccessfulDate = RfidProductData.getProductsDate();
        RfidProductData.setProductsDate(refreshDate);

        try {
        	PelmeNoWebService ws = ProductService.getInstance().getPelmeNoWebService();
            GetRfidProductsResult result = ws.getRfidProducts(refreshDate);
            // A null result keeps the old rfid list but still advances the date.
            if (result != null) {
                RfidProductData.setRfidProducts(result.getProductList());
            }
            RfidProductData.setProductsDate(refreshDate);
            Log.d(TAG, "SoapServiceBusiness SoapService refreshRfidProductData" 
            		+ " and the result is: " + result);
        } catch (Exception ex) {
            Log.e(TAG, "SoapServiceBusiness Failed to refresh rfid products", ex);
            RfidProductData.setProductsDate(lastSuccessfulDate);
        }
    }

    protected void refreshProductData(Date refreshDate) {
        Log.d(TAG, "SoapServiceBusiness refreshProductsData:" );

    	// Unlike the rfid path, a null result or null groups throws inside the try, so the date is
    	// rolled back and ProductData keeps its old groups.
    	Date lastSuccessfulDate = ProductData.getProductsDate();
        ProductData.setProductsDate(refreshDate);        
        try {
        	PelmeNoWebService ws = ProductService.getInstance().getPelmeNoWebService();
            GetProductsResult result = ws.getProducts(refreshDate); 
            ProductGroups groups = result.getProductGroups();
            // Colors are set before the groups are stored, so the categories are already colored
            // when they reach ProductData.
            asignColors(groups);
            ProductData.setProductGroups(groups);
            ProductData.setProductsDate(refreshDate);
            Log.d(TAG, "SoapServiceBusiness refreshProductsData" 
            		+ " and the result is: " + groups);
        } catch (Exception ex) {
            Log.e(TAG, "SoapServiceBusiness Failed to refresh products", ex);
            ProductData.setProductsDate(lastSuccessfulDate);
        }
    }

    /**
     * Assigns the seven opaque ARGB colors in round robin over every category of every group, and
     * the index carries across groups. For example, with three groups of three categories, the
     * eighth category wraps to colors[0] and the ninth gets colors[1]. Groups with no categories
     * are skipped without using up a color.
     */
    void asignColors(ProductGroups igroups){
		int[] colors = { 0xff880000, 0xff008800, 0xff000088,
				         0xff880088, 0xff888800, 0xff008888,
				0xff4488ff };    
	
		int i=0;
	
		for(ProductGroup group:igroups)
		{
			for(ProductCategory cat:group.getProductCategories())
			{
				cat.setColor(colors[i]);
				i=(i+1) % colors.length;
			}
		}
	
	}
 
}
