/*
 * Shows one access product's details card: header, start and expiry dates, customer name, a
 * barcode image, usage summary lines, and buttons that open daily or full scan history. onCreate
 * reads the product and entry from the fragment arguments. onActivityCreated fills the fixed
 * fields and starts the barcode load. onResume either redraws the summary list kept from an
 * earlier load or starts LoadAccessHistoryTask, which fetches history off the main thread,
 * converts the summary into text lines, decides whether the history buttons show, and keeps the
 * list for later resumes. Pull-to-refresh reruns the same load, and progressHandler shows or hides
 * the progress bar for every path.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.ecommerce.RetrieveAccessSummaryHistoryDelegate;
import com.pelvivio.rtp.livepasslibrary.ecommerce.RetrieveAccessSummaryHistoryTask;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.Envelope;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.AccessProduct;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.livebar.ProductEntry;
import com.pelvivio.rtp.livepasslibrary.settings.FeedCache;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelmeno.ecommerce.application.ProductService;
import com.pelmeno.ecommerce.ksoap.response.ScanDailyHistory;
import com.pelmeno.ecommerce.ksoap.response.ScanHistory;
import com.pelmeno.ecommerce.ksoap.response.ScanSummaries;
import com.pelmeno.ecommerce.ksoap.response.ScanSummary;
import com.pelmeno.ecommerce.service.PelmeNoWebService;
import com.dalnetix.pelmeno.android.settings.ProductBarcodeOverlayText;
import com.dalnetix.pelmeno.user.User;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ProductShowDetailsFragment extends ActionBarFragment
		implements
			PullToRefreshAttacher.OnRefreshListener,
			RetrieveAccessSummaryHistoryDelegate
{
	private static final String TAG = "ProductShowDetailsFragment";
	private static final String LOGTAG = "ProductShowDetailsFragment2";

	/**
	 * Argument keys: callers must put an AccessProduct under BUNDLE_PRODUCT and a ProductEntry
	 * under BUNDLE_ENTRY, because onActivityCreated, loadImage and the load task dereference both
	 * without null checks.
	 */
	public static final String BUNDLE_PRODUCT = "bundled_product";
	public static final String BUNDLE_ENTRY = "bundled_entry";

	private AccessProduct product;
	private ProductEntry entry;
	
	
	private View dailyScansView;
	private View allScansView;	
	/**
	 * Set by LoadAccessHistoryTask from whether daily history has any entries; onResume reads it
	 * to reapply the buttons' visibility without reloading.
	 */
	private boolean isShowButtons = false;

	private ImageView barcode;

	/**
	 * Last summary list delivered by LoadAccessHistoryTask; when non-empty, onResume redraws it
	 * instead of sending new requests.
	 */
	private List<String> usageSummaryList;
	private RetrieveAccessSummaryHistoryTask loadSummaryTask;

	private LoadAccessHistoryTask loadAccessHistoryTask;

	private LinearLayout mProgress;
	
	/**
	 * Barcode image shared by loadImage, DownloadImageTask and updateBarCode; while null,
	 * updateBarCode shows the not-found message instead.
	 */
	private Drawable mLoadedDrawable;
	
	private String customerName;
	
	private static final int HANDLER_PROGRESS_SHOW = 1;	
	private static final int HANDLER_PROGRESS_HIDE = 2;	
	
	DownloadImageTask imageTask = null;	
	
	
	
	/**
	 * Builds the barcode off the main thread from the first User passed to execute and the pass
	 * code given at construction. On success it caches the bitmap under "BAR" plus the pass code,
	 * the same key loadImage checks, so the next open of this product skips the download.
	 */
	private class DownloadImageTask extends AsyncTask<User, Void, Drawable>
	{
		private String passcode;
		
		public DownloadImageTask(String passCode)
		{
			this.passcode = passCode;
		}
		
		@Override
		protected Drawable doInBackground(User... users)
		{
			Log.d(TAG, "DownloadImageTask start task");

			Drawable d = null;

			
			// With no user argument the result is null and onPostExecute does nothing, leaving the
			// barcode area as the layout set it.
			if (users != null && users.length >= 1)
			{
				Log.d(TAG, "DownloadImageTask start task, passCode=" + passcode);

				d = users[0].getBarCode(MainApp.getContext(), passcode);

			}
			
			return d;
		}
		
		@Override
		protected void onPostExecute(Drawable result)
		{
			
			if (result != null)
			{
				// The drawable is cast to BitmapDrawable to get the bitmap that the image cache
				// stores.
				Bitmap b = ((BitmapDrawable)result).getBitmap();					
				FeedCache.sharedCache().cacheImage("BAR" + passcode, b);
				mLoadedDrawable = result;
				// updateBarCode needs the fragment's view, so it runs only while the view exists;
				// the bitmap is cached either way.
				if (getView() != null) updateBarCode();
			}
				
		}
	
	}

	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(LOGTAG, "ProductShowDetailsFragment2 onCreate");

		Bundle arguments = getArguments();
		if (arguments != null)
		{
			product = (AccessProduct) arguments.getSerializable(BUNDLE_PRODUCT);
			entry = (ProductEntry) arguments.getSerializable(BUNDLE_ENTRY);	
			
			// The customer name comes from app settings rather than the arguments and is shown
			// once the view exists.
			customerName = PelmeNoCache.sharedCache().getAppSettings().getContent().getCompanyName();			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		Log.d(LOGTAG, "ProductShowDetailsFragment2 onCreateView");

		return inflater.inflate(R.layout.my_product_details_fragment,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		buildPushToRefreshView(getView().findViewById(R.id.backcardScrollView));

		// Must be set before any load, because progressHandler ignores show and hide messages
		// while mProgress is null.
		mProgress = (LinearLayout)getView().findViewById(R.id.progress_layout);

		int mainColor = PelmeNoCache.sharedCache().getAppSettings()
				.getContent().getPrimaryColorInt();

		// Set the main color for the card title and usage bar
		getView().findViewById(R.id.productTitleBgColor).setBackgroundColor(
				mainColor);
		getView().findViewById(R.id.usageField).setBackgroundColor(mainColor);

		TextView customerField = (TextView) getView().findViewById(R.id.customerNameField);
		customerField.setText(customerName);
		
		TextView productHeaderField = (TextView) getView().findViewById(
				R.id.productHeaderField);
		productHeaderField.setText(product.getProductHeaderDescription());
		productHeaderField.setTextColor(mainColor);

		TextView startDateField = (TextView) getView().findViewById(
				R.id.productStartDateField);

		// A null effective or expiration date hides its field; see setDateToTextView.
		Date startDate = product.getEffectiveDate();
		setDateToTextView("Start Date: ", startDate, startDateField);

		TextView expiresDateField = (TextView) getView().findViewById(
				R.id.productExpiresDateField);
		Date expiresDate = product.getExpirationDate();
		setDateToTextView("Expires: ", expiresDate, expiresDateField);

		// Both history buttons take the product colour here; onResume and LoadAccessHistoryTask
		// later show or hide them together with their margins.
		dailyScansView = getView().findViewById(R.id.dailyScans);
		dailyScansView.setBackgroundColor(mainColor);
		dailyScansView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{	

				dailyScansAction();
				
			}
		});

		allScansView = getView().findViewById(R.id.allScans);
		allScansView.setBackgroundColor(mainColor);
		allScansView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				allScansAction();
			}
		});

		barcode = (ImageView) getView().findViewById(R.id.barcode);

		// Runs last because a cache hit calls updateBarCode at once, which needs barcode and the
		// other views already looked up.
		loadImage();
	}


	@Override
	public void onResume()
	{
		super.onResume();
		

		// Hides the user and right-hand containers of the custom action bar view; each is skipped
		// if the layout does not contain it.
		View actionBarView = actionBar.getCustomView();

		View container = actionBarView
				.findViewById(R.id.navUserContainer);

		if(container != null)
		{
			container.setVisibility(View.GONE);
		}
		

		container = actionBarView.findViewById(R.id.navRightContainer);
		
		//
		// do not show tracker button
		//
		if(container != null)
		{
			container.setVisibility(View.GONE);
		}

		// A non-empty kept list is redrawn directly; a null or empty one triggers a fresh load.
		// For example, on the first resume the list is null, so loadUsage runs; after a load that
		// produced two lines, coming back from scan history redraws those two lines without a
		// request.
		if (usageSummaryList != null && !usageSummaryList.isEmpty())
		{
			onRefreshCompleted(usageSummaryList);
		}
		else
		{
			if(usageSummaryList != null)
			{
				usageSummaryList.clear();
				usageSummaryList = null;
			}					
			loadUsage();
		}		
		
		View allScansMargin = getView().findViewById(R.id.allScansMargin);
		
		
		
		View dailyScansMargin = getView().findViewById(R.id.dailyScansMargin);		
		
		
		// Reapplies the last load's decision; until a load has finished, isShowButtons is false
		// and the buttons stay hidden.
		if(isShowButtons)
		{
			
			dailyScansMargin.setVisibility(View.VISIBLE);
			dailyScansView.setVisibility(View.VISIBLE);
			allScansMargin.setVisibility(View.VISIBLE);
			allScansView.setVisibility(View.VISIBLE);						
		}
		else
		{
			dailyScansMargin.setVisibility(View.GONE);
			dailyScansView.setVisibility(View.GONE);
			allScansMargin.setVisibility(View.GONE);
			allScansView.setVisibility(View.GONE);	
			
		}
		
		
	}




	/**
	 * Writes the prefix followed by the date as two-digit month, two-digit day and four-digit
	 * year; a null date clears and hides the field, and a null view is ignored.
	 */
	private void setDateToTextView(String perfix, Date date, TextView textview)
	{
		if (textview != null)
		{
			if (date != null)
			{
				textview.setVisibility(View.VISIBLE);
				DateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy");
				String dateStr = dateFormatter.format(date);
				textview.setText(perfix + dateStr);
			}
			else
			{
				textview.setText("");
				textview.setVisibility(View.GONE);
			}
		}		
	}

	
	/**
	 * Requires a live view. With a drawable it shows the image, the product code under it, and the
	 * overlay text from app settings only when that text is non-empty; without one it hides image
	 * and code and shows the err_find_product message.
	 */
	private void updateBarCode()
	{
		TextView barcodeTextView = (TextView) getView().findViewById(
				R.id.barcode_text);
				
		if (mLoadedDrawable != null)
		{
			Log.d("RTP", "bindLoadedData ProductBarViewController mLoadedDrawable is not null");						
						
			ProductBarcodeOverlayText productBarcodeOverlayText = PelmeNoCache.sharedCache()
					.getAppSettings().getContent().getProductBarcodeOverlayText();

			if (productBarcodeOverlayText != null
					&& productBarcodeOverlayText.getText() != null
					&& productBarcodeOverlayText.getText().length() > 0)
			{

				TextView product_overlay_text = (TextView) getView()
						.findViewById(R.id.product_overlay_text);
				product_overlay_text.setVisibility(View.VISIBLE);
				product_overlay_text
						.setText(productBarcodeOverlayText.getText());

			}
			else
			{
				TextView product_overlay_text = (TextView) getView()
						.findViewById(R.id.product_overlay_text);
				product_overlay_text.setVisibility(View.GONE);
			}

			barcode.setImageDrawable(mLoadedDrawable);
			barcode.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.image_not_loaded_text).setVisibility(
			
					View.GONE);

			barcodeTextView.setText(entry.getProductCode());
			barcodeTextView.setVisibility(View.VISIBLE);
		}
		else
		{
			barcode.setVisibility(View.GONE);
			barcodeTextView.setVisibility(View.GONE);
			getView().findViewById(R.id.image_not_loaded_text).setVisibility(
					View.VISIBLE);

			((TextView) getView().findViewById(R.id.image_not_loaded_text))
					.setText(getActivity().getString(
							R.string.err_find_product));
		}
		
		
	}
	
	/**
	 * Does nothing when there is no current user. The cache key uses the entry's product code,
	 * which is also the pass code given to DownloadImageTask, so both sides use the same key.
	 */
	private void loadImage()
	{	
	
		User user = PelmeNoCache.sharedCache().getCurrentUser();
		
		if (user != null)
		{
			// See if there's a cached image
			Bitmap cachedImage = FeedCache.sharedCache().getCachedImage("BAR"+entry.getProductCode());

			if (cachedImage != null)
			{
				// Use the cached image
				mLoadedDrawable = new BitmapDrawable(getResources(), cachedImage);
				updateBarCode();

				TextView barcodeTextView = (TextView) getView().findViewById(R.id.barcode_text);
				
				barcodeTextView.setText(entry.getProductCode());				
				
			}
			else
			{
				// Start a task to download the image
				imageTask = new DownloadImageTask(entry.getProductCode());
				// The current user is read again from the shared cache and passed as the task
				// argument; this task uses the default executor.
				imageTask.execute(PelmeNoCache.sharedCache()
								.getCurrentUser());
				
			}
		}
		
		
	}

	/**
	 * Cancels all three tasks so none of their onPostExecute callbacks run after the fragment is
	 * destroyed; a cancelled LoadAccessHistoryTask goes through onCancelled, which hides the
	 * progress bar.
	 */
	@Override
	public void onDestroy()
	{

		if (loadSummaryTask != null)
		{
			loadSummaryTask.cancel(true);
			loadSummaryTask = null;
		}
		if (loadAccessHistoryTask != null)
		{
			loadAccessHistoryTask.cancel(true);
			loadAccessHistoryTask = null;
		}
		
		if (imageTask != null)
		{
			imageTask.cancel(true);
			imageTask = null;
		}
		
		super.onDestroy();
	}

	/**
	 * Cancels any running load first, so only one LoadAccessHistoryTask delivers results. Up to
	 * HONEYCOMB_MR1 the task is started with execute(); newer versions use the thread pool
	 * executor, so it runs in parallel with other AsyncTasks such as the barcode download instead
	 * of queuing behind them.
	 */
	private void loadUsage()
	{
		Log.d(TAG,
				"Load usage...get product by code: "
						+ product.getAccessCode());

		
		if (loadAccessHistoryTask != null)
		{
			loadAccessHistoryTask.cancel(true);
			loadAccessHistoryTask = null;
		}
		
		loadAccessHistoryTask = new ProductShowDetailsFragment.LoadAccessHistoryTask();
		if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			loadAccessHistoryTask.execute();
		}
		else
		{
			loadAccessHistoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}
	
	@Override
	public void onRefreshStarted(View view)
	{
		// Shows the progress bar right away on the main thread, before the background task is
		// scheduled.
		progressHandler.sendEmptyMessage(HANDLER_PROGRESS_SHOW);

		loadUsage();
	}

	
	/**
	 * Hides progress, then rebuilds the summary rows from scratch; removeAllViews keeps repeated
	 * loads from stacking duplicate rows. Null or empty strings are skipped, and a null list
	 * leaves the section empty.
	 */
	private void onRefreshCompleted(List<String> summaryList)
	{
		progressHandler.sendEmptyMessage(HANDLER_PROGRESS_HIDE);
		if (getView() != null)
		{
			LinearLayout summaryLayout = (LinearLayout) getView().findViewById(
					R.id.productSummaryLayout);

			summaryLayout.removeAllViews();

			if (summaryList != null)
			{
				for (String item : summaryList)
				{
					LinearLayout v = getSummaryItemView(item);

					if (v != null)
					{
						summaryLayout.addView(v);
					}

				}
			}

		}

		onRefeshStoped();

	}
	
	/**
	 * Returns null for a null or empty item, which the caller skips; the row is inflated with no
	 * parent, and addView supplies its layout parameters.
	 */
	private LinearLayout getSummaryItemView(String item)
	{
		LinearLayout v = null;
		if (item != null && !item.equals(""))
		{
			LayoutInflater vi = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = (LinearLayout) vi.inflate(R.layout.cell_product_summary, null);
			TextView titleView = (TextView) v.findViewById(R.id.titleField);
			titleView.setText(item);
		}

		return v;
	}
	
	@Override
	public void retrieveAccessSummaryHistory(Envelope result)
	{
	}

	public void onDestory()
	{
		if (loadSummaryTask != null)
		{
			loadSummaryTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Opens ScansHistoryFragment with a title, the product's access code and the type
	 * "dailyScansHistory"; it navigates only when the host activity is a HomeFragmentActivity and
	 * otherwise does nothing.
	 */
	private void dailyScansAction()
	{
		Log.d(LOGTAG, "ProductShowDetailsFragment2 dailyScansAction");
		
		Bundle bundle = new Bundle();
		bundle.putString("title", "Daily Scan History");
		bundle.putString("accessCode", product.getAccessCode());
		bundle.putString("typeOfScansHistory", "dailyScansHistory");
		
		
		ScansHistoryFragment scansHistoryFragment = new ScansHistoryFragment();
		scansHistoryFragment.setArguments(bundle);
		
		Activity activity = getActivity();
		if (activity != null && activity instanceof HomeFragmentActivity)
		{
			((HomeFragmentActivity) activity).navigateTo(scansHistoryFragment, "DailyScansFragment");
		}
		
	}
	
	/**
	 * Same as dailyScansAction, but with the type "allScansHistory" and a different fragment tag.
	 */
	private void allScansAction()
	{
		Log.d(LOGTAG, "ProductShowDetailsFragment2 allScansAction");
		
		Bundle bundle = new Bundle();
		bundle.putString("title", "Scan History");
		bundle.putString("accessCode", product.getAccessCode());
		bundle.putString("typeOfScansHistory", "allScansHistory");
		
		
		ScansHistoryFragment scansHistoryFragment = new ScansHistoryFragment();
		scansHistoryFragment.setArguments(bundle);
		
		Activity activity = getActivity();
		if (activity != null && activity instanceof HomeFragmentActivity)
		{
			((HomeFragmentActivity) activity).navigateTo(scansHistoryFragment, "AllScansFragment");
		}		
		
	}

	/**
	 * Handler bound to the looper of the thread that creates the fragment. LoadAccessHistoryTask
	 * can post show and hide messages from its background thread, while the progress view is
	 * touched only here in handleMessage.
	 */
	private Handler progressHandler = new Handler()
	{
	    @Override
	    public void handleMessage(Message message)
	    {
	    	if (mProgress != null)
	    	{	    	
				switch (message.what)
				{
	
				case HANDLER_PROGRESS_SHOW:
					mProgress.setVisibility(View.VISIBLE);
					break;
				case HANDLER_PROGRESS_HIDE:
					mProgress.setVisibility(View.GONE);
					break;
	
				default:
					break;
				}
	    	}
	    }
	};

	
	/**
	 * Keeps its results in fields so onPostExecute can read dailyHistory as well as the returned
	 * list. Any exception from either request returns null: the summary section empties, and the
	 * buttons follow whatever dailyHistory held before the failure. For example, daily history
	 * returns two entries and then the summary request throws, so the buttons show above an empty
	 * summary.
	 */
	private class LoadAccessHistoryTask extends
			AsyncTask<Void, Void, List<String>>
	{
		ScanHistory individualHistory = null;
		ScanDailyHistory dailyHistory = null;
		ScanSummaries summaryHistory = null;
		
		@Override
		protected List<String> doInBackground(Void... params)
		{	
			progressHandler.sendEmptyMessage(HANDLER_PROGRESS_SHOW);		
			
			
			PelmeNoWebService pelmeNoWebService = ProductService.getInstance().getPelmeNoWebService();
										
			String acccessCode = product.getAccessCode();
				
			Log.d(TAG, "RTPMOB-752, check the accesscode in request: " + acccessCode);
			
			List<String> summaryList = null;
					
			try
			{
				// Daily history is requested first, so if it throws, the summary request is never
				// made.
				dailyHistory = pelmeNoWebService.retrieveDailyAccessScanHistory(acccessCode);
				
				summaryHistory = pelmeNoWebService.retrieveAccessSummaryHistory(acccessCode);
				
				
			}
			catch (Exception e)
			{
				return summaryList;
			}
			
			summaryList = convertSummaryHistory(summaryHistory);

			return summaryList;	
		
		}

		@Override
		protected void onPostExecute(List<String> summaryList)
		{						
			progressHandler.sendEmptyMessage(HANDLER_PROGRESS_HIDE);
			
			// Without a view the results are dropped and usageSummaryList is left unchanged; a
			// null or empty kept list makes the next resume load again.
			if(getView() != null)
			{
				View allScansMargin = getView().findViewById(R.id.allScansMargin);			
				
				View dailyScansMargin = getView().findViewById(R.id.dailyScansMargin);	
				
				if (dailyHistory != null && dailyHistory.size() > 0)
				{
					isShowButtons = true;
					dailyScansMargin.setVisibility(View.VISIBLE);
					dailyScansView.setVisibility(View.VISIBLE);
					allScansMargin.setVisibility(View.VISIBLE);
					allScansView.setVisibility(View.VISIBLE);
					
				}
				else
				{
					isShowButtons = false;
					dailyScansMargin.setVisibility(View.GONE);
					dailyScansView.setVisibility(View.GONE);
					allScansMargin.setVisibility(View.GONE);
					allScansView.setVisibility(View.GONE);		
					
				}
									
				// Kept so onResume can redraw without a request; a null list from a failed load
				// makes the next resume fetch again.
				usageSummaryList = summaryList;			
							
				onRefreshCompleted(summaryList);
				
				// Cleared so the next loadUsage finds no finished task to cancel.
				loadAccessHistoryTask = null;				
			}						
			
		}

		@Override
		protected void onCancelled()
		{
			progressHandler.sendEmptyMessage(HANDLER_PROGRESS_HIDE);
			
			// Clears the field only if it still refers to this task, since loadUsage may already
			// have stored a newer one.
			if (loadAccessHistoryTask == this) loadAccessHistoryTask = null;		
		}		
			
			/**
			 * Turns each summary entry into up to six "name: value" lines. The scans line is
			 * skipped when its name contains "scans" in any case or the count is negative. Days
			 * show when zero or more; max and remaining days show unless equal to the string "0";
			 * dates show only when non-null. For example, an entry named "Visits" with 4 scans, 2
			 * days, max days "0", remaining days "5" and no dates gives three lines: the visits,
			 * the days and the remaining days.
			 */
			ArrayList<String> convertSummaryHistory(ScanSummaries  responseUsageList){
				
				ArrayList<String> responseUsageListArray = new ArrayList<String>();
				
				
				DateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy");

				for (ScanSummary entry : responseUsageList)
				{
					if (!entry.getScansName().toLowerCase().contains("scans"))
						if (entry.getScans() >= 0)
							responseUsageListArray.add(entry.getScansName() + ": " + entry.getScans());

					if (entry.getDays() >= 0)
						responseUsageListArray.add(entry.getDaysName() + ": " + entry.getDays());

					if (!("0".equals(entry.getMaxDays())))
						responseUsageListArray.add(entry.getMaxDaysName() + ": " + entry.getMaxDays());

					if (!("0".equals(entry.getRemainingDays())))
						responseUsageListArray.add(entry.getRemainingDaysName() + ": " + entry.getRemainingDays());

					if (entry.getFirstUseDate() != null)
						responseUsageListArray.add(entry.getFirstUseDateName() + ": "
								+ (entry.getFirstUseDate() == null ? "" : dateFormatter.format(entry.getFirstUseDate())));
					if (entry.getLastUseDate() != null)
						responseUsageListArray.add(entry.getLastUseDateName() + ": "
								+ (entry.getLastUseDate() == null ? "" : dateFormatter.format(entry.getLastUseDate())));
				}

				// show a placeholder when there is no usage to list
				if (responseUsageListArray.size() == 0)
				{
					
					
						// When no entry produced a line, the no_scans placeholder is added, so the
						// section is not blank after a successful load.
						responseUsageListArray.add(getString(R.string.no_scans));
					
					
				}
									
				return responseUsageListArray;
			}
	}
}
