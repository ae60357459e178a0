package com.pelmeno.ecommerce.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelmeno.ecommerce.activity.payment.CardFilePaymentActivity;
import com.pelmeno.ecommerce.activity.payment.StoredValueCardFilePaymentActivity;
import com.pelmeno.ecommerce.activity.payment.StoredValueCreditCardPaymentActivity;
import com.pelmeno.ecommerce.application.ProductService;
import com.pelmeno.ecommerce.ksoap.response.CreditCardProfile;
import com.pelmeno.ecommerce.ksoap.response.Product;
import com.pelmeno.ecommerce.ksoap.response.UserProfile;
import com.pelmeno.ecommerce.ksoap.response.UserProfiles;
import com.dalnetix.pelmeno.android.settings.RTPConfigSettings;

import java.math.BigDecimal;

/**
 * The form of StoredValueActivity: the amount to add to the stored value (resort charge) account,
 * paid with a new card (StoredValueCreditCardPaymentActivity) or the card on file
 * (StoredValueCardFilePaymentActivity); both take the amount as their product.
 */
public class StoredValueFragment extends Fragment {

	private EditText mAmountText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ecomm_stored_value_fragment, container, false);
		mAmountText = (EditText) v.findViewById(R.id.stored_value_amount);
		v.findViewById(R.id.pay_credit_card).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Product product = getProduct();
				if (product != null) {
					startPayment(new Intent(getActivity(), StoredValueCreditCardPaymentActivity.class), product);
				}
			}
		});
		v.findViewById(R.id.pay_card_file).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Product product = getProduct();
				if (product != null) {
					new CardOnFileTask().execute(product);
				}
			}
		});
		return v;
	}

	/** The amount typed as a product priced at it, or null (after saying so) when there is none. */
	private Product getProduct() {
		BigDecimal amount;
		try {
			amount = new BigDecimal(mAmountText.getText().toString().trim());
		} catch (NumberFormatException e) {
			amount = null;
		}
		if (amount == null || amount.signum() <= 0) {
			ErrorDialogFragment.newInstance(getString(R.string.err_invalid_price), getString(R.string.msg_product_price_not_set))
					.show(getFragmentManager(), "dialog");
			return null;
		}
		String description = RTPConfigSettings.getInstance().getStoredValueConsumerDescription();
		Product product = new Product(null, RTPConfigSettings.getInstance().getHomeCurrencySymbol(), description, amount, description);
		product.setProductTotal(amount);
		return product;
	}

	private void startPayment(Intent intent, Product product) {
		intent.putExtra(StoredValueCreditCardPaymentActivity.EXTRA_PRODUCT, product);
		intent.putExtra(StoredValueCreditCardPaymentActivity.EXTRA_CURRENCY_SYMBOL, product.getSymbol());
		startActivity(intent);
	}

	/** Looks up the card on file, then pays with it; without one it says so. */
	private class CardOnFileTask extends AsyncTask<Product, Void, CreditCardProfile> {
		private Product mProduct;
		private Exception mError;

		@Override
		protected CreditCardProfile doInBackground(Product... products) {
			mProduct = products[0];
			try {
				UserProfiles profiles = ProductService.getInstance().getPelmeNoWebService().retrieveCreditCardProfile().getProfiles();
				if (profiles != null) {
					for (UserProfile profile : profiles) {
						if (profile instanceof CreditCardProfile) {
							return (CreditCardProfile) profile;
						}
					}
				}
			} catch (Exception e) {
				// the lookup itself failed
				mError = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(CreditCardProfile card) {
			if (getActivity() == null) {
				return;
			}
			if (mError != null) {
				String message = mError.getLocalizedMessage() != null ? mError.getLocalizedMessage() : mError.toString();
				ErrorDialogFragment.newInstance(getString(R.string.card_on_file), message)
						.show(getFragmentManager(), "dialog");
			} else if (card == null) {
				ErrorDialogFragment.newInstance(getString(R.string.card_on_file), getString(R.string.msg_no_cc_info))
						.show(getFragmentManager(), "dialog");
			} else {
				Intent intent = new Intent(getActivity(), StoredValueCardFilePaymentActivity.class);
				intent.putExtra(CardFilePaymentActivity.EXTRA_CREDIT_CARD, card);
				startPayment(intent, mProduct);
			}
		}
	}
}
