/*
 * Keeps one process-wide set of payment and currency settings: whether manual credit authorization
 * needs CVV2 and ZIP, the home currency symbol and text, and a stored-value description. The first
 * getInstance call restores the last saved copy from a private app file. It then starts a
 * RetrieveConfigurationSettings request whose delegate is a second, separate instance. That
 * delegate's retrieveConfigurationSettings replaces the shared instance with the retrieved
 * settings, saving them, or with defaults, and then fills any missing text from string resources.
 * Until that happens, callers get the file copy, or a fresh default object if nothing could be
 * read.
 */
package com.dalnetix.pelmeno.android.settings;

import android.content.Context;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.dalnetix.pelmeno.android.settings.ksoap.request.RetrieveConfigurationSettings;
import com.dalnetix.pelmeno.android.settings.ksoap.response.RTPSettings;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

public class RTPConfigSettings implements Serializable {
	public static final String FILENAME = "RTPConfigSettings";
	/**
	 * Part of the saved file's format: if the stored value differs, readObject throws an
	 * IOException, and load falls back to defaults.
	 */
	private static final long serialVersionUID = -9120258208326719331L;
	/**
	 * The shared settings object. retrieveConfigurationSettings reassigns it, so code that kept an
	 * earlier reference keeps reading the old values.
	 */
	private static RTPConfigSettings sInstance = null;
    

	/**
	 * Both flags start true, so a default instance (no saved file, no retrieved result) requires
	 * CVV2 and ZIP.
	 */
	protected Boolean requireCvv2FormanualCreditAuthorization = new Boolean(true);
	protected Boolean requireZipForManualCreditAuthorization = new Boolean(true);
	protected String homeCurrencySymbol;
	protected String homeCurrencyText;
	protected String storedValueConsumerDescription;
	
	private static final String TAG = "RTPConfigSettings";
	/**
	 * Serialized along with the settings. The delegate instance created in getInstance carries
	 * "another" instead of "default".
	 */
	private String tag = "default";
	/**
	 * Holds the request's delegate until retrieveConfigurationSettings clears it through killTask.
	 */
	private static RTPConfigSettings taskInstance = null;
	
	/**
	 * Only the call that finds sInstance null loads the file and starts the request. Later calls
	 * return the current shared instance without loading or requesting again.
	 */
	public static RTPConfigSettings getInstance() {
		if (sInstance == null) {
			sInstance = RTPConfigSettings.load();
			
			// A separate instance acts as the delegate, so the callback reassigns sInstance
			// instead of editing the object already handed out.
			taskInstance = new RTPConfigSettings();
			taskInstance.tag = "another";
			RetrieveConfigurationSettings request = new RetrieveConfigurationSettings();

			request.setDelegate(taskInstance);
			Log.d(TAG, "RetrieveConfigurationSettings execute");
			request.execute();
		}
	
		return sInstance;
	}
	
	public static void killTask() {
		taskInstance = null;
	}

	public void retrieveConfigurationSettings(RTPSettings remoteConfigurationSettings) {
		
		// A null argument means no settings were retrieved, and it selects the default path below.
		if (remoteConfigurationSettings != null) {
			sInstance = remoteConfigurationSettings.getConfigSettings();
			
			Log.d(TAG, "retrieveConfigurationSettings " + sInstance);
		
			Log.d(TAG, "RetrieveConfigurationSettings execute finished, check stored value: "+sInstance.getStoredValueConsumerDescription());
			// Only a retrieved result is saved. The default path leaves the file unchanged, so the
			// next first call to getInstance restores the previous saved copy.
			sInstance.save();
		} else {
			Log.d(TAG, "retrieveConfigurationSettings get default settings");
			sInstance = RTPSettings.getDefaultConfigSettings();
			
			if (sInstance == null) {
				Log.e(TAG, "retrieveConfigurationSettings get default settings null");
				// Last resort: a fresh instance with both flags true and all three strings null,
				// which the steps below fill in.
				sInstance = new RTPConfigSettings();
			}	
		}
		
		Log.d(TAG, "ConfigurationSettings HOMECURRENCYSYMBOL: " + sInstance.homeCurrencySymbol);
		Log.d(TAG, "ConfigurationSettings HOMECURRENCYTEXT: " + sInstance.homeCurrencyText);
		Log.d(TAG, "ConfigurationSettings STOREDVALUECONSUMERDESCRIPTION: " + sInstance.storedValueConsumerDescription);		
		Log.d(TAG, "ConfigurationSettings REQUIRECVV2FORMANUALCREDITAUTHORIZATION: " + sInstance.requireCvv2FormanualCreditAuthorization);        
		Log.d(TAG, "ConfigurationSettings REQUIREZIPFORMANUALCREDITAUTHORIZATION: " + sInstance.requireZipForManualCreditAuthorization);
				
		// These fallbacks run after save, so the saved file can still hold nulls. They are filled
		// again in memory on each callback.
		if (sInstance.homeCurrencySymbol == null) {
			sInstance.homeCurrencySymbol = MainApp.getUniqueInstance().getString(R.string.default_currency_symbol);
		}
		
		if (sInstance.homeCurrencyText == null) {
			sInstance.homeCurrencyText = MainApp.getUniqueInstance().getString(R.string.default_currency_text);
		}
		
		if (sInstance.storedValueConsumerDescription == null) {
			sInstance.storedValueConsumerDescription = MainApp.getUniqueInstance().getString(R.string.default_stored_value);
		}
		
		// Drops the delegate reference now that the result has been applied.
		killTask();
	}
	
