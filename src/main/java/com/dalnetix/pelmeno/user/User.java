/*
 * Abstract base model for one app user: identity, profile, pass-media and access-code fields, plus
 * helpers that fetch the user's photo and barcode images. Setters record changes through
 * Observable.setChanged, and doNotify turns a pending change into a USER_UPDATED broadcast to
 * observers followed by the subclass's save(). Some setters call doNotify themselves, while others
 * only mark the change and rely on a later doNotify to publish it. setPassProfiles merges server
 * pass-media and access profiles into the fields, and getGenericPassCode/getGenericPassDescription
 * then prefer the pass-media values over the access values. Images are read from app-private files
 * named after the customer id or pass code; on a miss they are downloaded with the authentication
 * cookies, written to that file, and decoded from it.
 */
package com.dalnetix.pelmeno.user;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelmeno.ecommerce.ksoap.response.NonLoadedAccessProfile;
import com.pelmeno.ecommerce.ksoap.response.PassMediaProfile;
import com.pelmeno.ecommerce.ksoap.response.UserProfile;
import com.pelmeno.ecommerce.ksoap.response.UserProfiles;
import com.dalnetix.pelmeno.android.util.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observable is not Serializable, so on deserialization its no-arg constructor runs: a restored
 * User has no observers and no pending change, and callers must register observers again.
 */
public abstract class User extends Observable implements Serializable {
    /**
     * Argument passed to every observer by doNotify, so observers can tell this notification apart
     * from others.
     */
    public static final String USER_UPDATED = "USER_UPDATED";
    private static final String TAG = "User";

    private static final String SET_COOKIE_SEPARATOR = "; ";

    /**
     * Instances written with this UID can only be read back while it stays unchanged.
     */
    private static final long serialVersionUID = -7069594381653809720L;
    /**
     * No time zone is set, so dates are formatted in the device's default zone; the "+0000" suffix
     * is literal text and is not computed from that zone.
     */
    private static final SimpleDateFormat standardDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss +0000", Locale.ENGLISH);

    /**
     * Starts as GUEST; isGuest and isAuthenticatedUser compare against this, and reset only acts
     * while it is GUEST.
     */
    UserType userType = UserType.GUEST;

    String userName;
    String password;
    /**
     * -1 means no customer; the image helpers skip all lookups for -1, and setCustomerId maps null
     * to -1.
     */
    Integer customerId = -1;

    String passwordHint;
    String firstName;
    String lastName;
    String miName;
    Date birthDate = new Date();
    int genderCode = -1;
    String genderDescription;

    int productHeaderCode;
    String productHeaderDescription;
    String passMediaCode;
    Date imageUpdateDate;
    int resortChargePaymentCode;

    int totalUses = 0;
    int totalDays = 0;
    Date firstUseDate;
    Date lastUseDate;
    String emailAddress;
    String rfid;
    String currentAccessCode;
    /**
     * -1 marks the print status as unknown until a value is loaded; initData restores it.
     */
    int passMediaPrintStatusCode = -1;
    /**
     * 0 means not hotlisted; isValidPassProfile accepts the pass media only while this is 0, and
     * accessAccessHotlistCode plays the same role for isValidAccessProfile.
     */
    int passMediaAccessHotlistCode = 0;
    int accessAccessHotlistCode = 0;
    String accessProductHeaderCode;
    String accessProductHeaderDescription;
    int accessCodePrintStatusCode = -1;

    UserProfiles userprofiles;

