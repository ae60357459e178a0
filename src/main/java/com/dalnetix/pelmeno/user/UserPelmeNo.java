/*
 * Holds the signed-in user's profile and fills it from one of two server reply shapes: a typed
 * AuthenticateResponse, read by parseAuthenticateResponse, or a raw SOAP tree, read through
 * SoapObjectHelper. parse picks the path from the result's runtime type and reports failures as
 * AuthenticationException. save serializes the whole object to app-private storage under one of
 * two file names, chosen by isGuest, and stores that choice in shared preferences. load reads the
 * stored flag to pick the same file. logOut calls initData, marks the object as a guest and saves
 * it, so the next load opens the guest file.
 */
package com.dalnetix.pelmeno.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.AuthenticateAndReturnUserInfoResponse;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.AuthenticateResponse;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.PrepaidAccessScanSummary;
import com.dalnetix.pelmeno.android.util.SoapObjectHelper;
import com.dalnetix.pelmeno.android.util.SoapPropertyNotFoundException;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * Serializable so that save can write the object with ObjectOutputStream and load can read it back
 * with ObjectInputStream.
 */
public class UserPelmeNo extends User implements Serializable {

    /**
     * Changing this makes previously saved files fail to deserialize, and load() then falls back
     * to a new UserPelmeNo.
     */
    private static final long serialVersionUID = -3609252662176283196L;
	private final static String TAG = "UserPelmeNo";
    /**
     * Element names looked up in the SOAP user object and its scan summary by the raw-SOAP branch
     * of parse; AUTH_ERROR is read from the first child when a lookup fails.
     */
    private static final String CUSTOMER_ID = "CustomerId";
    private static final String PASSWORD_HINT = "PasswordHint";
    private static final String FIRST_NAME = "FirstName";
    private static final String LAST_NAME = "LastName";
    private static final String BIRTH_DATE = "BirthDate";
    private static final String USER = "User";
    private static final String GENDER_CODE = "GenderCode";
    private static final String GENDER_DESCRIPTION = "GenderDescription";
    private static final String PRODUCT_HEADER_CODE = "ProductHeaderCode";
    private static final String PRODUCT_HEADER_DESCRIPTION = "ProductHeaderDescription";
    private static final String PASS_MEDIA_CODE = "PassMediaCode";
    private static final String EMAIL_ADDRESS = "EmailAddress";
    private static final String IMAGE_UPDATE_DATE = "ImageUpdateDate";
    private static final String RESORT_CHARGE_PAYMENT_CODE = "ResortChargePaymentCode";
    private static final String RFID = "Rfid";
    private static final String AUTH_ERROR = "AuthenticationError";
    private static final String CURRENT_ACCESS_CODE = "CurrentAccessCode";
    private static final String PASS_MEDIA_PRINT_STATUS_CODE = "PassMediaPrintStatusCode";
    private static final String PASS_MEDIA_ACCESS_HOT_LIST_CODE = "PassMediaAccessHotlistCode";
    private static final String ACCESS_ACCESS_HOT_LIST_CODE = "AccessAccessHotlistCode";
    private static final String ACCESS_PRODUCT_HEADER_CODE = "AccessProductHeaderCode";
    private static final String ACCESS_PRODUCT_HEADER_DESCRIPTION = "AccessProductHeaderDescription";
    private static final String ACCESS_CODE_PRINT_STATUS_CODE = "AccessCodePrintStatusCode";
    private static final String PREPAID_ACCESS_SCAN_SUMMARY = "PrepaidAccessScanSummary";
    private static final String TOTAL_USES = "TotalUses";
    private static final String TOTAL_DAYS = "TotalDays";
    private static final String FIRST_USE_DATE = "FirstUseDate";
    private static final String LAST_USE_DATE = "LastUseDate";

    /**
     * Preference key that records whether the last saved object was a guest; load defaults it to
     * true when absent, so a first run opens GUEST_FILENAME.
     */
    private static final String LAST_GUEST = "lastGuest";
    private static final String USER_PREFS = "USER_PREFS";

    /**
     * Private file names; save and load choose between them by the guest flag, so a guest object
     * and a signed-in object are stored in separate files.
     */
    public static final String FILENAME = "UserPelmeNo";
    public static final String GUEST_FILENAME = "GuestUserPelmeNo";


