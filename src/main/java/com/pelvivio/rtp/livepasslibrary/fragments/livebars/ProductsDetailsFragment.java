/*
 * Shows a product's name, description, price and date, with tax and total taken from a shopping
 * cart passed in the fragment arguments, and offers two ways to pay: a new credit card, which
 * opens a payment fragment, or a card on file, which starts an activity. onActivityCreated binds
 * the views and reads the arguments. showThePreloadProduct then fills in the amounts and
 * re-enables the pay buttons through showAddProductProgress. Either pay button can go straight to
 * payment or first open a release-of-liability dialog, which checks the typed names and agreement
 * phrase before calling the same start method with those names. The inner AsyncTask can also fetch
 * a card profile and add the product to a cart, updating the same fields and views.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelmeno.ecommerce.activity.TermsAndConditionsActivity;
import com.pelmeno.ecommerce.activity.payment.ProductCardFilePaymentActivity;
import com.pelmeno.ecommerce.application.ProductData;
import com.pelmeno.ecommerce.application.ProductService;
import com.pelmeno.ecommerce.dialog.DayPickerHelper;
import com.pelmeno.ecommerce.fragment.ErrorDialogFragment;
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
import com.dalnetix.pelmeno.android.twitter.TwitterController;
import com.dalnetix.pelmeno.user.User;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ProductsDetailsFragment extends ActionBarFragment  {

	/**
	 * Authorizations from the cart. A non-null value is what makes both start methods forward the
	 * cart to the payment screen.
	 */
	List<AuthorizationData> mAuthData;
	ShoppingCart mShoppingCart;
	/**
	 * Decides whether the pay buttons open the release-of-liability dialog first. It defaults to
	 * true, is overwritten from the arguments, and is cleared by the task when the returned cart
	 * has no authorization data.
	 */
	boolean mShowROL = true;
	/**
	 * Controls whether the card-on-file button is visible once amounts are shown. The task has its
	 * own field of the same name, which hides this one inside it.
	 */
	boolean mHasCardFile = true;
	
	/**
	 * Starts as an empty profile. It is replaced by the argument value whenever arguments exist,
	 * which is null if that key is absent, and by the task with the first credit card profile it
	 * finds.
	 */
	private CreditCardProfile mCardOnFile = new CreditCardProfile();
	
	/**
     * Background task that adds the product to the cart.
     */
	AddProductTask mAddProductTask = null;

	/** The Constant EXTRA_PRODUCT. */
	public static final String EXTRA_PRODUCT = "product";
	
	/** The Constant EXTRA_SHOW_ROL. */
	public static final String EXTRA_SHOW_ROL = "showROL";
	
	/** The Constant EXTRA_HAS_CARD_FILE. */
	public static final String EXTRA_HAS_CARD_FILE = "hasCardFile";
	
	/** The Constant EXTRA_CARD_FILE. */
	public static final String EXTRA_CARD_FILE = "cardFile";
	
	/** The Constant EXTRA_PRODUCT_CATEGORY_DESCRIPTION. */
	public static final String EXTRA_PRODUCT_CATEGORY_DESCRIPTION = "productCategoryDescription";
	
	/** The Constant EXTRA_SHOPPING_CART. */
	public static final String EXTRA_SHOPPING_CART = "shoppingCart";
	
	/** The Constant EXTRA_AUTH_DATA. */
	public static final String EXTRA_AUTH_DATA = "authData";
		
	/** The Constant PAY_WITH_CARD_ON_FILE_REQUEST. */
	public static final int PAY_WITH_CARD_ON_FILE_REQUEST = 1;

	/** The Constant PAY_WITH_CC_REQUEST. */
	public static final int PAY_WITH_CC_REQUEST = 0;

	/** The Constant FINISH_CHECKOUT. */
	public static final int FINISH_CHECKOUT = 1;

	/** The Constant TAG. */
	private static final String TAG = "ProductDetailsActivity";
	
	/** The product. */
	Product mProduct;
	
	String mCategoryDescription;
	
	/** The Constant NEXT_CC. */
	private static final int NEXT_CC = 1;
	
	/** The Constant NEXT_CARD_ON_FILE. */
	private static final int NEXT_CARD_ON_FILE = 2;
	
	/** The view. */
	TextView mProductPriceView;
	
	/**
	 * Tax and total stay hidden while the spinner is up; showAddProductProgress swaps them with
	 * the spinner.
	 */
	TextView mProductPriceTaxView;
	TextView mProductPriceTotalView;
	ProgressBar mProductPriceProgress;
	
	TextView mProductDescription;
	
	/** The view. */
	TextView mProductNameView;
	
	/** The view. */
	TextView mProductDateView;

	
	Button mCardFileButton;
	
	
	Button mCreditCardButton;
	


	/**
	 * Only inflates the layout here; the view lookups wait until onActivityCreated, when getView()
	 * returns this layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.ecomm_product_details, container,
				false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mProductDescription = (TextView) getView().findViewById(R.id.product_active_text);
		mProductNameView = (TextView) getView().findViewById(R.id.product_name);
		mProductPriceView = (TextView) getView().findViewById(
				R.id.product_price);
		mProductPriceTaxView = (TextView) getView().findViewById(
				R.id.product_price_tax);
		mProductPriceTotalView = (TextView) getView().findViewById(
				R.id.product_price_total);
		mProductPriceProgress = (ProgressBar) getView().findViewById(
				R.id.product_price_progress);
		mProductDateView = (TextView) getView().findViewById(
				R.id.product_date);
		
		mCardFileButton = (Button) getView().findViewById(R.id.cardfile);
		// The buttons call the public handlers, so the same paths can also be invoked directly
		// with any view.
		mCardFileButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				onPayFileCard(v);
			}
		});
		
		mCreditCardButton = (Button) getView().findViewById(R.id.creditcard);
		mCreditCardButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				onPayCreditCard(v);
			}
		});	

		getView().findViewById(R.id.terms_and_conditions).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				onTermsAndConditions(v);
			}
		});
		
		// The arguments must supply the product, because mProduct is dereferenced below without a
		// null check.
		Bundle data = getArguments();
		if (data != null) { 
		
			mProduct = (Product) data.getSerializable(EXTRA_PRODUCT);
			mShoppingCart = (ShoppingCart)data.getSerializable(EXTRA_SHOPPING_CART);
			// Authorization data is copied only when the cart and its required authorizations are
			// non-null; otherwise mAuthData stays null and the cart is not forwarded to payment.
			if(mShoppingCart != null) {
				if(mShoppingCart.getRequiredAuthorizations() != null) {
					mAuthData = mShoppingCart.getRequiredAuthorizations().getAuthData();
				}
			}
			// Both flags default to true when their keys are absent.
			mShowROL = data.getBoolean(EXTRA_SHOW_ROL, true);
			mHasCardFile = data.getBoolean(EXTRA_HAS_CARD_FILE, true);
			mCategoryDescription = data.getString(EXTRA_PRODUCT_CATEGORY_DESCRIPTION);
			mCardOnFile = (CreditCardProfile)data.getSerializable(EXTRA_CARD_FILE);
		}
	
		mProductDescription.setText(mProduct.getShortDescription());
		mProductNameView.setText(mProduct.getDescription());
		mProductPriceView.setText(mProduct.getFormattedPrice());
		// Tax, total and spinner start hidden; the progress and preload calls below decide their
		// final state.
		mProductPriceTaxView.setVisibility(TextView.GONE);
		mProductPriceTotalView.setVisibility(TextView.GONE);
		mProductPriceProgress.setVisibility(ProgressBar.GONE);
		mProductDateView.setText(DayPickerHelper.formatDate(ProductData.getProductsDate()));

		// This setting hides the tax and total block, but showThePreloadProduct makes it visible
		// again when the cart's tax is above zero.
		if (PelmeNoCache.sharedCache().getAppSettings().isHideTaxWhenZero()) {
			View taxTotalLiness = getView().findViewById(R.id.tax_total_lines);
			taxTotalLiness.setVisibility(View.GONE);
		}
		// Shows the spinner and disables both pay buttons; showThePreloadProduct turns this off on
		// both of its paths, so the buttons end up enabled.
		showAddProductProgress(true);
		
		showThePreloadProduct();	
		stopLoadingView();
		
	}
		
	/**
	 * Fills tax and total from the cart passed in the arguments without a network call. Without a
	 * cart it only clears the spinner; a cart must have a non-null tax amount.
	 */
	private void showThePreloadProduct() {
		if (mShoppingCart == null) {
			showAddProductProgress(false);
			return;
		}
		BigDecimal tax = mShoppingCart.getTaxAmount();
		BigDecimal total = mShoppingCart.getOweAmount();
		// compareTo returns 1 only for a positive amount and ignores scale, so a tax of 0.50
		// reveals the block while 0.00 leaves it as the setting left it.
		if(tax.compareTo(BigDecimal.ZERO) == 1) {
			View taxTotalLiness = getView().findViewById(R.id.tax_total_lines);
			taxTotalLiness.setVisibility(View.VISIBLE);
		}
		// The amounts are stored on the shared Product so that its formatted getters work, and the
		// same object, carrying these amounts, is later passed to the payment screens.
		mProduct.setProductTax(tax);
		mProduct.setProductTotal(total);
		mProductPriceTaxView.setText(mProduct.getFormattedTax());
		mProductPriceTotalView.setText(mProduct.getFormattedTotal());
		showAddProductProgress(false);
		if(mHasCardFile) {
			mCardFileButton.setVisibility(View.VISIBLE);
		} else {
			mCardFileButton.setVisibility(View.GONE);
		}
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// cancel(true) interrupts the background work, and the framework then calls onCancelled
		// instead of onPostExecute.
		if (mAddProductTask != null){
			mAddProductTask.cancel(true);
		}
	}

	public void showError(String title, String text) {

		// The dialog is shown through the activity's support fragment manager under the tag
		// "dialog".
		ErrorDialogFragment newFragment = ErrorDialogFragment.newInstance(title, text);
		newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
	}

	public void showTermsAndConditionsError() {
		String title = getString(R.string.ec_terms_title);
		String text = getString(R.string.ec_accept_terms);
		
		showError(title, text);
	}
	
	/**
	 * Names are added only when both are non-null, so the direct path (null, null) sends none. The
	 * cart is added only when authorization data is held, and the fragment is opened through the
	 * current HomeFragmentActivity instance.
	 */
	private void startPayWithCreditCard(String first, String last) {
		
		ProductCreditCardPaymentFragment paymentFragment = new ProductCreditCardPaymentFragment();
		Log.d(TAG, "PurchaseFlow send product: " + mProduct);
		Bundle data = new Bundle();
		data.putSerializable(ProductsDetailsFragment.EXTRA_PRODUCT, mProduct);
		if(first != null && last != null) {
			data.putSerializable("ARGUMENT_ROL_FIRST_NAME", first);
			data.putSerializable("ARGUMENT_ROL_LAST_NAME", last);
		}
		if(mAuthData != null) {
			data.putSerializable("shopping_cart", mShoppingCart);
		}
		data.putString("title", "Payment Details");
		paymentFragment.setArguments(data);

		HomeFragmentActivity.getCurrentInstance().navigateTo(paymentFragment,
				"ProductCreditCardPaymentFragment", false);
		
	}
	
	
	
	/**
	 * On pay credit card.
	 *
	 * @param v the v
	 */
	public void onPayCreditCard(View v) {
		
		// With the dialog enabled, NEXT_CC makes the dialog call startPayWithCreditCard with the
		// typed names once validation passes.
		if (mShowROL){
			showReleaseOfLiabilityDialog(NEXT_CC);
		} else{
			startPayWithCreditCard(null, null);
		} 
	}
	
	/**
	 * Launches the card-on-file payment activity for a result, with the product, the card profile
	 * and, when authorization data exists, the cart; onActivityResult only logs what comes back.
	 */
	private void startPayWithCardOnFile(String first, String last) {
		Intent intent = new Intent(getActivity(), ProductCardFilePaymentActivity.class);
		intent.putExtra("product", mProduct);
		intent.putExtra("EXTRA_CREDIT_CARD", mCardOnFile);
		if(mAuthData != null) {
			intent.putExtra("shopping_cart", mShoppingCart);
		}
		startActivityForResult(intent, PAY_WITH_CARD_ON_FILE_REQUEST);
	}

	
	
	/**
	 * On pay card file.
	 *
	 * @param v the v
	 */
	public void onPayFileCard(View v) {
		if (mShowROL) {
			showReleaseOfLiabilityDialog(NEXT_CARD_ON_FILE);
		} else {
			startPayWithCardOnFile(null, null);
		}
	}
	

	
	
	
	/**
	 * Show release of liability dialog.
	 */
	public void showReleaseOfLiabilityDialog(final int nextActivity){
		
		// A missing or guest user is replaced by a freshly loaded guest user and read again, and
		// the code below relies on that read returning a user.
		User user = PelmeNoCache.sharedCache().getCurrentUser();
		
		if((user == null) || user.isGuest() ) { 
			 PelmeNoCache.sharedCache().loadGuestUser();
			 user = PelmeNoCache.sharedCache().getCurrentUser();
		}
		

		final User finalUser = user;
	
		String first = finalUser.getFirstName();
		String last = finalUser.getLastName();
		final String matchFirstName = first;
		final String matchLastName = last;
		// The localized agreement phrase that the user must type exactly to continue.
		final String matchAgree = getString(R.string.release_of_liability_agree);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View layout = inflater.inflate(R.layout.ecomm_release_of_liability,
				                       (ViewGroup) getView().findViewById(R.id.layout_root));
		
		StringBuilder rolTxtBuilder = new StringBuilder();
		
		// Without a cart, the dialog is never built; an alert is shown instead, naming an internet
		// error when offline and a service error otherwise, and payment does not start.
		if(mShoppingCart == null) {
			if (!TwitterController.sharedApp().isConnectingToInternet()) {
				// Internet Connection is not present
				TwitterController.sharedApp().showAlertDialog(getActivity(), "Internet Error",
						"Internet connection is unavailable now, please check your network configuration.");
			} else {
				TwitterController.sharedApp().showAlertDialog(getActivity(), "Service Error", "Service is unavailable now.");
			}
			
		}
		
		
		else {
		// The formatted text of each authorization is appended in list order with no separator;
		// this local list hides the field of the same name.
		if(mShoppingCart.getRequiredAuthorizations() != null &&
		   mShoppingCart.getRequiredAuthorizations().getAuthData() != null &&
		   mShoppingCart.getRequiredAuthorizations().getAuthData().size() > 0) {
			List<AuthorizationData> mAuthData = mShoppingCart.getRequiredAuthorizations().getAuthData();
			    for (AuthorizationData auth : mAuthData) {
			    String text = auth.getFormattedText();
			    rolTxtBuilder.append(text);
			}
		}
		String rolTxt = rolTxtBuilder.toString();
		Log.d(TAG, "ROL Text:" + rolTxt);
		TextView rol = (TextView)layout.findViewById(R.id.text);
        // Html.fromHtml followed by toString strips the markup, leaving plain text.
        rolTxt = Html.fromHtml(rolTxt).toString();
		rol.setText(rolTxt);
		TextView dateText = (TextView)layout.findViewById(R.id.date_text);
		DateFormat.getDateFormat(getActivity());
		java.text.DateFormat df = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG);
		// The current date is formatted in the default locale's long date style.
		dateText.setText(df.format(new Date()));
		
		final EditText agreeFld = (EditText)layout.findViewById(R.id.release_of_liability_agree_fld);
		final EditText firstNameFld = (EditText)layout.findViewById(R.id.release_of_liability_first_name_fld);
		final EditText lastNameFld = (EditText)layout.findViewById(R.id.release_of_liability_last_name_fld);
		
		// Authenticated users see their own names as hints, and must retype them exactly as
		// stored.
		if (finalUser.isAuthenticatedUser()) {
			firstNameFld.setHint(matchFirstName);
			lastNameFld.setHint(matchLastName);
		
		}
		
		
		builder.setView(layout);
		builder.setTitle(R.string.release_of_liability_title);
		builder.setCancelable(true);
		
		// The empty listener only makes the button exist. Its real handler is attached after show,
		// because the default click handler would close the dialog even when validation fails.
		builder.setPositiveButton(R.string.release_of_liability_continue, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int id) {
		    }
		});

		
		
		final AlertDialog alertDialog = builder.create();

		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		
		alertDialog.show(); // must set this so getButton below will work
		
		
		
		Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		b.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    		Context context = getActivity().getApplicationContext();	
		    		CharSequence text;
		    		int duration;
		    		
		    		// Checks run in order, and the first failure focuses its field, shows a toast
		    		// at the top and leaves the dialog open. The order is: an authenticated user's
		    		// first name, then last name, a guest's blank first name, then last name, and
		    		// finally the agreement phrase. The name match is case-sensitive and
		    		// untrimmed, so "ann" fails against a stored "Ann".
		    		if (finalUser.isAuthenticatedUser() && !firstNameFld.getText().toString().equals(matchFirstName)) {
		    			firstNameFld.requestFocus();
		    			text = context.getText(R.string.err_release_of_liability_name);
		    			duration = Toast.LENGTH_LONG;
		    			
		    			Toast toast = Toast.makeText(context, text, duration);
		    			toast.setGravity(Gravity.TOP, 0, 0);
		    			toast.show();
		    		} else if (finalUser.isAuthenticatedUser() && !lastNameFld.getText().toString().equals(matchLastName)) {
		    			lastNameFld.requestFocus();
		    			text = context.getText(R.string.err_release_of_liability_name);
		    			duration = Toast.LENGTH_LONG;
		    			
		    			Toast toast = Toast.makeText(context, text, duration);
		    			toast.setGravity(Gravity.TOP, 0, 0);
		    			toast.show();
		    		} else if (finalUser.isGuest() && firstNameFld.getText().toString().trim().length() == 0) {
		    			firstNameFld.requestFocus();
		    			text = context.getText(R.string.err_release_of_liability_name_missing);
		    			duration = Toast.LENGTH_LONG;
		    			
		    			Toast toast = Toast.makeText(context, text, duration);
		    			toast.setGravity(Gravity.TOP, 0, 0);
		    			toast.show();
		    		} else if (finalUser.isGuest() && lastNameFld.getText().toString().trim().length() == 0) {
		    			lastNameFld.requestFocus();
		    			text = context.getText(R.string.err_release_of_liability_name_missing);
		    			duration = Toast.LENGTH_LONG;
		    			
		    			Toast toast = Toast.makeText(context, text, duration);
		    			toast.setGravity(Gravity.TOP, 0, 0);
		    			toast.show();
		    		} else if (!agreeFld.getText().toString().equals(matchAgree)) {
		    			agreeFld.requestFocus();
		    			text = context.getText(R.string.err_release_of_liability_agree);
		    			duration = Toast.LENGTH_LONG;
		    			
		    			Toast toast = Toast.makeText(context, text, duration);
		    			toast.setGravity(Gravity.TOP, 0, 0);
		    			toast.show();
		    		} else {
		    			alertDialog.dismiss();	
		    			// 2 and 1 equal NEXT_CARD_ON_FILE and NEXT_CC; any other value only
		    			// dismisses the dialog.
		    			if (nextActivity == 2) {
				    		startPayWithCardOnFile(firstNameFld.getText().toString(), lastNameFld.getText().toString());	
						} else if (nextActivity == 1) {
							startPayWithCreditCard(firstNameFld.getText().toString(), lastNameFld.getText().toString());
						}
		    		}
		    }
		});
		}
	}
	
	/**
	 * Splits on runs of whitespace into at most three parts, with the last part keeping the
	 * remainder: "Mary Ann Lee Smith" gives "Mary", "Ann", "Lee Smith". Leading whitespace yields
	 * an empty first element.
	 */
	private static String[] parseName(String fullname) {
		
		return fullname.split("[\\s]+", 3);
	}
	
	/**
	 * On terms and conditions.
	 *
	 * @param v the v
	 */
	
	public void onTermsAndConditions(View v)
	{
		// Opens the terms screen without expecting a result.
		Intent intent = new Intent(getActivity(), TermsAndConditionsActivity.class);
		startActivity(intent);
	}
	

	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult:" + requestCode + "," + resultCode);		
	}

	private class AddProductTask extends AsyncTask<Void, Void, AddProductResult> {
		
		private Throwable mException;
		/**
		 * Starts false and becomes true only when a credit card profile is found, so onPostExecute
		 * hides the card-on-file button otherwise.
		 */
		private boolean mHasCardFile = false;

		@Override
		protected void onPreExecute() {
			showAddProductProgress(true);
		}

		@Override
		protected AddProductResult doInBackground(Void... args) {		
			AddProductResult result = null;			

			try {
				// One unit of the product, dated now.
				PurchasedProduct mPurchasedProduct = new PurchasedProduct(
						new Date(), 1, mProduct);
				AddProductParameters mAddProductParameters = new AddProductParameters(
						true, mPurchasedProduct, null);
				
				PelmeNoWebService webService = ProductService.getInstance()
						.getPelmeNoWebService();
				// The card profiles are fetched before the product is added. The first
				// CreditCardProfile in iteration order becomes mCardOnFile, and it is written from
				// the background thread.
				UserProfiles profiles = webService.retrieveCreditCardProfile().getProfiles();
				
				if(profiles != null) {
					// use the first credit card profile as the card on file
					Iterator<UserProfile> iterator = profiles.iterator();
					while(iterator.hasNext()) {
						UserProfile profile = iterator.next();
						if(profile instanceof CreditCardProfile) {
							mCardOnFile = (CreditCardProfile) profile;
							mHasCardFile = true;
							break;
						}
					}
				}
				// An exception from either web call is stored and result stays null, which
				// onPostExecute treats as a failed purchase.
				result = webService.addProduct(mAddProductParameters);	

			} catch (Exception ex) {
				mException = ex;
			}	

			return result;
		}

		@Override
		protected void onPostExecute(AddProductResult addProductResult) {
			showAddProductProgress(false);

			if (addProductResult != null) {
				mShoppingCart = addProductResult.getShoppingCart();
				// Requires the returned cart to carry a non-null required-authorizations object.
				mAuthData = mShoppingCart.getRequiredAuthorizations().getAuthData();
				// The dialog is switched off when the cart has no authorization data, and nothing
				// here switches it back on.
				if(mShowROL && (mAuthData == null)) {
					mShowROL = false;
				}
				BigDecimal tax = mShoppingCart.getTaxAmount();
				BigDecimal total = mShoppingCart.getOweAmount();
				if(tax.compareTo(BigDecimal.ZERO) == 1) {
					View taxTotalLiness = getView().findViewById(R.id.tax_total_lines);
					taxTotalLiness.setVisibility(View.VISIBLE);
				}
				mProduct.setProductTax(tax);
				mProduct.setProductTotal(total);
				mProductPriceTaxView.setText(mProduct.getFormattedTax());
				mProductPriceTotalView.setText(mProduct.getFormattedTotal());
				showAddProductProgress(false);
				if(mHasCardFile) {
					mCardFileButton.setVisibility(View.VISIBLE);
				} else {
					mCardFileButton.setVisibility(View.GONE);
				}
				
			} else {
				// On failure an error dialog is shown and the amounts are cleared, but the buttons
				// are still re-enabled so payment can be tapped.
				String str = getString(R.string.err_purchase_failed_msg);
				if(mException != null) {
					Log.w(TAG, ""+mException.getMessage());
				}
				showError(getString(R.string.err_purchase_failed), str);
				mProductPriceTaxView.setText("");
				mProductPriceTotalView.setText("");
				showAddProductProgress(false);
			}
		}

		@Override
		protected void onCancelled() {			
			// Cancellation leaves the spinner showing and the pay buttons disabled.
			showAddProductProgress(true);
		}
	}

	/**
	 * true hides tax and total, shows the spinner and disables both pay buttons; false reverses
	 * all of that. Neither value changes the card-on-file button's visibility.
	 */
	public void showAddProductProgress(boolean enable) {
		if (enable){
			mProductPriceTaxView.setVisibility(TextView.GONE);
			mProductPriceTotalView.setVisibility(TextView.GONE);
			mProductPriceProgress.setVisibility(ProgressBar.VISIBLE);
			mCardFileButton.setEnabled(false);
			mCreditCardButton.setEnabled(false);
		} else{
			mProductPriceTaxView.setVisibility(TextView.VISIBLE);
			mProductPriceTotalView.setVisibility(TextView.VISIBLE);
			mProductPriceProgress.setVisibility(ProgressBar.GONE);
			mCardFileButton.setEnabled(true);
			mCreditCardButton.setEnabled(true);
		}
	}
}
