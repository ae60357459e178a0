/*
 * Builds profile data for a view by merging guest purchases held in the feed cache with the
 * signed-in user's products fetched from the service. For an authenticated user, updateUserProfile
 * starts a background re-login. On success it stores the refreshed user and chains a user info
 * request, then a prepaid products request only when the user holds an access or pass media code.
 * Each completion callback, on success or failure, rebuilds the entry list and calls
 * refreshProfile, while a failed login falls back to showDefaultProfile. The fields cuser and
 * userProductList hold the state that collectProductData reads.
 */
package com.pelvivio.rtp.livepasslibrary.livebar;

import android.os.AsyncTask;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.ecommerce.RetrievePrepaidAccessProductsDelegate;
import com.pelvivio.rtp.livepasslibrary.ecommerce.RetrievePrepaidAccessProductsTask;
import com.pelvivio.rtp.livepasslibrary.ecommerce.RetrieveUserInfoDelegate;
import com.pelvivio.rtp.livepasslibrary.ecommerce.RetrieveUserInfoTask;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.Envelope;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.fault.Fault;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.AccessProduct;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.Customer;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.RetrievePrepaidAccessProductsResponse;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.UserProfile;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.user.PelmeNoUserInfo;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.user.RetrieveUserInfoResponse;
import com.pelvivio.rtp.livepasslibrary.settings.FeedCache;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.cache.GuestHistoryList;
import com.pelvivio.rtp.livepasslibrary.settings.cache.GuestPurchaseEvent;
import com.dalnetix.pelmeno.user.AuthenticationException;
import com.dalnetix.pelmeno.user.Login;
import com.dalnetix.pelmeno.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserProfilePresenter implements RetrieveUserInfoDelegate, RetrievePrepaidAccessProductsDelegate {

    private final static String TAG = "UserProfilePresenter";

    /**
     * Receives the assembled UserProfileVO through showDefaultProfile or refreshProfile.
     */
    private IUserProfileView view;
    /**
     * Each task reference is kept so that starting a request again can cancel the one still
     * running.
     */
    private RetrievePrepaidAccessProductsTask productsTask;
    private RetrieveUserInfoTask userInfoTask;
    private AuthenticateLoginTask authenticationTask;
    /**
     * The user read from the shared cache by the last update or default load; collectProductData
     * and hasUserChanged compare against it.
     */
    private User cuser;
    /**
     * The last sorted product list. It is cleared when user info shows no codes, but a failed
     * products request leaves the previous value in place.
     */
    List<AccessProduct> userProductList;

    public UserProfilePresenter(IUserProfileView view) {
        this.view = view;
    }

    public void updateUserProfile() {

        //the cached user is re-authenticated on every update
        cuser = PelmeNoCache.sharedCache().getCurrentUser();


        //if current user is NOT authenticated, Guest, load native profile
        if (cuser != null && cuser.isAuthenticatedUser()) {

            // A second update while a login is still running cancels that login, so only the
            // latest one chains onward.
            if (authenticationTask != null) {
                authenticationTask.cancel(true);
            }

            authenticationTask = new AuthenticateLoginTask(this);
            authenticationTask.execute(cuser);
        } else {
            // Guests need no network call; collectProductData then yields only guest entries,
            // because its user branch requires an authenticated cuser.
            UserProfileVO data = new UserProfileVO();
            data.setUser(cuser);
            data.setData(collectProductData());
            view.refreshProfile(data);
        }
    }

    /**
     * Reached from the login task's onPostExecute whenever it ends without a user.
     */
    private void authentiationFailed() { //reload cache user
        loadDefaultProfile();
    }

    /**
     * Re-reads the cached user instead of keeping cuser, so the default profile reflects whatever
     * the cache holds after a failed login.
     */
    public void loadDefaultProfile() {
        //1. load product history from cache data, including user's current activated ones
        //2. present all data on view
        cuser = PelmeNoCache.sharedCache().getCurrentUser();
        UserProfileVO data = new UserProfileVO();
        data.setUser(cuser);
        data.setData(collectProductData());
        view.showDefaultProfile(data);
    }


    /**
     * Guest entries always come first in the list, followed by at most one entry for the signed-in
     * user.
     */
    private List<ProductEntry> collectProductData() {

        List<ProductEntry> products = new ArrayList<>();

        //add guest purchased item
        GuestHistoryList guestlist = (GuestHistoryList) FeedCache.sharedCache().getFeedsFromCache("GuestPurchasedHistoryList", 1);
        Log.d(TAG, "RTPMO-859, Guest Purchased Events=" + guestlist);

        // The cache returns null when no guest purchase has been stored yet, which leaves the
        // guest part of the list empty.
        if (guestlist != null) {

                 Log.d(TAG, "RTPMO-859, Guest Purchased Events=" + guestlist.getGuestProductList());
                 if (guestlist.getGuestProductList() != null) {
                    for (GuestPurchaseEvent event : guestlist.getGuestProductList()) {
                    Customer cus = event.getCustomer();

                    // Events that have no profile are skipped and add no entry.
                    UserProfile profile = event.getProfile();
                    if (profile != null) {
                        Log.d(TAG, "RTPMO-859, \tCustomerID=" + cus.getCustomerId());
                        Log.d(TAG, "RTPMO-859, \tAccessCode=" + profile.getAccessCode() + ", PassMediaCode=" + profile.getPassMediaCode() + ", profileType=" + profile.getType());
                        GuestProductEntry entry = new GuestProductEntry();
                        // The access code is preferred; for example, a null access code and a pass
                        // media code of P give the product code P.
                        String code = profile.getAccessCode();
                        if (code == null) {
                           code = profile.getPassMediaCode();
                        }
                        // The header description falls back to the product description in the same
                        // way.
                        String productHeader = profile.getProductHeaderDescription();
                        if (productHeader == null) {
                           productHeader = profile.getProductDescription();
                        }
                        entry.setProductCode(code);
                        entry.setProductHeader(productHeader);
                        entry.setCustomerId(cus.getCustomerId());
                        products.add(entry);

                     }
                   }
                 }
           }


        //collect authenticated user product purchased entries
        //if user has product or generic product info
        if (cuser != null && cuser.isAuthenticatedUser() && (cuser.getGenericPassCode() != null || cuser.getAccessProductHeaderDescription() != null)) {
            // The product code is always the generic pass code, while the header follows the
            // current access code: null gives the generic description, and a set code gives the
            // access header description.
            UserProductEntry entry = new UserProductEntry();
            entry.setProductCode(cuser.getGenericPassCode());
            if (cuser.getCurrentAccessCode() == null) {
                entry.setProductHeader(cuser.getGenericPassDescription());
            } else {
                entry.setProductHeader(cuser.getAccessProductHeaderDescription());
            }



            // This may be null, or a list from an earlier fetch if the latest products request
            // failed.
            entry.setProducts(userProductList);
            Log.d(TAG, "Collect user's products: " + userProductList);
            entry.setCustomerId(cuser.getCustomerId());
            products.add(entry);
        }

        return products;

    }

    /**
     * Two guests (null or unauthenticated) count as unchanged, and a guest paired with an
     * authenticated user counts as changed. Two authenticated users are compared by customer id as
     * unboxed longs, because != on two Long objects would compare references.
     */
    public boolean hasUserChanged(User user) {
        boolean cu_guest = (user == null || !user.isAuthenticatedUser());
        boolean pu_guest = (cuser == null || !cuser.isAuthenticatedUser());

        if (cu_guest && pu_guest) {
            return false;
        }

        if (cu_guest || pu_guest) {
            return true;
        }

        return user.getCustomerId().longValue() != cuser.getCustomerId().longValue();
    }


    /**
     * Takes the customer id from the cache at call time, which onPostExecute has just set to the
     * refreshed user.
     */
    private void retrieveUserinfo() {

        if (userInfoTask != null) {
            userInfoTask.cancel(true);
        }

        Log.d(TAG, "retrieveUserinfo()");

        userInfoTask = new RetrieveUserInfoTask((RetrieveUserInfoDelegate) this);
        userInfoTask.execute(PelmeNoCache.sharedCache().getCurrentUser().getCustomerId());

    }


    /**
     * Called only from the user info callback, once a product code is known to exist.
     */
    private void retrieveProductinfo() {

        if (productsTask != null) {
            productsTask.cancel(true);
        }

        Log.d(TAG, "RetrievePrepaidAccessProducts start");

        productsTask = new RetrievePrepaidAccessProductsTask((RetrievePrepaidAccessProductsDelegate) this);
        productsTask.execute(PelmeNoCache.sharedCache().getCurrentUser().getCustomerId());

    }


    /**
     * Covers the user info and products requests; the login task is cancelled only when
     * updateUserProfile starts a new one.
     */
    public void cancelTasks() {
        if (userInfoTask != null) {
            userInfoTask.cancel(true);
        }

        if (productsTask != null) {
            productsTask.cancel(true);
        }
    }

    @Override
    public void completeRetrieveUserInfo(Envelope result) {
        if (result != null) {
            if (result.getBody().getContent().getStatusCode() == RetrieveUserInfoResponse.STATUS_CODE) {

                RetrieveUserInfoResponse userInfoResponse = (RetrieveUserInfoResponse) result.getBody().getContent();

                PelmeNoUserInfo info = userInfoResponse.getResult().getUserInfo();

                Log.d(TAG, "GetUserInfo Successful: " + info);

                // With neither code present there is nothing to fetch, so the list is cleared and
                // the view is refreshed right away.
                if (info.getCurrentAccessCode() == null && info.getPassMediaCode() == null) {
                    Log.d(TAG, "No product purchased");
                    Log.d(TAG, "Stop progress");

                    userProductList = null;

                    UserProfileVO data = new UserProfileVO();
                    data.setUser(cuser);
                    data.setData(collectProductData());
                    view.refreshProfile(data);

                } else {
                    // No refresh happens here; the view updates only when the products callback
                    // runs.
                    retrieveProductinfo();
                }
            } else {
                Fault fault = (Fault) result.getBody().getContent();
                Log.d(TAG, "GetUserInfo faild, " + fault);
                UserProfileVO data = new UserProfileVO();
                data.setUser(cuser);
                data.setData(collectProductData());
                view.refreshProfile(data);

            }

        } else {
            Log.d(TAG, "GetUserInfo fails");
            UserProfileVO data = new UserProfileVO();
            data.setUser(cuser);
            data.setData(collectProductData());
            view.refreshProfile(data);
        }
    }

    @Override
    public void completeRetrievePrepaidAccessProducts(Envelope result) {
        if (result != null) {
            if (result.getBody().getContent().getStatusCode() == RetrievePrepaidAccessProductsResponse.STATUS_CODE) {
                RetrievePrepaidAccessProductsResponse res = (RetrievePrepaidAccessProductsResponse) result.getBody().getContent();
                List<AccessProduct> products = res.getResult().getAccessProducts().getProducts();
                if (products != null && products.size() > 0) {
                   Log.d(TAG, "RetrievePrepaidAccessProducts Product size: " + products.size());
                   Collections.sort(products);
                }
                Log.d(TAG, "RetrievePrepaidAccessProducts Successful: " + products);
                // The list is stored even when it is null or empty, which replaces any earlier
                // products.
                userProductList = products;
            } else {
                Fault fault = (Fault) result.getBody().getContent();
                Log.d(TAG, "RetrievePrepaidAccessProducts faild, " + fault);


            }
        } else {
            Log.d(TAG, "RetrievePrepaidAccessProducts fails");
        }

        // The view is refreshed on every outcome, so a failed request still shows guest entries
        // and whatever list was kept.
        UserProfileVO data = new UserProfileVO();
        data.setData(collectProductData());
        data.setUser(cuser);
        view.refreshProfile(data);
    }



    /**
     * Static, so it holds the presenter only through the explicit attach and detach reference. It
     * ignores its parameters, runs the cached authentication service and reads the resulting user
     * back from the cache.
     */
    static class AuthenticateLoginTask extends AsyncTask<User, Void, User> {

        private static final String TAG = "AuthenticateLoginTask";

        UserProfilePresenter presenter = null;

        /**
         * Set in the background when login throws, then read in onPostExecute to choose which
         * failure to log.
         */
        Throwable mError;

        public AuthenticateLoginTask(UserProfilePresenter presenter) {
            mError = null;
            attach(presenter);
        }

        void attach(UserProfilePresenter presenter){
            this.presenter = presenter;
        }

        /**
         * Clearing the presenter first makes a doInBackground that has not yet started skip the
         * login.
         */
        void detach(){
            presenter = null;
            this.cancel(true);
        }


        @Override
        protected User doInBackground(User... params) {
            // Stays null if there is no presenter or login throws, which sends onPostExecute down
            // the failure path.
            User user = null;
            Log.d(TAG, "Update User UserAuthentication start");

            if (presenter != null) {


                Login login = (Login) PelmeNoCache.sharedCache().getAuthenticateService();

                try {
                    Log.d(TAG, "Update User UserAuthentication execute");
                    login.execute();
                    user = PelmeNoCache.sharedCache().getCurrentUser();

                } catch (Exception ex) {
                    Log.e(TAG, "UserAuthentication", (Throwable) ex);
                    mError = ex;
                }
            }
            return user;
        }

        /**
         * AsyncTask calls this instead of onPostExecute after a cancel, so a cancelled login never
         * reaches the presenter.
         */
        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPostExecute(User user) {

            Log.d(TAG, "UserAuthentication finished, return user: " + user);

            // The user is saved and placed in the shared cache before retrieveUserinfo runs,
            // because that call reads the customer id from the cache.
            if (user != null) {
                user.save();

                Log.d(TAG, "RTPMOB-725, refresh user, isGuest? " + user.isGuest());

                PelmeNoCache.sharedCache().setCurrentUser(user);

                presenter.retrieveUserinfo();

            } else {

                // An AuthenticationException with no cause is logged as an invalid user and
                // anything else as a process error; both branches fall back to the default
                // profile.
                if (mError instanceof AuthenticationException && ((AuthenticationException) mError).getCause() == null) {

                Log.e(TAG, "InvalidUserException", mError);

                Log.d(TAG, "RTPMOB-696, stopProgress 2");
                presenter.authentiationFailed();

            } else {

                Log.e(TAG, "LoginProcessException", mError);

                Log.d(TAG, "RTPMOB-696, stopProgress 3");
                presenter.authentiationFailed();
            }
            }
        }
    }
}