    /**
     * Month abbreviation, day, year and 12-hour time with an AM/PM marker; Locale.ENGLISH keeps
     * the month and AM/PM names parseable whatever the device language is.
     */
    private static final SimpleDateFormat sdfImageUpdateDate = new SimpleDateFormat("MMM d yyyy hh:mmaa", Locale.ENGLISH);
    /**
     * Year-month-day format, used for the birth date and the first and last use dates.
     */
    private static final SimpleDateFormat sdfGeneralDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

	       
        
	/**
	 * Validates before assigning anything, so when the reply is the error type or a required value
	 * is missing, this object's earlier fields stay untouched.
	 */
	public void parseAuthenticateResponse(AuthenticateResponse response) throws AuthenticationException {
        Log.d(TAG, "UserLoginXML Response------" + response.getResult().getResult());
        // This response type carries the server's error, not a profile; its error text becomes the
        // exception message, prefixed with "SignIn: ".
        if (response.getResult().getResult() instanceof AuthenticateAndReturnUserInfoResponse){
   	        AuthenticateAndReturnUserInfoResponse errorResponse = (AuthenticateAndReturnUserInfoResponse) response.getResult().getResult();
        	throw new AuthenticationException("SignIn: " + errorResponse.getError());
        }
        // Any other type is cast to the product User; a different type throws ClassCastException,
        // which parse turns into AuthenticationException.
        com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.User envelopeUser = (com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.User) response.getResult().getResult();
	
        // Store any returned information in this object
        Integer cid = envelopeUser.getCustomerId();
        String fname = envelopeUser.getFirstName();
        String lname = envelopeUser.getLastName();
        Date bd = envelopeUser.getBirthDate();
        String em =  envelopeUser.getEmailAddress();
        PrepaidAccessScanSummary scanSummary = envelopeUser.getPrepaidAccessScanSummary();
        
        // Only these five values are required; email and the remaining fields are copied without
        // checks, nulls included.
        if (cid == null || fname == null || lname == null || bd == null || scanSummary == null)
        	throw new AuthenticationException("Empty Value contains in Authenticate User Response");
        
        this.customerId = cid;
        this.userType = UserType.AUTHENTICATED_USER;
        this.passwordHint = envelopeUser.getPasswordHint();
        this.firstName = fname;
        this.lastName = lname;
        this.birthDate = bd;
        this.genderCode = envelopeUser.getGenderCode();
        this.genderDescription = envelopeUser.getGenderDescription();
        this.productHeaderCode = envelopeUser.getProductHeaderCode();
        this.productHeaderDescription = envelopeUser.getProductHeaderDescription();
        this.passMediaCode = envelopeUser.getPassMediaCode();
        this.imageUpdateDate = envelopeUser.getImageUpdateDate();
        this.resortChargePaymentCode = envelopeUser.getResortChargePaymentCode();
        this.rfid = envelopeUser.getRfid();
        this.emailAddress = em;
        this.currentAccessCode = envelopeUser.getCurrentAccessCode();
        this.passMediaPrintStatusCode = envelopeUser.getPassMediaPrintStatusCode();
        this.passMediaAccessHotlistCode = envelopeUser.getPassMediaAccessHotlistCode();
        this.accessAccessHotlistCode = envelopeUser.getAccessAccessHotlistCode();
        this.accessProductHeaderCode = envelopeUser.getAccessProductHeaderCode();
        this.accessProductHeaderDescription = envelopeUser.getAccessProductHeaderDescription();
        this.accessCodePrintStatusCode = envelopeUser.getAccessCodePrintStatusCode();
        // Assigned last; a missing scan summary is rejected together with the required fields
        // above.
        this.totalUses = scanSummary.getTotalUses();
        this.totalDays = scanSummary.getTotalDays();
        this.firstUseDate = scanSummary.getFirstUseDate();
        this.lastUseDate = scanSummary.getLastUseDate();
	}
	