    @Override
    public String toString() {
        // The password is shown as "****" when set and as null otherwise; setChanged logs this
        // text on every change, so the mask keeps the password out of the log.
        return "User{" +
                "\n\tuserName=" + userName +
                ",\n\tpassword=" + (password != null ? "****" : null) +
                ",\n\tcustomerId=" + customerId +
                ",\n\tpasswordHint=" + passwordHint +
                ",\n\tfirstName=" + firstName +
                ",\n\tlastName=" + lastName +
                ",\n\tmiName=" + miName +
                ",\n\tbirthDate=" + birthDate +
                ",\n\tgenderCode=" + genderCode +
                ",\n\tgenderDescription=" + genderDescription +
                ",\n\tproductHeaderCode=" + productHeaderCode +
                ",\n\tproductHeaderDescription=" + productHeaderDescription +
                ",\n\tpassMediaCode=" + passMediaCode +
                ",\n\timageUpdateDate=" + imageUpdateDate +
                ",\n\tresortChargePaymentCode=" + resortChargePaymentCode +
                ",\n\ttotalUses=" + totalUses +
                ",\n\ttotalDays=" + totalDays +
                ",\n\tfirstUseDate=" + firstUseDate +
                ",\n\tlastUseDate=" + lastUseDate +
                ",\n\temailAddress=" + emailAddress +
                ",\n\trfid=" + rfid +
                ",\n\tcurrentAccessCode=" + currentAccessCode +
                ",\n\tpassMediaPrintStatusCode=" + passMediaPrintStatusCode +
                ",\n\tpassMediaAccessHotlistCode=" + passMediaAccessHotlistCode +
                ",\n\taccessAccessHotlistCode=" + accessAccessHotlistCode +
                ",\n\taccessProductHeaderCode=" + accessProductHeaderCode +
                ",\n\taccessProductHeaderDescription=" + accessProductHeaderDescription +
                ",\n\taccessCodePrintStatusCode=" + accessCodePrintStatusCode +
                "\n\tuserType=" + userType +
                '}';
    }

