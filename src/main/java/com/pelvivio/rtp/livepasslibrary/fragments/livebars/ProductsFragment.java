/*
 * Shows the products of one category in a list and, when a product is tapped, adds it to a
 * shopping cart through a web service on a background task before opening a purchase summary
 * screen. The category code comes from the fragment arguments. refreshCategory looks the category
 * up and builds the screen title, and refreshProducts hands that category's products to the
 * adapter. A data-changed receiver, registered only between onResume and onPause, reruns both
 * refresh steps. Only one add task is kept at a time: a new click cancels the previous task, and
 * onDestroy cancels any task still pending.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelmeno.ecommerce.adapter.ProductAdapter;
import com.pelmeno.ecommerce.application.DataChangedReceiver;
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
import com.pelmeno.ecommerce.ksoap.response.ProductCategory;
import com.pelmeno.ecommerce.ksoap.response.ShoppingCart;
import com.pelmeno.ecommerce.ksoap.response.UserProfile;
import com.pelmeno.ecommerce.ksoap.response.UserProfiles;
import com.pelmeno.ecommerce.service.PelmeNoWebService;

import java.math.BigDecimal;
import java.util.List;

public class ProductsFragment extends ActionBarFragment
implements ProductAdapter.OnProductClickListener
{
  /**
   * Argument key read in onActivityCreated; without arguments mCategoryCode stays null when passed
   * to ProductData.getCategory.
   */
  public static final String EXTRA_CATEGORY_CODE = "categoryCode";
  private static final String TAG = "ProductsFragment";

  /**
   * Passed as the second argument of every ProductData.getCategory lookup in refreshCategory.
   */
  private ProductCategory sDefaultCategory = new ProductCategory();
  
  List<AuthorizationData> mAuthData;
  ProductCategory mCategory;
  ListView mListView;
  ProductAdapter mProductAdapter;
  ShoppingCart mShoppingCart;
  String mCategoryCode = null;
  /**
   * Task for the latest product click; replaced on each click and cancelled in onDestroy.
   */
  AddProductTask mAddProductTask = null;
  /**
   * Starts as an empty profile so a non-null value is always passed on, even when no card profile
   * is found.
   */
  private CreditCardProfile mCardOnFile = new CreditCardProfile();
  /**
   * Recomputed after each successful add and forwarded to the details screen under the "showROL"
   * key.
   */
  boolean mShowROL = true;

@Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.ecomm_products, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The adapter must exist before refreshProducts runs at the end of this method; this fragment
    // receives its product clicks.
    mProductAdapter = new ProductAdapter(getActivity());
    mProductAdapter.setClickListener(this);

    mListView = (ListView)getView().findViewById(R.id.list);
    mListView.setAdapter(mProductAdapter);
    
    Bundle data = getArguments();
    if (data != null) {
      mCategoryCode = data.getString(EXTRA_CATEGORY_CODE);
    }

    // refreshData repeats the category lookup and then loads the products into the adapter set up
    // above.
    refreshCategory();
    refreshData();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // Registered here and unregistered in onPause, so refreshes only arrive while the fragment is
    // resumed.
    mDataChangedReceiver.register(getActivity());
  }
  
  @Override
  public void onPause() {
    super.onPause();
    mDataChangedReceiver.unregister(getActivity());
  }
  
  @Override
  public void onDestroy() {
    // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so the loading
    // view is still stopped.
    if (mAddProductTask != null) {
      mAddProductTask.cancel(true);
      mAddProductTask = null;
    }
    super.onDestroy();
  }
  
  void refreshData() {
    refreshCategory();
    refreshProducts();
  }
  
  void refreshCategory() {
    mCategory = ProductData.getCategory(mCategoryCode, sDefaultCategory);

    final String dateTitle = DayPickerHelper.formatDate(ProductData.getProductsDate());
    
    // Title is the category description, a hyphen, the ec_for string, a space, then the formatted
    // products date in lower case; only the date part is lowercased.
    title = mCategory.getDescription() + "-" + getString(R.string.ec_for) + " " + dateTitle.toLowerCase();
  }
  
  void refreshProducts() {
    mProductAdapter.setProducts(mCategory.getProducts());
  }
  
  /**
   * Runs the card lookup and the add-to-cart call off the UI thread, then opens the details screen
   * or an error dialog on the UI thread.
   */
  private class AddProductTask extends AsyncTask<Product, Void, AddProductResult>
  {
    private boolean mHasCardFile = false;
    private Throwable mException;
    private Product mProduct;
    
    @Override
    protected void onPreExecute() {
      startLoadingView("Loading product details, please wait...");
    }

    @Override
    protected AddProductResult doInBackground(Product... args) {
      AddProductResult result = null;

      // Only the first argument is used; it is kept so onPostExecute can set tax and total on the
      // same object.
      mProduct = args[0];
      try {
        PurchasedProduct purchasedProduct = new PurchasedProduct(ProductData.getProductsDate(), 1, mProduct);
        AddProductParameters params = new AddProductParameters(true, purchasedProduct, null);
        PelmeNoWebService ws = ProductService.getInstance().getPelmeNoWebService();

        // Check if user has a credit card on file
        final UserProfiles profiles = ws.retrieveCreditCardProfile().getProfiles();
        
        // A null profile list leaves mHasCardFile false and mCardOnFile as the empty profile;
        // otherwise the first CreditCardProfile found wins.
        if (profiles != null) {
          for(UserProfile profile : profiles) {
            if (profile instanceof CreditCardProfile) {
              mCardOnFile = (CreditCardProfile)profile;
              mHasCardFile = true;
              break;
            }
          }
        }
        
        // The product is added whether or not a card was found. An exception from either call
        // leaves result null and is kept in mException.
        result = ws.addProduct(params);
      }
      catch (Exception ex) {
        mException = ex;
      }

      return result;
    }
    
    @Override
    protected void onPostExecute(AddProductResult result) {
      stopLoadingView();
      
      // A null result means an exception was caught or addProduct itself returned null; both show
      // the same failure dialog.
      if (result != null) {
        mShoppingCart = result.getShoppingCart();
        if (mShoppingCart == null) {
          showError(getString(R.string.err_purchase_failed), "");
        }
        else {
          mAuthData = mShoppingCart.getRequiredAuthorizations().getAuthData();
          // A null or empty list gives false; a list with one entry gives true.
          mShowROL = !(mAuthData == null || mAuthData.size() == 0);
          BigDecimal tax = mShoppingCart.getTaxAmount();
          BigDecimal total = mShoppingCart.getOweAmount();
          // Tax and the owed amount are stored on the product so they reach the details screen
          // inside the "product" extra.
          mProduct.setProductTax(tax);
          mProduct.setProductTotal(total);
          enterProductDetails(mProduct, mShoppingCart, mAuthData, mShowROL, mHasCardFile, mCardOnFile);
        }
      }
      else {
        String message = getString(R.string.err_purchase_failed_msg);
        
        if (mException != null) {
          // Only the exception message is logged; the empty-string prefix makes a null message
          // print as "null".
          Log.w(TAG, "" + mException.getMessage());
        }
        showError(getString(R.string.err_purchase_failed), message);
      }
    }
    
    @Override
    protected void onCancelled() {
      stopLoadingView();
    }
  }
    
  @Override
  public void onProductClicked(Product product) {
    // Cancels the earlier request so that only the most recent tap opens a details screen.
    if (mAddProductTask != null) {
      mAddProductTask.cancel(true);
    }
    mAddProductTask = new AddProductTask();
    mAddProductTask.execute(product);
  }

  /**
   * Packs the cart state into the details fragment's arguments under fixed keys, then navigates
   * through the current HomeFragmentActivity.
   */
  private void enterProductDetails(Product product, ShoppingCart shoppingCart, List<AuthorizationData> authData, boolean showROL, boolean hasCardFile, CreditCardProfile cardOnFile)
  {
    ProductsDetailsFragment detailsFragment = new ProductsDetailsFragment();

    Bundle data = new Bundle();
    data.putSerializable("product", product);
    data.putSerializable("shoppingCart", shoppingCart);
    data.putSerializable("cardFile", cardOnFile);
    data.putBoolean("showROL", showROL);
    data.putBoolean("hasCardFile", hasCardFile);
    data.putString("productCategoryDescription", mCategory.getDescription());
    data.putString("title", "Purchase Summary");

    detailsFragment.setArguments(data);

    HomeFragmentActivity.getCurrentInstance().navigateTo(detailsFragment, "ProductsDetailsFragment", false);
  }

  private DataChangedReceiver mDataChangedReceiver = new DataChangedReceiver() {
    
    @Override
    public void onReceive(Context context, Intent intent) {
      // Any broadcast this receiver gets reloads the category, title and product list.
      refreshData();
    }
  };

  public void showError(String title, String message)
  {
    // Create the fragment and show it as a dialog.
    ErrorDialogFragment newFragment = ErrorDialogFragment.newInstance(title, message);
    // Shown through the activity's support fragment manager under the "dialog" tag.
    newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
  }
}