	/**
	 * Dispatches on runtime type: an AuthenticateResponse goes to the typed parser, and anything
	 * else, null included, is handled as a raw SoapObject.
	 */
	@Override
	public void parse(Object result) throws AuthenticationException, SoapPropertyNotFoundException{
		if(result != null && result instanceof AuthenticateResponse){
			AuthenticateResponse response = (AuthenticateResponse)result;
	        try{
	        	parseAuthenticateResponse(response);
	        }catch(Exception e){
	        	Log.e(TAG, "ParseAuthenticateResponseException", e);
	        	throw new AuthenticationException("AuthenticationError: " + e.getMessage());
	        }
		}else{
			Log.d(TAG, "UserAuthentication start parse result to user: " + result);
			SoapObjectHelper so = null;
			try {
				// A result that is neither an AuthenticateResponse nor a SoapObject fails this
				// cast with ClassCastException, which this method does not catch.
				so = new SoapObjectHelper((SoapObject)result);
				SoapObject soapUser = (SoapObject) so.getProperty(USER);
				SoapObjectHelper user = new SoapObjectHelper(soapUser);
		    	
		        // Store any returned information in this object
		        this.customerId =  user.getIntDefault(CUSTOMER_ID, -1);
		        this.userType = UserType.AUTHENTICATED_USER;
		        this.passwordHint = user.getString(PASSWORD_HINT);
		        this.firstName = user.getString(FIRST_NAME);
		        this.lastName = user.getString(LAST_NAME);
		        this.birthDate = user.getDate(sdfGeneralDate,BIRTH_DATE);
		        // A non-numeric gender code is only printed; genderCode keeps its previous value
		        // and parsing continues.
		        try{
		        	this.genderCode = user.getInt(GENDER_CODE);
		        }catch(NumberFormatException e){
		        	e.printStackTrace();
		        }
		        this.genderDescription = user.getString(GENDER_DESCRIPTION);
		        try{
		        	this.productHeaderCode = user.getInt(PRODUCT_HEADER_CODE);
		        }catch(NumberFormatException e){
		        	e.printStackTrace();
		        }
		        this.productHeaderDescription = user.getString(PRODUCT_HEADER_DESCRIPTION);
		        this.passMediaCode = user.getString(PASS_MEDIA_CODE);
		        this.imageUpdateDate = user.getDate(sdfImageUpdateDate, IMAGE_UPDATE_DATE);
		        this.resortChargePaymentCode = user.getInt(RESORT_CHARGE_PAYMENT_CODE);
		        this.rfid = user.getString(RFID);
		        this.emailAddress = user.getString(EMAIL_ADDRESS);
		        // Optional elements: a missing string becomes empty, and a missing int keeps the
		        // field's current value, because that value is passed in as the default.
		        this.currentAccessCode = user.getStringDefault(CURRENT_ACCESS_CODE, "");
		        this.passMediaPrintStatusCode = user.getIntDefault(PASS_MEDIA_PRINT_STATUS_CODE, passMediaPrintStatusCode);
		        this.passMediaAccessHotlistCode = user.getIntDefault(PASS_MEDIA_ACCESS_HOT_LIST_CODE, passMediaAccessHotlistCode);
		        this.accessAccessHotlistCode = user.getIntDefault(ACCESS_ACCESS_HOT_LIST_CODE, accessAccessHotlistCode);
		        this.accessProductHeaderCode = user.getStringDefault(ACCESS_PRODUCT_HEADER_CODE, "");
		        this.accessProductHeaderDescription = user.getStringDefault(ACCESS_PRODUCT_HEADER_DESCRIPTION, "");
		        this.accessCodePrintStatusCode = user.getIntDefault(ACCESS_CODE_PRINT_STATUS_CODE, accessCodePrintStatusCode);
		        
		        SoapObjectHelper scanSummary = new SoapObjectHelper((SoapObject)soapUser.getProperty(PREPAID_ACCESS_SCAN_SUMMARY));
		        try{
		        	// As with the gender code, a non-numeric total leaves totalUses or totalDays
		        	// at its previous value.
		        	totalUses = scanSummary.getInt(TOTAL_USES);
		        }catch(NumberFormatException e){
		        	e.printStackTrace();
		        }
		        try{
		        	totalDays = scanSummary.getInt(TOTAL_DAYS);
		        }catch(NumberFormatException e){
		        	e.printStackTrace();
		        }
		        
		        this.firstUseDate = scanSummary.getDate(sdfGeneralDate, FIRST_USE_DATE);
		        this.lastUseDate = scanSummary.getDate(sdfGeneralDate, LAST_USE_DATE);
		        Log.d(TAG,"UserAuthentication complete get current user. " + isAuthenticatedUser());
			}catch(SoapPropertyNotFoundException e){
				try{
				String err = so.getProperty(0).getString(AUTH_ERROR);
					if(err != null)
						throw new AuthenticationException(AUTH_ERROR + ": " + err);
				}catch(SoapPropertyNotFoundException ein){
					throw ein;
				}
				throw e;
			}
		}
	}

