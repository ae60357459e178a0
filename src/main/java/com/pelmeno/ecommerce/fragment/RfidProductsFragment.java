/*
 * Shows the RFID product list and turns a tap on a product into an add-to-cart call. It then opens
 * the purchase summary with the resulting cart. The list is filled from RfidProductData each time
 * the base class reports changed data. A tap starts an AddProductTask, which runs two web service
 * calls off the UI thread: it finds a stored credit card profile, then adds the product. Its
 * result is stored in the shared fields mShoppingCart, mAuthData, mShowROL and mCardOnFile and
 * passed on to ProductsDetailsFragment. At most one task is tracked at a time, and it is cancelled
 * on a new tap or when the fragment is destroyed.
 */
package com.pelmeno.ecommerce.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.ProductsDetailsFragment;
import com.pelmeno.ecommerce.adapter.ProductAdapter;
import com.pelmeno.ecommerce.application.ProductService;
import com.pelmeno.ecommerce.application.RfidProductData;
import com.pelmeno.ecommerce.ksoap.request.AddProductParameters;
import com.pelmeno.ecommerce.ksoap.request.PurchasedProduct;
import com.pelmeno.ecommerce.ksoap.response.AddProductResult;
import com.pelmeno.ecommerce.ksoap.response.AuthorizationData;
import com.pelmeno.ecommerce.ksoap.response.CreditCardProfile;
import com.pelmeno.ecommerce.ksoap.response.Product;
import com.pelmeno.ecommerce.ksoap.response.ShoppingCart;
import com.pelmeno.ecommerce.ksoap.response.UserProfile;
import com.pelmeno.ecommerce.ksoap.response.UserProfiles;
import com.pelmeno.ecommerce.service.PelmeNoWebService;
import com.dalnetix.pelmeno.android.PelmeNo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class RfidProductsFragment extends DateBasedFragment {
	private static final String TAG = "RfidProductsFragment";

	private ListView mRfidListView;
	private ProductAdapter mRfidProductAdapater;

	/**
	 * Set from the cart in onPostExecute and then handed straight to enterProductDetails.
	 */
	List<AuthorizationData> mAuthData;
	ShoppingCart mShoppingCart;
	AddProductTask mAddProductTask = null;
	/**
	 * Starts as an empty profile so a card object is always put in the bundle, even when no
	 * CreditCardProfile is found.
	 */
	private CreditCardProfile mCardOnFile = new CreditCardProfile();
	/**
	 * Stays true until a cart arrives, then is true only if the cart carried authorization data.
	 */
	boolean mShowROL = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.ecomm_rfid_products_fragment, container, false);

		// set up the adapter for the product listings
		mRfidProductAdapater = new ProductAdapter(getActivity());
		mRfidProductAdapater.setClickListener(new ProductAdapter.OnProductClickListener() {
			@Override
			public void onProductClicked(Product product) {
				onRfidProductClicked(product);
			}
		});

		mRfidListView = (ListView) view.findViewById(R.id.list);
		mRfidListView.setAdapter(mRfidProductAdapater);
		// The empty view is shown while the adapter holds no products.
		mRfidListView.setEmptyView(view.findViewById(android.R.id.empty));

		return view;
	}

	@Override
	public void onDestroy() {
		// AsyncTask.cancel makes the task call onCancelled instead of onPostExecute, so a finished
		// call cannot navigate or show dialogs after the fragment is gone.
		if (mAddProductTask != null) {
			mAddProductTask.cancel(true);
			mAddProductTask = null;
		}
		super.onDestroy();
	}

	// requerying of data
	protected void refreshRfidProducts() {
		// The adapter is created in onCreateView, so this must not run before the view exists.
		mRfidProductAdapater.setProducts(RfidProductData.getRfidProducts());
	}

	private void onRfidProductClicked(Product product) {
		// Cancelling the earlier task means only the latest tap's result opens the details screen.
		if (mAddProductTask != null) {
			mAddProductTask.cancel(true);
		}
		mAddProductTask = new AddProductTask();
		mAddProductTask.execute(product);
	}

	/**
	 * performs AddProduct asynchronously. moves to product details page when
	 * complete
	 */
	private class AddProductTask extends AsyncTask<Product, Void, AddProductResult> {
		private Product mProduct;
		private Throwable mException;
		/**
		 * Only becomes true when a CreditCardProfile is found among the returned profiles.
		 */
		private boolean mHasCardFile = false;

		@Override
		protected void onPreExecute() {
			// The loading view is closed either in onPostExecute or in onCancelled.
			startLoadingView("Loading product details, please wait...");
		}

		@Override
		protected AddProductResult doInBackground(Product... args) {
			// designed for one item at a time
			mProduct = args[0];
			AddProductResult response = null;
			try {
				// Each tap adds a quantity of 1, stamped with the current time.
				PurchasedProduct purchaser = new PurchasedProduct(new Date(), 1, mProduct);
				AddProductParameters params = new AddProductParameters(true, purchaser, null);

				PelmeNoWebService pelmeNoWS = ProductService.getInstance()
						.getPelmeNoWebService();

				// The card lookup runs before addProduct. An exception in either call leaves
				// response null and is kept in mException.
				UserProfiles profiles = pelmeNoWS.retrieveCreditCardProfile().getProfiles();
				if (profiles != null) {
					// The first CreditCardProfile wins, and other profile types are skipped.
					for (UserProfile profile : profiles) {
						if (profile instanceof CreditCardProfile) {
							mCardOnFile = (CreditCardProfile) profile;
							mHasCardFile = true;
							break;
						}
					}
				}

				response = pelmeNoWS.addProduct(params);
			}
			catch (Exception ex) {
				mException = ex;
			}

			return response;
		}

		@Override
		protected void onPostExecute(AddProductResult result) {
			stopLoadingView();
			// Three outcomes: a null result gives the generic failure message, a result with no
			// cart gives an error with an empty message, and a cart leads to the details screen.
			if (result != null) {
				mShoppingCart = result.getShoppingCart();
				if (mShoppingCart == null) {
					// not successful
					showError(getString(R.string.err_purchase_failed), "");
				}
				else {
					mAuthData = mShoppingCart.getRequiredAuthorizations().getAuthData();
					mShowROL = mAuthData != null;
					BigDecimal taxAmount = mShoppingCart.getTaxAmount();
					BigDecimal total = mShoppingCart.getOweAmount();
					// The cart's tax and owed amount are copied onto the product, so the
					// serialized product carries the totals.
					mProduct.setProductTax(taxAmount);
					mProduct.setProductTotal(total);

					enterProductDetails(mProduct, mShoppingCart, mAuthData, mShowROL, mHasCardFile,
							mCardOnFile);
				}
			}
			else {
				// unsuccessful, get error info
				String message = getString(R.string.err_purchase_failed_msg);
				if (mException != null) {
					// The concatenation turns a null exception message into the text "null" for
					// the log.
					Log.w(TAG, "" + mException.getMessage());
				}
				showError(getString(R.string.err_purchase_failed), message);
			}
		}

		@Override
		protected void onCancelled() {
			// onPostExecute is skipped after a cancel, so the loading view has to be closed here.
			stopLoadingView();
		}
	}

	/**
	 * Packs the product, cart, card profile and flags into the fragment arguments and navigates to
	 * ProductsDetailsFragment under that tag.
	 */
	private void enterProductDetails(Product product, ShoppingCart shoppingCart,
			List<AuthorizationData> mAuthorization, boolean mShowROL2, boolean mHasCardFile2,
			CreditCardProfile mCardOnFile2) {

		ProductsDetailsFragment nextFragment = new ProductsDetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("product", product);

		if (PelmeNo.getInstance().getCurrentUser().isAuthenticatedUser()) {
			bundle.putBoolean("showROL", false);
		}
		bundle.putString("productCategoryDescription",
				getString(R.string.ec_rfid_products_title));
		bundle.putSerializable("shoppingCart", shoppingCart);
		bundle.putSerializable("cardFile", mCardOnFile2);
		bundle.putBoolean("showROL", mShowROL2);
		bundle.putBoolean("hasCardFile", mHasCardFile2);
		bundle.putString("title", "Purchase Summary");
		nextFragment.setArguments(bundle);
		HomeFragmentActivity.getCurrentInstance().navigateTo(nextFragment,
				"ProductsDetailsFragment", false);
	}

	// event handler for when the data / identity of the controlled object
	// changes
	@Override
	protected void onDataChanged() {
		super.onDataChanged();

		// The product list is reloaded each time the base class reports changed data.
		refreshRfidProducts();
	}

	public void showError(String title, String msg) {
		// DialogFragment.show() will take care of adding the fragment
		// in a transaction.
		ErrorDialogFragment newFragment = ErrorDialogFragment.newInstance(title, msg);
		newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
	}
}