	public Boolean getRequireCvv2FormanualCreditAuthorization() {
		return requireCvv2FormanualCreditAuthorization;
	}
	public void setRequireCvv2FormanualCreditAuthorization(
			Boolean requireCvv2FormanualCreditAuthorization) {
		this.requireCvv2FormanualCreditAuthorization = requireCvv2FormanualCreditAuthorization;
	}
	public Boolean getRequireZipForManualCreditAuthorization() {
		return requireZipForManualCreditAuthorization;
	}
	public void setRequireZipForManualCreditAuthorization(
			Boolean requireZipForManualCreditAuthorization) {
		this.requireZipForManualCreditAuthorization = requireZipForManualCreditAuthorization;
	}
	public String getHomeCurrencySymbol() {
		return homeCurrencySymbol;
	}
	public void setHomeCurrencySymbol(String homeCurrencySymbol) {
		this.homeCurrencySymbol = homeCurrencySymbol;
	}
	public String getHomeCurrencyText() {
		return homeCurrencyText;
	}
	public void setHomeCurrencyText(String homeCurrencyText) {
		this.homeCurrencyText = homeCurrencyText;
	}
	public String getStoredValueConsumerDescription() {
		return storedValueConsumerDescription;
	}	
	/**
	 * Sets the value that getStoredValueConsumerDescription returns.
	 */
	public void setStoredCalueConsumerDescription(
			String storedCalueConsumerDescription) {
		this.storedValueConsumerDescription = storedCalueConsumerDescription;
	}	
	
	/**
	 * Overwrites the file with the whole object through Java serialization. Failures are only
	 * printed, so the caller cannot tell whether the write succeeded.
	 */
	public void save() {
		Log.d(TAG, "save:"+this.toString());
		FileOutputStream fos = null;
		try {
			fos = MainApp.getUniqueInstance().openFileOutput(FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(this);
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the file stream when the ObjectOutputStream was never created, or when
			// writeObject threw before oos.close() ran.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Starts from a default instance and keeps it when the file is missing (as on first run),
	 * corrupt, or written with an incompatible class version. A failed read therefore yields
	 * defaults instead of an exception.
	 */
	public static RTPConfigSettings load() {
		RTPConfigSettings o = new RTPConfigSettings();
		FileInputStream fis = null;
		try {
			fis = MainApp.getUniqueInstance().openFileInput(FILENAME);
			ObjectInputStream ois = new ObjectInputStream(fis);
			o = (RTPConfigSettings) ois.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		Log.d(TAG, "load:"+o.toString());
		return o;
	}
	
	@SuppressWarnings("unused")
	private static RTPConfigSettings loadFromWeb() {
		RetrieveConfigurationSettings request = new RetrieveConfigurationSettings();
		Log.d(TAG, "RetrieveConfigurationSettings execute");
		request.execute();
		
		Log.d(TAG, "RetrieveConfigurationSettings getSettings " + request.getSettings());
		return request.getSettings().getConfigSettings();
	}
	
	/**
	 * Used in the save and load debug logs; tag is left out.
	 */
	public String toString() {
		return "requireCvv2FormanualCreditAuthorization:"+requireCvv2FormanualCreditAuthorization+
		",requireZipForManualCreditAuthorization:"+requireZipForManualCreditAuthorization+
		",homeCurrencySymbol:"+homeCurrencySymbol+
		",homeCurrencyText:"+homeCurrencyText+
		",storedCalueConsumerDescription:"+storedValueConsumerDescription
		;
	}
}