	/**
	 * Commits the guest flag before writing, so load opens the file that matches this object.
	 * commit writes the flag synchronously. If the file write then fails, the failure is only
	 * logged, and the next load may read an older file or none.
	 */
	@Override
	public void save(){

        Log.d(TAG, "SignOutIssue, Save user, isGuest: " + isGuest());

        SharedPreferences settings = MainApp.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(LAST_GUEST, this.isGuest());
        editor.commit();
        FileOutputStream fos = null;
        try { // catches IOException below
            // MODE_PRIVATE replaces any earlier file of the same name, so each save keeps just the
            // latest object for its guest state.
            fos = MainApp.getContext().openFileOutput(isGuest()?GUEST_FILENAME:FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(this);
            // Closing the object stream also closes fos; closeQuietly in finally covers the case
            // where an exception is thrown before this line.
            oos.close();

        } catch (FileNotFoundException e) {
            // No file found, only log it
            Log.e(TAG, "FileNotFoundException", e);
        } catch (IOException e) {
            // Error while writing file, only log it
            Log.e(TAG, "IOException", e);
        } finally {
            closeQuietly(fos);
        }
    }
    
    /**
     * Never returns null: a missing, corrupt or unreadable file yields a new UserPelmeNo.
     */
    public static UserPelmeNo load(){
        UserPelmeNo user = null;

        SharedPreferences settings = MainApp.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);

        // Without a stored flag this is true, so load reads the guest file.
        boolean lastGuest = settings.getBoolean(LAST_GUEST, true);
        Log.d(TAG, "SignOutIssue, if current user setting is guest? " + lastGuest);

        FileInputStream fis = null;
        try { // catches IOException below

            fis = MainApp.getContext().openFileInput(lastGuest?GUEST_FILENAME:FILENAME);
            ObjectInputStream ois = new ObjectInputStream(fis);
            user = (UserPelmeNo)ois.readObject();
            Log.d(TAG, "SignOutIssue, Load Login-ed user: isGuest? " + user.isGuest());

        } catch (FileNotFoundException e) {
            // No file found, only log it
            Log.e(TAG, "FileNotFoundException", e);
        } catch (StreamCorruptedException e) {
            // Caught before IOException because it is a subclass of it; in every caught case the
            // error is logged and user stays null.
            Log.e(TAG, "StreamCorruptedException", e);
        } catch (IOException e) {
            // Error while reading file, only log it
            Log.e(TAG, "IOException", e);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException", e);
        } finally {
            closeQuietly(fis);
        }

        // The fallback that gives load its never-null result, covering a missing file, a read
        // error and an unknown class.
        if(user==null){
            user = new UserPelmeNo();
            Log.d(TAG, "SignOutIssue, cached user is null, isGuest? " + user.isGuest());
        }

        Log.d(TAG, "SignOutIssue, load(): " + user.isGuest());
        return user;
    }

    /**
     * Accepts null because the open call may throw before a stream is assigned; a failed close is
     * logged, not thrown.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
        }
    }

    /**
     * Order matters: userType is set to GUEST after initData and before save, and save writes
     * LAST_GUEST again from isGuest(), so the flag's final value and the file name both come from
     * that call.
     */
    @Override
    public void logOut() {
        this.initData();

        SharedPreferences settings = MainApp.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(LAST_GUEST, true);
        editor.commit();

        Log.d(TAG, "SignOutIssue, logout user, and set current setting to true");
        this.userType = UserType.GUEST;
        save();
    }
}
