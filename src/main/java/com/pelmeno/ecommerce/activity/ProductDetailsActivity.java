/*
 * Shows one product passed in the launching intent. A background task adds the product to the cart
 * through the web service to get tax, total, the required authorizations and any card on file.
 * Both payment buttons stay disabled until that task finishes. Choosing a payment method may first
 * require the release-of-liability dialog. After that, the card or card-on-file payment activity
 * is launched for a result, and the result FINISH_CHECKOUT also closes this screen. The task
 * writes mShoppingCart, mAuthData, mCardOnFile and mShowROL, and the payment starters read them.
 */
package com.pelmeno.ecommerce.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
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
import com.pelmeno.ecommerce.activity.payment.ProductCardFilePaymentActivity;
import com.pelmeno.ecommerce.activity.payment.ProductCreditCardPaymentActivity;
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
import com.dalnetix.pelmeno.android.PelmeNo;
import com.dalnetix.pelmeno.user.User;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ProductDetailsActivity extends TitlebarActivity {
	
	TextView mProductNameView;
	TextView mProductPriceView;
	TextView mProductPriceTaxView;
	TextView mProductPriceTotalView;
	TextView mProductDateView;
	TextView mProductDescriptionView;
	Button mCardFileButton;
	Button mCreditCardButton;
	Product mProduct;
	ProgressBar mProductPriceProgress;
	String mCategoryDescription;

	public static final String EXTRA_PRODUCT = "product";
	/**
	 * Request codes passed to startActivityForResult; onActivityResult looks only at the result
	 * code, not at which request returned.
	 */
	public static final int PAY_WITH_CC_REQUEST = 0;
	public static final int PAY_WITH_CARD_ON_FILE_REQUEST = 1;
	/**
	 * Tells showReleaseOfLiabilityDialog which payment activity to open once validation passes.
	 */
	private static final int NEXT_CC=1;
	private static final int NEXT_CARD_ON_FILE=2;
	public static final String EXTRA_PRODUCT_CATEGORY_DESCRIPTION="productCategoryDescription";
	private static final String TAG = "ProductDetailsActivity";
	public static final String EXTRA_SHOW_ROL="showROL";
	/**
	 * Payment activities return this to close this screen as well; 1 differs from RESULT_OK (-1)
	 * and RESULT_CANCELED (0).
	 */
	public static final int FINISH_CHECKOUT=1;
	/**
	 * Starts true; the intent extra can turn it off, and the task turns it off when the cart needs
	 * no authorizations.
	 */
	boolean mShowROL = true;
	ShoppingCart mShoppingCart;
	List<AuthorizationData> mAuthData;
	/**
	 * Starts as an empty profile; the task replaces it when it finds a CreditCardProfile, and it
	 * is sent as EXTRA_CREDIT_CARD.
	 */
	private CreditCardProfile mCardOnFile = new CreditCardProfile();
	
	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB) @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ecomm_product_details);

		mProductDescriptionView = (TextView) findViewById(R.id.product_active_text);
		mProductNameView = (TextView) findViewById(R.id.product_name);
		mProductPriceView = (TextView) findViewById(R.id.product_price);
		mProductPriceTaxView = (TextView) findViewById(R.id.product_price_tax);
		mProductPriceTotalView = (TextView) findViewById(R.id.product_price_total);
		mProductPriceProgress = (ProgressBar) findViewById(R.id.product_price_progress);
		mProductDateView = (TextView) findViewById(R.id.product_date);
		mCardFileButton = (Button) findViewById(R.id.cardfile);
		mCreditCardButton = (Button) findViewById(R.id.creditcard);

		Intent intent = getIntent();

		if (intent != null) {
			// mProduct is dereferenced unconditionally below, so the launching intent must carry a
			// Product under EXTRA_PRODUCT.
			mProduct = (Product) intent.getSerializableExtra(EXTRA_PRODUCT);
			mShowROL=intent.getBooleanExtra(EXTRA_SHOW_ROL, true);
			mCategoryDescription=intent.getStringExtra(EXTRA_PRODUCT_CATEGORY_DESCRIPTION);
		}
		setPrimaryTitle(mCategoryDescription);
		String title = DayPickerHelper.formatDate(ProductData.getProductsDate());
		setSecondaryTitle(getString(R.string.ec_for) + ' ' +title.toLowerCase());
		mProductDescriptionView.setText(mProduct.getShortDescription());
		mProductNameView.setText(mProduct.getDescription());
		mProductPriceView.setText(mProduct.getFormattedPrice());
		
		// Tax, total and spinner stay hidden until the add-product task reports back.
		mProductPriceTaxView.setVisibility(View.GONE);
		mProductPriceTotalView.setVisibility(View.GONE);
		mProductPriceProgress.setVisibility(View.GONE);
		
		mProductDateView.setText(DayPickerHelper.formatDate(ProductData.getProductsDate()));
		// Hides the tax section when the setting asks for it; onPostExecute makes it visible again
		// when the tax comes back positive.
		if (PelmeNo.getInstance().getGeneralSettings().isHideTaxWhenZero()) {
			findViewById(R.id.tax_total_lines).setVisibility(View.GONE);
		}
		
		showAddProductProgress(true);
		mAddProductTask = new AddProductTask();
		// Up to API 12 a plain execute is used; later versions run on the thread pool so the task
		// does not queue behind other AsyncTasks on the default serial executor.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
			mAddProductTask.execute();
		} else {
			mAddProductTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) may interrupt the background call, and it routes completion to onCancelled
		// instead of onPostExecute, so a destroyed activity's views are not updated.
		if (mAddProductTask != null) {
			mAddProductTask.cancel(true);
		}
	}
	
	public void showError(String title, String message) {
		ErrorDialogFragment newFragment = ErrorDialogFragment.newInstance(title,
				message);
		newFragment.show(getSupportFragmentManager(), "dialog");
	}

	public void showTermsAndConditionsError() {
		String title = getString(R.string.ec_terms_title);
		String message = getString(R.string.ec_accept_terms);
		showError(title, message);
	}

	/**
	 * The cart is attached only when mAuthData is non-null, which needs a successful task result
	 * whose cart carries an authorization list.
	 */
	private void startPayWithCreditCard() {
		Intent intent = new Intent(this, ProductCreditCardPaymentActivity.class);
		intent.putExtra(EXTRA_PRODUCT, mProduct);
		if (mAuthData != null) {
			intent.putExtra("shopping_cart", mShoppingCart);
		}
		startActivityForResult(intent, PAY_WITH_CC_REQUEST);
	}

	/**
	 * Goes through the release-of-liability dialog while mShowROL is true, otherwise straight to
	 * card payment.
	 */
	public void onPayCreditCard(View v) {
		if(mShowROL){
			showReleaseOfLiabilityDialog(NEXT_CC);
		}else{
			startPayWithCreditCard();
		}
	}

	private void startPayWithCardOnFile() {
		Intent intent = new Intent(this,
				ProductCardFilePaymentActivity.class);
		intent.putExtra(EXTRA_PRODUCT, mProduct);
		intent.putExtra("EXTRA_CREDIT_CARD", mCardOnFile);

		if (mAuthData != null) {
			intent.putExtra("shopping_cart", mShoppingCart);
		}
		startActivityForResult(intent, PAY_WITH_CARD_ON_FILE_REQUEST);
	}

	public void onPayFileCard(View v) {
		if(mShowROL){
			showReleaseOfLiabilityDialog(NEXT_CARD_ON_FILE);
		}else{
			startPayWithCardOnFile();
		}
	}
	
	/**
	 * Builds the release text by joining every authorization entry's formatted text in order, then
	 * validates the typed names and agreement before starting the chosen payment.
	 */
	public void showReleaseOfLiabilityDialog(int next){
		// getCurrentUser must return a user here; it is dereferenced immediately.
		final User user = PelmeNo.getInstance().getCurrentUser();
		final String matchFirstName = user.getFirstName();
		final String matchLastName = user.getLastName();
		final String matchAgree = getString(R.string.release_of_liability_agree);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.ecomm_release_of_liability, (ViewGroup) findViewById(R.id.layout_root));
		StringBuilder rolTxtBuilder=new StringBuilder();
		if(mShoppingCart!=null && mShoppingCart.getRequiredAuthorizations()!=null 
				&& mShoppingCart.getRequiredAuthorizations().getAuthData()!=null
				&& mShoppingCart.getRequiredAuthorizations().getAuthData().size()>0){
			List<AuthorizationData> authDataList = mShoppingCart.getRequiredAuthorizations().getAuthData();
			for (AuthorizationData data : authDataList) {
				 rolTxtBuilder.append(data.getFormattedText());				
			}			
		}
		String rolTxt=rolTxtBuilder.toString();
		Log.d(TAG,"ROL Text:"+rolTxt);
		TextView rol = (TextView) layout.findViewById(R.id.text);
		// fromHtml then toString strips markup, leaving plain text; an empty or absent
		// authorization list gives an empty body.
		rolTxt=Html.fromHtml(rolTxt).toString();
		rol.setText(rolTxt);
		TextView dateText = (TextView) layout.findViewById(R.id.date_text);
		DateFormat.getDateFormat(this);
		// Shows today's date in the device locale's long format.
		java.text.DateFormat df = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG);
		dateText.setText(df.format(new Date()));
		final EditText agreeFld = (EditText) layout.findViewById(R.id.release_of_liability_agree_fld);
		final EditText firstNameFld = (EditText) layout.findViewById(R.id.release_of_liability_first_name_fld);
		final EditText lastNameFld = (EditText) layout.findViewById(R.id.release_of_liability_last_name_fld);
		// Authenticated users see their stored names as hints and must type them exactly.
		if(user.isAuthenticatedUser()){
			firstNameFld.setHint(matchFirstName);
			lastNameFld.setHint(matchLastName);
		}
		builder.setView(layout);
		builder.setTitle(R.string.release_of_liability_title);
		builder.setCancelable(true);
		// Left empty on purpose: the real handler is set on the button after show(), because a
		// builder listener would dismiss the dialog even when validation fails.
		builder.setPositiveButton(R.string.release_of_liability_continue, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {				
			}
		});
		
		 // Create the AlertDialog object
		final AlertDialog alertDialog = builder.create();
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel( DialogInterface dialog ) {
                dialog.dismiss();
            }
        });
		alertDialog.show();		
		// getButton returns the button only after show() has created it, so this must stay after
		// show().
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// Checks run in order and stop at the first failure, which focuses that field and
		    	// shows a toast while the dialog stays open; authenticated names must match
		    	// exactly, including case and spaces.
		    	if(user.isAuthenticatedUser() && !firstNameFld.getText().toString().equals(matchFirstName)){
		    		firstNameFld.requestFocus();
		            Context context = getApplicationContext();
		            CharSequence text = context.getText(R.string.err_release_of_liability_name);
		            int duration = Toast.LENGTH_LONG;

		            Toast toast = Toast.makeText(context, text, duration);
		            toast.setGravity(Gravity.TOP, 0, 0);
		            toast.show();
		        } else if (user.isAuthenticatedUser() && !lastNameFld.getText().toString().equals(matchLastName)){
		            lastNameFld.requestFocus();
		            Context context = getApplicationContext();
		            CharSequence text = context.getText(R.string.err_release_of_liability_name);
		            int duration = Toast.LENGTH_LONG;

		            Toast toast = Toast.makeText(context, text, duration);
		            toast.setGravity(Gravity.TOP, 0, 0);
		            toast.show();
		        }else if(user.isGuest() && firstNameFld.getText().toString().trim().length() == 0 ){
		            firstNameFld.requestFocus();
		            Context context = getApplicationContext();
		            CharSequence text = context.getText(R.string.err_release_of_liability_name_missing);
		            int duration = Toast.LENGTH_LONG;

		            Toast toast = Toast.makeText(context, text, duration);
		            toast.setGravity(Gravity.TOP, 0, 0);
		            toast.show();
		        }else if(user.isGuest() && lastNameFld.getText().toString().trim().length() == 0 ){
		            lastNameFld.requestFocus();
		            Context context = getApplicationContext();
		            CharSequence text = context.getText(R.string.err_release_of_liability_name_missing);
		            int duration = Toast.LENGTH_LONG;

		            Toast toast = Toast.makeText(context, text, duration);
		            toast.setGravity(Gravity.TOP, 0, 0);
		            toast.show();
		        }else if (!agreeFld.getText().toString().equals(matchAgree)){
		            agreeFld.requestFocus();
		            Context context = getApplicationContext();
		            CharSequence text = context.getText(R.string.err_release_of_liability_agree);
		            int duration = Toast.LENGTH_LONG;

		            Toast toast = Toast.makeText(context, text, duration);
		            toast.setGravity(Gravity.TOP, 0, 0);
		            toast.show();
		        }else{
		        	// Guest names are stored on the user as typed, untrimmed, and the middle
		        	// initial is cleared.
		        	if(user.isGuest()){
		        		user.setFirstName(firstNameFld.getText().toString());
		        		user.setLastName(lastNameFld.getText().toString());
		        		user.setMIName("");
		        	}
		            alertDialog.dismiss();
		            // Any other value of next just closes the dialog without starting a payment.
		            if(next==NEXT_CARD_ON_FILE){
		    			startPayWithCardOnFile();
		    		}else if(next==NEXT_CC){
		    			startPayWithCreditCard();
		    		}
		            
		        }
		    }
		});
	}
	
	/**
	 * Splits on runs of whitespace into at most 3 parts; "Ann Marie Lee Smith" gives ["Ann",
	 * "Marie", "Lee Smith"], and leading whitespace gives an empty first element.
	 */
	private static String [] parseName(String fullName){
		return fullName.split( "[\\s]+", 3);
	}

	public void onTermsAndConditions(View v) {
		startActivity(new Intent(this, TermsAndConditionsActivity.class));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("ProductDetailsActivity", "onActivityResult:" + requestCode + "," + resultCode);
		// Any other result, including RESULT_CANCELED, keeps this screen open so the user can
		// choose again.
		if(resultCode==FINISH_CHECKOUT){
				finish();
		}
	}
	
	/**
	 * true shows the spinner, hides tax and total, and disables both payment buttons; false
	 * reverses all of it.
	 */
	public void showAddProductProgress(boolean b) {
		if (b) {
			mProductPriceTaxView.setVisibility(View.GONE);
			mProductPriceTotalView.setVisibility(View.GONE);
			mProductPriceProgress.setVisibility(View.VISIBLE);
			mCardFileButton.setEnabled(false);
			mCreditCardButton.setEnabled(false);
		} else {
			mProductPriceTaxView.setVisibility(View.VISIBLE);
			mProductPriceTotalView.setVisibility(View.VISIBLE);
			mProductPriceProgress.setVisibility(View.GONE);
			mCardFileButton.setEnabled(true);
			mCreditCardButton.setEnabled(true);
		}
	}
	
	private class AddProductTask extends AsyncTask<Void, Void, AddProductResult> {
		/**
		 * Kept so onPostExecute can log why the result is null.
		 */
		private Throwable mException;
		private boolean mHasCardFile=false;
		@Override
		protected void onPreExecute() {
			ProductDetailsActivity.this.showAddProductProgress(true);
		}
		@Override
		protected AddProductResult doInBackground(Void... params) {
			AddProductResult result = null;
			try {
				// Adds a quantity of 1 dated now.
				PurchasedProduct purchasedProduct = new PurchasedProduct(new Date(), 1, mProduct);
				AddProductParameters addProductParameters = new AddProductParameters(true, purchasedProduct, null);				
				PelmeNoWebService pelmenoService = ProductService.getInstance().getPelmeNoWebService();
				// Card profiles are fetched before the product is added; if this throws,
				// addProduct is never called and the result stays null.
				UserProfiles userProfiles = pelmenoService.retrieveCreditCardProfile().getProfiles();
				if(userProfiles!=null){				
					Iterator<UserProfile> iterator = userProfiles.iterator();
					while(iterator.hasNext()){
						UserProfile profile = iterator.next();
						// The first CreditCardProfile found wins; the others are ignored.
						if(profile instanceof CreditCardProfile){				
							mCardOnFile = (CreditCardProfile) profile;
							mHasCardFile=true;
							break;
						}
					}
				}			
				result = pelmenoService.addProduct(addProductParameters);
			} catch (Exception ex) {
				mException = ex;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(AddProductResult result) {
			ProductDetailsActivity.this.showAddProductProgress(false);
			// null means either an exception or a service call that returned null; both take the
			// error path.
			if(result!=null){
				mShoppingCart=result.getShoppingCart();						
				mAuthData = mShoppingCart.getRequiredAuthorizations().getAuthData();
				// An absent or empty authorization list means no release is needed, so the payment
				// buttons go straight to payment.
				if(mShowROL && (mAuthData == null || mAuthData.size() == 0)){
					mShowROL = false;
				}
				BigDecimal tax = mShoppingCart.getTaxAmount();
				BigDecimal total = mShoppingCart.getOweAmount();
				// show tax/total section when tax is positive
				if (tax.compareTo(BigDecimal.ZERO) == 1) {
					findViewById(R.id.tax_total_lines).setVisibility(View.VISIBLE);
				}
				// The product is updated in place, so the payment activities receive the tax and
				// total through EXTRA_PRODUCT.
				mProduct.setProductTax(tax);
				mProduct.setProductTotal(total);
				
				mProductPriceTaxView.setText(mProduct.getFormattedTax());
				mProductPriceTotalView.setText(mProduct.getFormattedTotal());
				showAddProductProgress(false);
				// The card-on-file button appears only when a card profile was found.
				if (mHasCardFile) {
					mCardFileButton.setVisibility(View.VISIBLE);					
				} else {
					mCardFileButton.setVisibility(View.GONE);
				}
			}else{				
				String message = ProductDetailsActivity.this.getString(R.string.err_purchase_failed_msg);					
				if(mException!=null){
					Log.w(TAG, mException.getMessage() + "");
				}
				ProductDetailsActivity.this.showError(ProductDetailsActivity.this.getString(R.string.err_purchase_failed), message);	
				// Buttons are re-enabled with mShoppingCart still null, so a later payment starts
				// without a cart extra.
				mProductPriceTaxView.setText("");
				mProductPriceTotalView.setText("");
				showAddProductProgress(false);
			}
						
		}
		
		@Override
		protected void onCancelled() {
			ProductDetailsActivity.this.showAddProductProgress(true);
		}
	}
	/**
	 * Assigned in onCreate and cancelled in onDestroy.
	 */
	AddProductTask mAddProductTask=null;	
}
