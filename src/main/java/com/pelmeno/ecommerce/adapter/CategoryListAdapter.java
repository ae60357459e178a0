/*
 * Adapts a list of ProductCategory objects into rows for an Android list view, showing each
 * category's description in a title text view. Callers fill the list through the add, set or clear
 * methods, and each of these calls notifyDataSetChanged so the view redraws. getView stores the
 * category in the title's tag and attaches one shared click listener. That listener reads the tag
 * back and passes the category and its list index to the registered CategoryClickListener.
 */
package com.pelmeno.ecommerce.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelmeno.ecommerce.ksoap.response.ProductCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends BaseAdapter {
    /**
     * Receives the clicked category and its index in the adapter's current list.
     */
    public interface CategoryClickListener {
        void onClicked(ProductCategory category, int position);
    }

    private Context mContext;
    private ArrayList<ProductCategory> mCategories = new ArrayList<ProductCategory>();
    private CategoryClickListener mCategoryClickListener;

    public CategoryListAdapter(Context ctx) {
        this.mContext = ctx;
    }

    public void addCategory(ProductCategory o) {
        this.mCategories.add(o);
        notifyDataSetChanged();
    }

    public void addCategories(List<ProductCategory> categories) {
        this.mCategories.addAll(categories);
        notifyDataSetChanged();
    }

    public void setCategories(List<ProductCategory> categories) {
        this.mCategories.clear();
        this.mCategories.addAll(categories);
        notifyDataSetChanged();
    }

    public void clearCategories() {
        this.mCategories.clear();
        notifyDataSetChanged();
    }

    public void setCategoryClickListener(CategoryClickListener l) {
        mCategoryClickListener = l;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Every row reports as disabled, so the list view gives no row clicks or selection of its own;
     * a category is chosen only through the title's click listener set in getView.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return this.mCategories.size();
    }

    @Override
    public ProductCategory getItem(int index) {
        return this.mCategories.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a category after setCategories or
        // clearCategories.
        return position;
    }

    /**
     * One listener instance is shared by all rows; it works out which category was tapped from the
     * view tag that getView sets, not from a position.
     */
    private View.OnClickListener mViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ProductCategory cat = (ProductCategory) v.getTag();
            int[] loc = new int[2];
            v.getLocationOnScreen(loc);
            onCategoryClicked(cat, loc[1]);
        }
    };

    /**
     * Create a view for the category at the given position.<br>
     * Sets onClick callback on the title to provide the ProductCategory
     * information when the category is selected.<br>
     */
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        TextView category = null;

        // A recycled row keeps its inflated layout, but the title is still rebound below, because
        // the old text and tag belong to whichever category the row showed before.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            row = inflater.inflate(R.layout.ecomm_buy_category_view, parent, false);
        }

        category = (TextView) row.findViewById(R.id.title);

        ProductCategory pcat = getItem(position);
        category.setText(pcat.getDescription());
        category.setTag(pcat);
        category.setOnClickListener(mViewClickListener);

        return row;
    }

    private void onCategoryClicked(ProductCategory cat, int yLoc) {
        if (mCategoryClickListener != null) {
            // indexOf matches with ProductCategory.equals, so duplicates report the first index,
            // and a category no longer in the list, for example after clearCategories, reports -1.
            mCategoryClickListener.onClicked(cat, mCategories.indexOf(cat));
        }
    }
}
