/*
 * Sets up the product-category screen, stacking a date picker fragment and then a category
 * fragment into one container in a single transaction. This happens only on first creation.
 */
package com.pelmeno.ecommerce.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelmeno.ecommerce.fragment.ProductCategoriesFragment;
import com.pelmeno.ecommerce.fragment.ProductDatePickerFragment;

public class ProductCategoriesActivity extends TabMainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecomm_buy_category_activity);
		setPrimaryTitle(getString(R.string.ec_product_categories_title));
		setTitlebarTextColorFromId(R.color.black);
		// On recreation the fragment manager restores the fragments added earlier, so adding them
		// again would show duplicates.
		if (savedInstanceState != null) return;

		ProductDatePickerFragment dateSelector = new ProductDatePickerFragment();
		ProductCategoriesFragment categorySelector = new ProductCategoriesFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		ft.add(R.id.ecomm_buy_category_activity, dateSelector);
		ft.add(R.id.ecomm_buy_category_activity, categorySelector);
		ft.commit();
	}

}
