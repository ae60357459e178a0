/*
 * Shows one flat list of every product category from all product groups, rebuilt through
 * DateBasedFragment's onDataChanged hook on each resume and data-changed broadcast. Tapping a
 * category opens a ProductsFragment for it through the home activity.
 */
package com.pelmeno.ecommerce.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.ProductsFragment;
import com.pelmeno.ecommerce.adapter.CategoryListAdapter;
import com.pelmeno.ecommerce.application.ProductData;
import com.pelmeno.ecommerce.ksoap.response.ProductCategory;
import com.pelmeno.ecommerce.ksoap.response.ProductGroup;

import java.util.LinkedList;
import java.util.List;

public class ProductCategoriesFragment extends DateBasedFragment {

    private ListView mListView;

    private CategoryListAdapter mCategoryAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ecomm_buy_category_fragment, container, false);

        mCategoryAdapter = new CategoryListAdapter(getActivity());
        mCategoryAdapter.setCategoryClickListener(new CategoryListAdapter.CategoryClickListener() {
            @Override
            public void onClicked(ProductCategory category, int position) {
                onCategoryClicked(category, position);
            }
        });

        // Inflated without a parent and added to the list's parent by hand, because setEmptyView
        // only switches visibility and does not place the view in the layout.
        View emptyView = inflater.inflate(R.layout.ecomm_empty_view, null);
        mListView = (ListView) v.findViewById(R.id.listView);
        mListView.setAdapter(mCategoryAdapter);
        ((ViewGroup) mListView.getParent()).addView(emptyView);
        mListView.setEmptyView(emptyView);

        return v;
    }

    /**
     * Flattens groups in order, keeping each group's category order and any duplicates; groups
     * A{x,y} and B{z} give x, y, z.
     */
    protected void refreshCategories() {
        List<ProductCategory> categories = new LinkedList<ProductCategory>();
        List<ProductGroup> groups = ProductData.getProductGroups();

        for (ProductGroup group : groups) {
            for (ProductCategory category : group.getProductCategories()) {
                categories.add(category);
            }
        }

        mCategoryAdapter.setCategories(categories);
    }

    /**
     * The products screen receives the category code under "categoryCode" and its description
     * under "title".
     */
    private void onCategoryClicked(ProductCategory category, int position) {
        ProductsFragment productsFragment = new ProductsFragment();
        Bundle data = new Bundle();
        data.putString("categoryCode", category.getCode());
        data.putString("title", category.getDescription());
        productsFragment.setArguments(data);

        HomeFragmentActivity.getCurrentInstance().navigateTo(productsFragment, "ProductsFragment", false);
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();

        refreshCategories();
    }
}