    /**
     * Builds the payload with fixed keys and the birth date formatted by standardDateFormat; each
     * user profile's JSON is added under that profile's name. userprofiles must be non-null here,
     * since iterating a null reference throws a NullPointerException that the JSONException
     * handler does not catch.
     */
    public JSONObject toJSON() {
        final JSONObject obj = new JSONObject();

        try {
            // org.json drops a key when put is given a null value, so unset name fields are left
            // out instead of being written as null.
            obj.put("lastName", lastName);
            obj.put("firstName", firstName);
            obj.put("customerId", customerId);
            obj.put("rtpUserName", userName);
            obj.put("birthdate", standardDateFormat.format(birthDate));
            obj.put("gender", genderDescription);
            obj.put("rtpPassword", password);
            for (UserProfile profile : userprofiles) {
                final JSONObject pobj = profile.toJSON();
                // Profiles that return no JSON are skipped; two profiles with the same name leave
                // only the later one in the object.
                if (pobj != null) {
                    obj.put(profile.getName(), pobj);
                }
            }
        } catch (final JSONException e) {
            // On a JSON error the fields put so far stay in the returned object.
            e.printStackTrace();
        }
        return obj;

    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public String getCurrentAccessCode() {
        return currentAccessCode;
    }

    /**
     * Restores every field to its declared default and sets userprofiles to null. It does not call
     * setChanged, so observers are not told and save() does not run.
     */
    public void initData() {
        userType = UserType.GUEST;
        userName = null;
        password = null;
        customerId = -1;
        passwordHint = null;
        firstName = null;
        lastName = null;
        miName = null;
        birthDate = new Date();
        genderCode = -1;
        genderDescription = null;
        productHeaderCode = 0;
        productHeaderDescription = null;
        passMediaCode = null;
        imageUpdateDate = null;
        resortChargePaymentCode = 0;
        totalUses = 0;
        totalDays = 0;
        firstUseDate = null;
        lastUseDate = null;
        emailAddress = null;
        rfid = null;
        currentAccessCode = null;
        passMediaPrintStatusCode = -1;
        passMediaAccessHotlistCode = 0;
        accessAccessHotlistCode = 0;
        accessProductHeaderCode = null;
        accessProductHeaderDescription = null;
        accessCodePrintStatusCode = -1;
        userprofiles = null;
    }

    public int getPassMediaPrintStatusCode() {
        return passMediaPrintStatusCode;
    }

    public int getPassMediaAccessHotlistCode() {
        return passMediaAccessHotlistCode;
    }

    public int getAccessAccessHotlistCode() {
        return accessAccessHotlistCode;
    }

    public String getAccessProductHeaderCode() {
        return accessProductHeaderCode;
    }

    public String getAccessProductHeaderDescription() {
        return accessProductHeaderDescription;
    }

    public int getAccessCodePrintStatusCode() {
        return accessCodePrintStatusCode;
    }

    public boolean hasRfid() {
        // True only for a non-null, non-empty id; an empty string counts as absent.
        return rfid != null && rfid.length() > 0;
    }

    public String getRfid() {
        return rfid;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }

    public void parse(final Object data) throws Exception {
        // The base class cannot parse server data; subclasses that accept it must override this.
        throw new java.lang.Exception("Not Implemented.");
    }

    /**
     * Joins the names with one space only when both are present: "Ann" and "Lee" give "Ann Lee",
     * only "Lee" gives "Lee", and neither gives an empty string, never null.
     */
    public String getFullName() {
        String rval = "";
        if (this.firstName != null) {
            rval += this.firstName;
        }
        if (this.lastName != null) {
            if (rval.length() > 0) {
                rval += " ";
            }
            rval += this.lastName;
        }
        return rval;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(final Integer customerId) {
        // Null is stored as the -1 sentinel so the image helpers' "!= -1" checks still work.
        if (customerId == null) {
            this.customerId = -1;
        } else {
            this.customerId = customerId;
        }
        // The change is marked and published even when the id is unchanged, so every call runs the
        // observers and save().
        setChanged();
        doNotify();
    }

    public String getMIName() {
        return miName;
    }

    public void setMIName(final String miName) {
        this.miName = miName;
        // Only marks the change; observers and save() run at the next doNotify. setFirstName and
        // setLastName work the same way.
        setChanged();
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
        setChanged();
    }

    public void setLastName(final String lastName) {
        this.lastName = lastName;
        setChanged();
    }

    public String getPasswordHint() {
        return passwordHint;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public int getGenderCode() {
        return genderCode;
    }

    public String getGenderDescription() {
        return genderDescription;
    }

    public int getProductHeaderCode() {
        return productHeaderCode;
    }

    public boolean isGuest() {
        return userType == UserType.GUEST;
    }

    public boolean isAuthenticatedUser() {
        return userType == UserType.AUTHENTICATED_USER;
    }

    public boolean isValidPassProfile() {
        // Valid only with a non-empty pass-media code that is not hotlisted, e.g. code "X1" with
        // hotlist 0 is valid, and the same code with hotlist 2 is not.
        return passMediaCode != null && passMediaCode.length() > 0 && passMediaAccessHotlistCode == 0;
    }

    public boolean isValidAccessProfile() {
        return currentAccessCode != null && currentAccessCode.length() > 0 && accessAccessHotlistCode == 0;
    }

    public String getGenericPassDescription() {
        // Pass media takes priority: access data is used only when the pass-media profile is not
        // valid, and null is returned when neither is valid.
        if (isValidPassProfile()) {
            return productHeaderDescription;
        } else if (isValidAccessProfile()) {
            return accessProductHeaderDescription;
        } else {
            return null;
        }
    }

    public String getGenericPassCode() {
        if (isValidPassProfile()) {
            return passMediaCode;
        } else if (isValidAccessProfile()) {
            return currentAccessCode;
        } else {
            return null;
        }
    }

    public Date getImageUpdateDate() {
        return imageUpdateDate;
    }

    public int getResortChargePaymentCode() {
        return resortChargePaymentCode;
    }

    public int getTotalUses() {
        return totalUses;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public Date getFirstUseDate() {
        return firstUseDate;
    }

    public Date getLastUseDate() {
        return lastUseDate;
    }

    /**
     * Copies until read returns -1 at end of stream, or 0. MODE_PRIVATE replaces any existing file
     * of that name. The input stream is closed only when no IOException occurs; on an IOException
     * the output stream is closed and the partial file is deleted.
     */
    private void writeToFile(final Context context, final InputStream is, final String fileName) {
        FileOutputStream fos = null;
        try {

            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);

            final byte[] buf = new byte[32768]; // 32k buffer
            long total = 0;
            while (true) {
                final int count = is.read(buf);
                if (count <= 0) {
                    break;
                }
                fos.write(buf, 0, count);
                total += count;
            }
            is.close();
            fos.close();
            Log.d(TAG, "total bytes:" + total);
        } catch (final IOException e) {
            System.err.println("Error Writing/Reading Streams.");
            if (fos != null) {
                try {
                    fos.close();
                } catch (final IOException ignored) {
                }
            }
            context.deleteFile(fileName);
        }
    }

    public String getUserFaceUrl() {
        final String faceUrl;
        // getCustomerId() returns an Integer, and comparing it with the int literal unboxes it, so
        // the values are compared, not references.
        if ((getCustomerId() != null) && (getCustomerId() != -1)) {
            final String serviceURL = PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getServiceURL();
            final String serviceTxt = PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getImageService();
            faceUrl = serviceURL + "/" + serviceTxt + "/RetrieveCustomerImage?customerId=" + getCustomerId();
        } else {
            faceUrl = null;
        }

        return faceUrl;
    }

    /**
     * Reads only the local cache and never downloads; it returns null until getUserPhoto has
     * stored "photo_<id>.jpeg", which both methods share.
     */
    public Drawable getUserFace(final Context context) {
        Drawable drawable = null;
        if ((getCustomerId() != null) && (getCustomerId() != -1)) {
            final String fileName = "photo_" + getCustomerId() + ".jpeg";
            final File faceFile = new File(context.getFilesDir(), fileName);
            if (faceFile.exists()) {
                Log.d(TAG, "Find user cached face: " + fileName);
                drawable = ImageLoader.getFaceFromPath(context, fileName);
            }
        }
        return drawable;
    }

    /**
     * Tries the cached "photo_<id>.jpeg" first and downloads only when it cannot be loaded. The
     * download runs on the calling thread; on the Android main thread the network call throws, and
     * loadImageFromWebOperations turns that into null.
     */
    public Drawable getUserPhoto(final Context context) {
        Drawable photo = null;

        if ((getCustomerId() != null) && (getCustomerId() != -1)) {
            final String fileName = "photo_" + getCustomerId() + ".jpeg";

            photo = ImageLoader.getDrawableFromPath(context, fileName);
            if (photo == null) {
                Log.d(TAG, "Could not find local file.");

                final String serviceURL = PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getServiceURL();
                final String serviceTxt = PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getImageService();
                final String url = serviceURL + "/" + serviceTxt + "/RetrieveCustomerImage?customerId=" + getCustomerId();
                Log.d(TAG, "getUserPhoto:url=" + url);
                Log.d(TAG, "PelmeNo.getInstance().getAuthenticateService():" + PelmeNoCache.sharedCache().getAuthenticateService());
                // The session cookies come from the authentication service, so the request carries
                // the logged-in session; the true flag adds the cache header.
                final InputStream imageStream = loadImageFromWebOperations(url, PelmeNoCache.sharedCache().getAuthenticateService().getCookies(), true);
                if (imageStream != null) {

                    writeToFile(context, imageStream, fileName);
                    try {
                        imageStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Decodes from the file just written instead of from the stream, which has
                    // already been read to its end. If writeToFile failed it has deleted the file,
                    // and the result stays null.
                    photo = ImageLoader.getDrawableFromPath(context, fileName);
                }

            }
        }
        return photo;
    }

    /**
     * Barcodes are cached per code as "<code>.jpeg" in the files directory. createFromPath returns
     * null when that file is missing or cannot be decoded, which triggers the download from
     * RetrievePassMediaBarcode.
     */
    public Drawable getBarCode(final Context context, final String genericPassCode) {
        Drawable barCode;
        if (genericPassCode == null) {
            barCode = null;
        } else {
            final String fileName = genericPassCode + ".jpeg";
            barCode = BitmapDrawable.createFromPath(context.getFilesDir().getPath() + "/" + fileName);
            if (barCode == null) {
                final String serviceURL = PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getServiceURL();
                final String serviceTxt = PelmeNoCache.sharedCache().getAppSettings().getPelmeNoService().getImageService();
                final String url = serviceURL + "/" + serviceTxt + "/RetrievePassMediaBarcode?data=" + genericPassCode;
                Log.d(TAG, "getBarCode:url=" + url);
                final InputStream imageStream = loadImageFromWebOperations(url, PelmeNoCache.sharedCache().getAuthenticateService().getCookies(), true);
                if (imageStream != null) {
                    writeToFile(context, imageStream, fileName);
                    try {
                        imageStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Same file path as the first lookup, so later calls hit the cache.
                    barCode = BitmapDrawable.createFromPath(context.getFilesDir().getPath() + "/" + fileName);
                }
            }
        }
        return barCode;
    }

    public Drawable getBarCode(Context context) {
        // Uses the pass-media code when its profile is valid, else the access code, and returns
        // null when neither is valid.
        return getGenericPassCode() == null ? null : getBarCode(context, getGenericPassCode());
    }

    /**
     * Opens the URL with 10-second connect and read timeouts and returns the body only for HTTP
     * 200. Any exception gives null: a non-http URL fails the HttpURLConnection cast, and a 4xx or
     * 5xx status makes getInputStream throw before the status is read.
     */
    private InputStream loadImageFromWebOperations(final String string, final Cookie[] cookies, final boolean isServerCached) {
        InputStream inputStream;
        try {
            final URL url = new URL(string);
            final URLConnection conn = url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            Log.d(TAG, string);
            StringBuffer cookieStringBuffer = null;
            if (cookies != null) {
                // Cookies are joined as name=value pairs separated by "; ", e.g. a=1 and b=2 give
                // "a=1; b=2"; the separator goes in before every pair except the first.
                for (final Cookie cookie : cookies) {
                    if (cookieStringBuffer == null) {
                        cookieStringBuffer = new StringBuffer();
                    } else {
                        cookieStringBuffer.append(SET_COOKIE_SEPARATOR);
                    }
                    cookieStringBuffer.append(cookie.getName());
                    cookieStringBuffer.append("=");
                    cookieStringBuffer.append(cookie.getValue());
                }
            }
            // A null or empty cookie array leaves the buffer null, so no Cookie header is sent.
            if (cookieStringBuffer != null) {
                conn.setRequestProperty("Cookie", cookieStringBuffer.toString());
            }
            if (isServerCached) {
                // Sent only when the caller asks for the server's cached copy; both callers here
                // pass true.
                conn.setRequestProperty("Rtp-Session-Type", "cache");
            }
            inputStream = conn.getInputStream();
            final int statusCode = ((HttpURLConnection) conn).getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                // A 2xx status other than 200 also yields null, so callers treat it the same as a
                // failure.
                inputStream = null;
            } else {
                Log.d(TAG, "getBarCode:url Download Bar Code: " + statusCode);
            }
        } catch (final Exception e) {
            Log.e(TAG, "Exception:" + e.getLocalizedMessage());
            e.printStackTrace();
            return null;
        }

        return inputStream;
    }

    /**
     * Null-safe equality: two nulls are equal, and one null against a non-null value is unequal.
     */
    private boolean safeEqualsStrings(String s1, String s2) {
        boolean rval = false;
        if ((s1 == null) && (s2 == null)) {
            rval = true;
        } else {
            if ((s1 != null) && (s2 == null)) {
                rval = false;
            } else if ((s1 == null) && (s2 != null)) {
                rval = false;
            } else {
                rval = s1.equals(s2);
            }
        }
        return rval;
    }

    public UserProfiles getUserprofiles() {
        return userprofiles;
    }

    public void setUserprofiles(UserProfiles userprofiles) {
        Log.d(TAG, "setUserprofiles():" + userprofiles);
        this.userprofiles = userprofiles;
        // No setChanged precedes this, so observers and save() run only if an earlier setter left
        // a change pending.
        doNotify();
    }

    /**
     * Copies fields from each NonLoadedAccessProfile or PassMediaProfile, marking a change only
     * when a value differs; other profile types are ignored. The list must be non-null. Each
     * matching profile ends with its own doNotify, so observers and save() may run once per
     * profile, and a later profile of the same kind overwrites an earlier one.
     */
    public void setPassProfiles(UserProfiles userprofiles) {
        for (final UserProfile userprofile : userprofiles) {
            Log.d(TAG, "UserProfile (type):" + userprofile.getClass().getSimpleName());
            if (userprofile instanceof NonLoadedAccessProfile) {
                NonLoadedAccessProfile nonLoadedAccessProfile = (NonLoadedAccessProfile) userprofile;
                if (!safeEqualsStrings(this.currentAccessCode, nonLoadedAccessProfile.getAccessCode())) {
                    this.currentAccessCode = nonLoadedAccessProfile.getAccessCode();
                    setChanged();
                }

                if (this.accessAccessHotlistCode != nonLoadedAccessProfile.getAccessHotlistCode()) {
                    this.accessAccessHotlistCode = nonLoadedAccessProfile.getAccessHotlistCode();
                    setChanged();
                }
                if (!safeEqualsStrings(this.accessProductHeaderDescription, nonLoadedAccessProfile.getProductDescription())) {
                    this.accessProductHeaderDescription = nonLoadedAccessProfile.getProductDescription();
                    // The access description also overwrites productHeaderDescription, so a
                    // PassMediaProfile later in the list is compared against this value, and the
                    // list order decides which description survives.
                    this.productHeaderDescription = nonLoadedAccessProfile.getProductDescription();
                    setChanged();
                }

                if (!safeEqualsStrings(this.accessProductHeaderCode, nonLoadedAccessProfile.getProductHeaderCode())) {
                    this.accessProductHeaderCode = nonLoadedAccessProfile.getProductHeaderCode();
                    setChanged();
                }
                doNotify();
            }
            if (userprofile instanceof PassMediaProfile) {
                PassMediaProfile passMediaProfile = (PassMediaProfile) userprofile;
                if (!safeEqualsStrings(passMediaCode, passMediaProfile.getPassMediaCode())) {
                    this.passMediaCode = passMediaProfile.getPassMediaCode();
                    setChanged();
                }

                if (!safeEqualsStrings(this.rfid, passMediaProfile.getRfid())) {
                    this.rfid = passMediaProfile.getRfid();
                    setChanged();
                }

                if (!safeEqualsStrings(this.productHeaderDescription, passMediaProfile.getProductHeaderDescription())) {
                    this.productHeaderDescription = passMediaProfile.getProductHeaderDescription();
                    setChanged();
                }
                // A nonzero hotlist code makes isValidPassProfile false, and the generic pass
                // helpers then fall back to the access profile.
                if (this.passMediaAccessHotlistCode != passMediaProfile.getmMediaHotlistCode()) {
                    this.passMediaAccessHotlistCode = passMediaProfile.getmMediaHotlistCode();
                    setChanged();
                }
                doNotify();
            }
        }
    }

    /**
     * Called by doNotify after observers are notified, and only when a change was pending.
     */
    public abstract void save();

    /**
     * Forces one notification and save() even if nothing was marked as changed.
     */
    public void doInitialize() {
        setChanged();
        doNotify();
    }

    public void doNotify() {
        // Observable.notifyObservers clears the changed flag before notifying, so a second
        // doNotify with no new setChanged in between does nothing.
        if (hasChanged()) {
            notifyObservers(USER_UPDATED);
            save();
        }
    }

    @Override
    protected void setChanged() {
        // Each change also logs the whole user through toString, so the log gets one full dump per
        // marked change.
        super.setChanged();
        Log.d(TAG, "setChanged: user=" + this.toString());
    }

    public void reset() {
        // Only a guest is reset, and only the customer id, email, birth date and RFID are cleared;
        // names and pass data are kept.
        if (isGuest()) {
            customerId = -1;
            emailAddress = null;
            birthDate = new Date();
            rfid = null;
            setChanged();
            doNotify();
        }
    }

    public void logOut() {
    }

    /**
     * The two states used by isGuest and isAuthenticatedUser.
     */
    enum UserType {
        AUTHENTICATED_USER,
        GUEST,
    }
}
