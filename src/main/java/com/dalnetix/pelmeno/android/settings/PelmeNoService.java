/*
 * Holds the names of remote services and a base service URL read from a plist Dict, and turns them
 * into full endpoint URLs. load reads every name with getString, except the base URL, which comes
 * from an environment-dependent lookup. Public URL getters pass a service name, fetched through a
 * private getter, to one of two builders. The plain form adds the basic HTTP endpoint after the
 * service name, while the update form stops at the service name. isAuthenticationValid checks that
 * the two values the authentication URL needs are present.
 */
package com.dalnetix.pelmeno.android.settings;

import android.util.Log;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class PelmeNoService extends SettingBase implements Serializable {
  private static final String TAG = "PelmeNoService";

  private static final long serialVersionUID = -3368720024857114695L;
  public static final String AUTHENTICATION_SERVICE = "AuthenticationService";
  public static final String BASIC_HTTP_ENDPOINT = "BasicHttpEndpoint";
  public static final String CRM_USER_SERVICE = "CrmUserService";
  public static final String IMAGE_SERVICE = "ImageService";
  public static final String ORDER_SERVICE = "OrderService";
  public static final String PRODUCT_SERVICE = "ProductService";
  public static final String MEDIA_LOOKUP_SERVICE = "MediaLookupService";
  public static final String SERVICE_URL = "ServiceURL";
  public static final String SETTINGS_SERVICE = "SettingsService";

  String authenticationService;
  String basicHttpEndpoint;
  String crmUserService;
  String imageService;
  String orderService;
  String productService;
  String serviceURL;
  String mediaLookupService;
  String settingsService;

  /**
   * True only when authenticationService and serviceURL are both non-null and contain something
   * other than space characters. Only ' ' is stripped, so a tab-only value still counts as
   * present. Both values are printed to standard output on every call.
   */
  public boolean isAuthenticationValid() {
    System.out.println("[Casey Notice] authenticationService=" + authenticationService + ", serviceURL=" + serviceURL);
    return (null != authenticationService && !authenticationService.replaceAll(" ", "").equals("") && null != serviceURL && !serviceURL.replaceAll(" ", "").equals(""));
  }

  @Override
  public String toString() {
    String rval = this.getClass().getSimpleName() + "{";

    rval += "\nauthenticationService =" + this.authenticationService;
    rval += "\nbasicHttpEndpoint =" + this.basicHttpEndpoint;
    rval += "\ncrmUserService =" + this.crmUserService;
    rval += "\nimageService =" + this.imageService;
    rval += "\norderService =" + this.orderService;
    rval += "\nproductService =" + this.productService;
    rval += "\nserviceURL =" + this.serviceURL;
    rval += "\nmediaLookupService =" + this.mediaLookupService;

    return rval + "\n}";
  }

  public static PelmeNoService load(Dict dict) {
    PelmeNoService settings = new PelmeNoService();

    settings.authenticationService = getString(dict, AUTHENTICATION_SERVICE);
    settings.basicHttpEndpoint = getString(dict, BASIC_HTTP_ENDPOINT);
    settings.crmUserService = getString(dict, CRM_USER_SERVICE);
    settings.imageService = getString(dict, IMAGE_SERVICE);
    settings.orderService = getString(dict, ORDER_SERVICE);
    settings.productService = getString(dict, PRODUCT_SERVICE);
    settings.mediaLookupService = getString(dict, MEDIA_LOOKUP_SERVICE);
    settings.serviceURL = getEnvironmentDependantString(dict, SERVICE_URL);
    settings.settingsService = getString(dict, SETTINGS_SERVICE);

    return settings;
  }

  /**
   * Getters for names that only appear inside built URLs are private; the image service name and
   * the base URL stay public.
   */
  private String getAuthenticationService() {
    return authenticationService;
  }

  private String getBasicHttpEndpoint() {
    return basicHttpEndpoint;
  }

  private String getCrmUserService() {
    return crmUserService;
  }

  public String getImageService() {
    return imageService;
  }

  private String getOrderService() {
    return orderService;
  }

  private String getProductService() {
    return productService;
  }

  private String getMediaLookupService() {
    return mediaLookupService;
  }

  private String getSettingsService() {
    return settingsService;
  }

  public String getServiceURL() {
    return serviceURL;
  }

  /**
   * Joins base URL, service name and endpoint with slashes: base S, service Auth and endpoint
   * basic give S/Auth/basic. A null part is concatenated as the text null, and each result is
   * logged at debug level.
   */
  private String formatServiceURL(String service) {
    String serviceURL = getServiceURL();
    String basicHttpEndpoint = getBasicHttpEndpoint();
    String url = serviceURL + "/" + service + "/" + basicHttpEndpoint;
    Log.d(TAG, "service url: " + url);
    return url;
  }

  /**
   * Same as formatServiceURL without the endpoint part: base S and service Auth give S/Auth.
   */
  private String formatUpdatedServiceURL(String service) {
    String serviceURL = getServiceURL();
    String url = serviceURL + "/" + service;
    Log.d(TAG, "service url: " + url);
    return url;
  }

  public String getAuthenticationServiceURL() {
    return formatServiceURL(getAuthenticationService());
  }

  public String getSettingsServiceURL() {
    return formatServiceURL(getSettingsService());
  }

  public String getCrmUserServiceURL() {
    return formatServiceURL(getCrmUserService());
  }

  /**
   * Update variants exist only for the authentication, CRM user and order services.
   */
  public String getUpdateAuthenticationServiceURL() {
    return formatUpdatedServiceURL(getAuthenticationService());
  }

  public String getUpdateCrmUserServiceURL() {
    return formatUpdatedServiceURL(getCrmUserService());
  }

  public String getImageServiceURL() {
    return formatServiceURL(getImageService());
  }

  public String getOrderServiceURL() {
    return formatServiceURL(getOrderService());
  }

  public String getUpdateOrderServiceURL() {
    return formatUpdatedServiceURL(getOrderService());
  }

  public String getProductServiceURL() {
    return formatServiceURL(getProductService());
  }

  public String getMediaLookupServiceURL() {
    return formatServiceURL(getMediaLookupService());
  }

  @Override
  public void detach() {

  }
}
