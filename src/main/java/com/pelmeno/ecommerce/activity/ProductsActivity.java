/*
 * Shows the products of one category in a list, looked up in ProductData by the code passed in
 * EXTRA_CATEGORY_CODE. onCreate wires a ProductAdapter into the list, reads the code and fills the
 * title bar and list. While the screen is resumed, a DataChangedReceiver repeats that refresh
 * whenever it fires. Tapping a product opens ProductDetailsActivity with the product and the
 * category description.
 */
package com.pelmeno.ecommerce.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelmeno.ecommerce.adapter.ProductAdapter;
import com.pelmeno.ecommerce.application.DataChangedReceiver;
import com.pelmeno.ecommerce.application.ProductData;
import com.pelmeno.ecommerce.dialog.DayPickerHelper;
import com.pelmeno.ecommerce.ksoap.response.Product;
import com.pelmeno.ecommerce.ksoap.response.ProductCategory;

public class ProductsActivity extends TitlebarActivity implements ProductAdapter.OnProductClickListener {

    public static final String EXTRA_CATEGORY_CODE = "categoryCode";

    ProductCategory mCategory;
    ListView mListView;
    ProductAdapter mProductAdapter;
    /**
     * Passed to every ProductData.getCategory lookup as its fallback argument, alongside a code
     * that is null when the intent carried no extra.
     */
    private ProductCategory sDefaultCategory = new ProductCategory();
    String mCategoryCode = null;

	/**
	 * Re-reads both category and products on each broadcast, so the title and list follow data
	 * changes made while this screen is visible.
	 */
	private DataChangedReceiver mDataChangedReceiver = new DataChangedReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshData();
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomm_products);
        mProductAdapter = new ProductAdapter(this);
        mProductAdapter.setClickListener(this);
        mListView = (ListView) findViewById(R.id.list);
        
        mListView.setAdapter(mProductAdapter);

        // Set up the category code from intent extra
        final Intent i = getIntent();
        if (i != null) {
            mCategoryCode = i.getStringExtra(EXTRA_CATEGORY_CODE);
        }

        refreshCategory();      
		refreshData();
    }

	
	@Override protected void onResume() {
		super.onResume();
		// Registered only between onResume and onPause, so refreshes never run while the activity
		// is in the background; both calls must stay paired.
		mDataChangedReceiver.register(this);
		
	}
	@Override protected void onPause() {
		super.onPause();
		mDataChangedReceiver.unregister(this);
	}

    void refreshData() {
    	refreshCategory(); // update these in case ProductCategories change dynamically
    	refreshProducts();
    }

    void refreshCategory() {
        // Always re-fetched rather than cached, so refreshProducts below reads the current
        // category object.
        mCategory = ProductData.getCategory(mCategoryCode, sDefaultCategory);

        final String dateTitle = DayPickerHelper.formatDate(ProductData.getProductsDate());
        
        // Set the titlebar title
        setPrimaryTitle(mCategory.getDescription());
        // The secondary line is built as the "for" string, a space and the lowercased products
        // date, and calling it also un-hides that line in TitlebarActivity.
        setSecondaryTitle(getString(R.string.ec_for) + " " + dateTitle.toLowerCase());
    }

    void refreshProducts() {
    	// Depends on mCategory, so refreshCategory has to run before this, as refreshData does.
    	mProductAdapter.setProducts(mCategory.getProducts());    	
    }

    @Override
    public void onProductClicked(Product product) {
        final Intent i = new Intent(this, ProductDetailsActivity.class);
        // These extra keys are what ProductDetailsActivity is handed; renaming them here breaks
        // that screen's lookup.
        i.putExtra("product", product);
        i.putExtra("productCategoryDescription", mCategory.getDescription());
        startActivity(i);        
    }

}
