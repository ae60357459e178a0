/*
 * Holds the fixed strings a SOAP client needs to build and read envelopes for a set of remote
 * operations. For each operation it gives a method name, a SOAP action, element tags and the
 * namespace URI each element must carry. Nested static holder classes group these constants by XML
 * element, so the child tags of one element sit in the holder named after that element's tag. Two
 * shared utilities sit at the top: a date formatter for timestamp text and a null check that
 * reports which named value is missing. The formatter instance is the only object here with
 * mutable state.
 */
package com.pelmeno.ecommerce.ksoap;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Has no instance state; every member is static and is reached through the class name.
 */
public class KsoapSpec {
	
	/**
	 * Pattern text is a four-digit year, month and day joined by hyphens, a quoted literal T, then
	 * 24-hour hours, minutes and seconds; it has no zone offset and no fractional seconds, so
	 * formatted values carry neither.
	 */
	private static final String DEFAULT_DATE_FORMAT_TEXT = "yyyy-MM-dd'T'HH:mm:ss";
	/**
	 * Built once at class load and shared by all callers; Locale.ENGLISH fixes the symbols used,
	 * so the text does not depend on the device's default locale.
	 */
	public static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat(DEFAULT_DATE_FORMAT_TEXT, Locale.ENGLISH );

	/**
	 * Fails fast on null: requireValue(null, "CustomerId") throws IllegalStateException with the
	 * message "Value is not specified for CustomerId". Any non-null value, including an empty
	 * string, returns without effect. valueName is only concatenated into the message, so a null
	 * name yields a message ending in "null".
	 */
	public static void requireValue (Object value, String valueName) {
		if (value == null) {
			throw new IllegalStateException("Value is not specified for " + valueName);
		}
	}

	/**
	 * Constants for the IP-code lookup call. SOAP_ACTION is NAMESPACE followed by a service
	 * segment and METHOD_NAME, but it is a separate literal, so changing either of those means
	 * editing SOAP_ACTION by hand.
	 */
	public static class RetrieveIpCodeReq {
		public static final String METHOD_NAME = "RetrieveIpCode";
		public static final String NAMESPACE = "http://mediaservice.dalnetix.com/2012/01/00";
		public static final String SOAP_ACTION =
			"http://mediaservice.dalnetix.com/2012/01/00/MediaLookupService/RetrieveIpCode";
		/**
		 * TAG equals METHOD_NAME, so the operation's outer element and the method name are the
		 * same string.
		 */
		public static final String TAG = "RetrieveIpCode";

		private RetrieveIpCodeReq() {}

		/**
		 * Child element of the operation element. It takes the operation's namespace by referring
		 * to RetrieveIpCodeReq.NAMESPACE rather than repeating the literal, so it follows any edit
		 * to that constant.
		 */
		public static class Request {
			public static final String TAG = "request";
			public static final String NAMESPACE = RetrieveIpCodeReq.NAMESPACE;

			/**
			 * MediaCode and MediaLookupType share a namespace of their own, distinct from the
			 * request element that wraps them; the two constants hold the same URI.
			 */
			public static final String MEDIA_CODE_TAG = "MediaCode";
			public static final String MEDIA_CODE_NAMESPACE = "http://retrieveIpCodeRequest.dalnetix.com/2012/01/01";
			
			public static final String MEDIA_LOOKUP_TAG = "MediaLookupType";
			public static final String MEDIA_LOOKUP_NAMESPACE = "http://retrieveIpCodeRequest.dalnetix.com/2012/01/01";

			private Request() {}
		}
	}

	/**
	 * Response side of the IP-code call; the response element uses the same URI as the request's
	 * operation namespace, and RetrieveIpCodeResult nests inside it.
	 */
	public static class RetrieveIpCodeResponse {
		public static final String NAMESPACE = "http://mediaservice.dalnetix.com/2012/01/00";
		public static final String TAG = "RetrieveIpCodeResponse";

		private RetrieveIpCodeResponse() {}

		public static class RetrieveIpCodeResult {
			public static final String TAG = "RetrieveIpCodeResult";
			public static final String NAMESPACE = RetrieveIpCodeResponse.NAMESPACE;
			
			/**
			 * ResponseStatus and Message use the same response-base URI that the other result
			 * holders below use for their Message and ResponseStatus tags.
			 */
			public static final String STATUS_TAG = "ResponseStatus";
			public static final String STATUS_NAMESPACE = "http://responseBase.dalnetix.com/2011/02/01";
			
			public static final String MESSAGE_TAG = "Message";
			public static final String MESSAGE_NAMESPACE = "http://responseBase.dalnetix.com/2011/02/01";
			
			/**
			 * CustomerId uses a third namespace, so looking it up under the result's NAMESPACE or
			 * the status namespace would not match the element.
			 */
			public static final String CUSTOMER_ID_TAG = "CustomerId";
			public static final String CUSTOMER_ID_NAMESPACE = "http://retrieveIpCodeResponse.dalnetix.com/2012/01/01";

			private RetrieveIpCodeResult() {}
		}
	}

	/**
	 * Daily access summary call. Its parameter tag is the lower-case accessCode, and XML names are
	 * case-sensitive, so it cannot be swapped for the capitalized AccessCode used by
	 * AccessProduct.
	 */
	public static class RetrieveDailyAccessSummaryHistoryRequest {
		public static final String METHOD_NAME = "RetrieveDailyAccessSummaryHistory";
		public static final String SOAP_ACTION =
			"http://RTP.PelmeNo.CrmUserService/ICrmUserService/RetrieveDailyAccessSummaryHistory";
		public static final String REQUEST_TAG = "RetrieveDailyAccessSummaryHistory";

		/**
		 * REQUEST_NAMESPACE and NAMESPACE hold the same URI, so code reading either gets the same
		 * value.
		 */
		public static final String REQUEST_NAMESPACE = "http://RTP.PelmeNo.CrmUserService";
		public static final String NAMESPACE = "http://RTP.PelmeNo.CrmUserService";
		public static final String ACCESS_CODE_TAG = "accessCode";

		private RetrieveDailyAccessSummaryHistoryRequest() {}
	}

	/**
	 * The response wraps a single result element named by RESULTS_TAG; both constants sit beside
	 * the service namespace.
	 */
	public static class RetrieveDailyAccessSummaryHistoryResponse {
		public static final String NAMESPACE = "http://RTP.PelmeNo.CrmUserService";
		public static final String RESPONSE_NAMESPACE = "http://RTP.PelmeNo.CrmUserService";
		public static final String RESPONSE_TAG = "RetrieveDailyAccessSummaryHistoryResponse";
		public static final String RESULTS_TAG = "RetrieveDailyAccessSummaryHistoryResult";

		private RetrieveDailyAccessSummaryHistoryResponse() {}
	}

	/**
	 * The tag chain for a daily history runs from RESULTS_TAG to ScanDailyHistory, then one Scan
	 * per entry, with the entry fields listed in ScanDailyHistoryEntry.
	 */
	public static class RetrieveDailyAccessSummaryHistoryResult {
		public static final String NAMESPACE = "";
		public static final String SCAN_DAILY_HISTORY_TAG = "ScanDailyHistory";

		private RetrieveDailyAccessSummaryHistoryResult() {}
	}

	/**
	 * Scan is the repeated entry tag. ScanHistory and ScanSummaries use the same text, so the
	 * entry tag alone does not tell which call a Scan came from.
	 */
	public static class ScanDailyHistory {
		public static final String NAMESPACE = "";
		public static final String SCAN_SUMMARY_TAG = "Scan";

		private ScanDailyHistory() {}
	}

	/**
	 * Daily entries carry a date and a location description but no time of day, unlike
	 * ScanHistoryEntry.
	 */
	public static class ScanDailyHistoryEntry {
		public static final String NAMESPACE = "";
		public static final String ACCESS_DATE_TAG = "AccessDate";
		public static final String ACCESS_LOCATION_DESCR_TAG = "AccessLocationDescription";

		private ScanDailyHistoryEntry() {}
	}

	/**
	 * Uses the same request layout as the daily summary call: one lower-case accessCode parameter
	 * under the service namespace, with only the method name, action and operation tag changed.
	 */
	public static class RetrieveIndividualAccessScanHistoryRequest {
		public static final String METHOD_NAME = "RetrieveIndividualAccessScanHistory";
		public static final String SOAP_ACTION =
			"http://RTP.PelmeNo.CrmUserService/ICrmUserService/RetrieveIndividualAccessScanHistory";
		public static final String REQUEST_TAG = "RetrieveIndividualAccessScanHistory";

		public static final String REQUEST_NAMESPACE = "http://RTP.PelmeNo.CrmUserService";
		public static final String NAMESPACE = "http://RTP.PelmeNo.CrmUserService";
		public static final String ACCESS_CODE_TAG = "accessCode";

		private RetrieveIndividualAccessScanHistoryRequest() {}
	}

	/**
	 * Response wrapper for individual scan history; RESULTS_TAG names the element whose child is
	 * ScanHistory.
	 */
	public static class RetrieveIndividualAccessScanHistoryResponse {
		public static final String NAMESPACE = "http://RTP.PelmeNo.CrmUserService";
		public static final String RESPONSE_NAMESPACE = "http://RTP.PelmeNo.CrmUserService";
		public static final String RESPONSE_TAG = "RetrieveIndividualAccessScanHistoryResponse";
		public static final String RESULTS_TAG = "RetrieveIndividualAccessScanHistoryResult";

		private RetrieveIndividualAccessScanHistoryResponse() {}
	}

	/**
	 * Entry chain: ScanHistory, then repeated Scan elements read with the tags in
	 * ScanHistoryEntry.
	 */
	public static class RetrieveIndividualAccessScanHistoryResult {
		public static final String NAMESPACE = "";
		public static final String SCAN_HISTORY_TAG = "ScanHistory";

		private RetrieveIndividualAccessScanHistoryResult() {}
	}

	public static class ScanHistory {
		public static final String NAMESPACE = "";
		public static final String SCAN_SUMMARY_TAG = "Scan";

		private ScanHistory() {}
	}

	/**
	 * Adds AccessTime to the daily entry fields, so date and time arrive as two separate elements.
	 */
	public static class ScanHistoryEntry {
		public static final String NAMESPACE = "";
		public static final String ACCESS_DATE_TAG = "AccessDate";
		public static final String ACCESS_TIME_TAG = "AccessTime";
		public static final String ACCESS_LOCATION_DESCR_TAG = "AccessLocationDescription";

		private ScanHistoryEntry() {}
	}

	/**
	 * The third history call with the accessCode parameter layout; only the method name, action
	 * and operation tag differ from the other two.
	 */
	public static class RetrieveAccessSummaryHistoryRequest {
		public static final String METHOD_NAME = "RetrieveAccessSummaryHistory";
		public static final String SOAP_ACTION =
			"http://RTP.PelmeNo.CrmUserService/ICrmUserService/RetrieveAccessSummaryHistory";
		public static final String REQUEST_TAG = "RetrieveAccessSummaryHistory";

		public static final String REQUEST_NAMESPACE = "http://RTP.PelmeNo.CrmUserService";
		public static final String NAMESPACE = "http://RTP.PelmeNo.CrmUserService";
		public static final String ACCESS_CODE_TAG = "accessCode";

		private RetrieveAccessSummaryHistoryRequest() {}
	}

	public static class RetrieveAccessSummaryHistoryResponse {
		public static final String NAMESPACE = "http://RTP.PelmeNo.CrmUserService";
		public static final String RESPONSE_NAMESPACE = "http://RTP.PelmeNo.CrmUserService";
		public static final String RESPONSE_TAG = "RetrieveAccessSummaryHistoryResponse";
		public static final String RESULTS_TAG = "RetrieveAccessSummaryHistoryResult";

		private RetrieveAccessSummaryHistoryResponse() {}
	}

	/**
	 * The result's child is ScanSummaryHistory, whose repeated Scan entries use the tags in
	 * ScanSummary.
	 */
	public static class RetrieveAccessSummaryHistoryResult {
		public static final String NAMESPACE = "";
		public static final String SCAN_SUMMARY_HISTORY_TAG = "ScanSummaryHistory";

		private RetrieveAccessSummaryHistoryResult() {}
	}

	public static class ScanSummaries {
		public static final String NAMESPACE = "";
		public static final String SCAN_SUMMARY_TAG = "Scan";

		private ScanSummaries() {}
	}

	/**
	 * Holds the tags of the six child elements of one summary Scan entry.
	 */
	public static class ScanSummary {
		public static final String NAMESPACE = "";
		public static final String FIRST_USE_DATE_TAG = "FirstUseDate";
		public static final String LAST_USE_DATE_TAG = "LastUseDate";
		public static final String SCANS_TAG = "Scans";
		public static final String DAYS_TAG = "Days";
		public static final String MAX_DAYS_TAG = "MaxDays";
		public static final String REMAINING_DAYS_TAG = "RemainingDays";

		private ScanSummary() {}
	}

	/**
	 * Tag pair for a display name and a value, both under this holder's NAMESPACE.
	 */
	public static class ScanSummaryEntry {
		public static final String NAMESPACE = "";
		public static final String DISPLAY_NAME = "DisplayName";
		public static final String VALUE = "Value";
	}

	/**
	 * Charge history takes two parameters, the lower-case customerId and resortChargePaymentCode,
	 * instead of the accessCode used by the access history calls.
	 */
	public static class RetrieveResortChargeTransactionHistoryRequest {
		public static final String METHOD_NAME = "RetrieveResortChargeTransactionHistory";
		public static final String SOAP_ACTION =
			"http://RTP.PelmeNo.CrmUserService/ICrmUserService/RetrieveResortChargeTransactionHistory";
		public static final String REQUEST_TAG = "RetrieveResortChargeTransactionHistory";

		public static final String REQUEST_NAMESPACE = "http://RTP.PelmeNo.CrmUserService";
		public static final String NAMESPACE = "http://RTP.PelmeNo.CrmUserService";
		public static final String CUSTOMER_ID_TAG = "customerId";
		public static final String PAYMENT_CODE_TAG = "resortChargePaymentCode";

		private RetrieveResortChargeTransactionHistoryRequest() {}
	}

	public static class RetrieveResortChargeTransactionHistoryResponse {
		public static final String NAMESPACE = "http://RTP.PelmeNo.CrmUserService";
		public static final String RESPONSE_NAMESPACE = "http://RTP.PelmeNo.CrmUserService";
		public static final String RESPONSE_TAG = "RetrieveResortChargeTransactionHistoryResponse";
		public static final String RESULTS_TAG = "RetrieveResortChargeTransactionHistoryResult";

		private RetrieveResortChargeTransactionHistoryResponse() {}
	}

	/**
	 * Declares tags for both a TransactionHistory element and an UnknownError element on the same
	 * result holder.
	 */
	public static class RetrieveResortChargeTransactionHistoryResult {
		public static final String NAMESPACE = "";
		public static final String TRANSACTION_HISTORY_TAG = "TransactionHistory";
		public static final String UNKNOWN_ERROR_TAG = "UnknownError";

		private RetrieveResortChargeTransactionHistoryResult() {}
	}

	/**
	 * Transactions repeats Transaction elements, each read with the date, amount and location tags
	 * in the holder below.
	 */
	public static class Transactions {
		public static final String NAMESPACE = "";
		public static final String TRANSACTION_TAG = "Transaction";

		private Transactions() {}
	}

	public static class Transaction {
		public static final String NAMESPACE = "";
		public static final String TRANSACTION_DATE_TAG = "TransactionDate";
		public static final String TRANSACTION_AMOUNT_TAG = "TransactionAmount";
		/**
		 * The constant name says SALES, but the tag text is SaleLocationDescription, the same text
		 * AccessProduct uses.
		 */
		public static final String SALES_LOCATION_DESCR_TAG = "SaleLocationDescription";

		private Transaction() {}
	}

	/**
	 * Nests customerId inside a request element: operation tag, then SUBREQUEST_TAG, then
	 * CUSTOMER_ID_TAG. All three namespace constants hold the same service URI.
	 */
	public static class RetrievePrepaidAccessProductsRequest {
		public static final String METHOD_NAME = "RetrievePrepaidAccessProducts";
		public static final String SOAP_ACTION =
			"http://RTP.PelmeNo.CrmUserService/ICrmUserService/RetrievePrepaidAccessProducts";
		public static final String REQUEST_TAG = "RetrievePrepaidAccessProducts";
		public static final String SUBREQUEST_TAG = "request";

		public static final String REQUEST_NAMESPACE = "http://RTP.PelmeNo.CrmUserService";
		public static final String CUSTOMER_NAMESPACE = "http://RTP.PelmeNo.CrmUserService";
		public static final String SUBREQUEST_NAMESPACE = "http://RTP.PelmeNo.CrmUserService";
		public static final String CUSTOMER_ID_TAG = "customerId";

		private RetrievePrepaidAccessProductsRequest() {}
	}

	public static class RetrievePrepaidAccessProductsResponse {
		public static final String NAMESPACE = "http://RTP.PelmeNo.CrmUserService";
		public static final String RESPONSE_NAMESPACE = "http://RTP.PelmeNo.CrmUserService";
		public static final String RESPONSE_TAG = "RetrievePrepaidAccessProductsResponse";
		public static final String RESULTS_TAG = "RetrievePrepaidAccessProductsResult";

		private RetrievePrepaidAccessProductsResponse() {}
	}

	/**
	 * Its namespace constant is named ACCESS_PRODUCTS_NAMESPACE rather than NAMESPACE, so code
	 * expecting a NAMESPACE field on every holder will not find one here.
	 */
	public static class RetrievePrepaidAccessProductsResult {
		public static final String ACCESS_PRODUCTS_NAMESPACE = "";
		public static final String ACCESS_PRODUCTS_TAG = "AccessProducts";

		private RetrievePrepaidAccessProductsResult() {}
	}

	/**
	 * AccessProducts repeats AccessProduct elements under its own namespace constant.
	 */
	public static class AccessProducts {
		public static final String NAMESPACE = "";
		public static final String ACCESS_PRODUCT_TAG = "AccessProduct";

		private AccessProducts() {}
	}

	/**
	 * Holds nine child tags of one prepaid access product. AccessCode here is capitalized, unlike
	 * the accessCode request parameter.
	 */
	public static class AccessProduct {
		public static final String NAMESPACE = "";
		public static final String ACCESS_CODE_TAG = "AccessCode";
		public static final String PREPAID_ACCESS_STATUS_CODE_TAG = "PrepaidAccessStatusCode";
		public static final String PREPAID_ACCESS_STATUS_DESCR_TAG = "PrepaidAccessStatusDescription";
		public static final String SALE_LOCATION_DESCR_TAG = "SaleLocationDescription";
		public static final String PRODUCT_HEADER_DESCR_TAG = "ProductHeaderDescription";
		public static final String PRODUCT_DESCR_TAG = "ProductDescription";
		public static final String EXPIRATION_DATE_TAG = "ExpirationDate";
		public static final String EFFECTIVE_DATE_TAG = "EffectiveDate";
		public static final String TRANSACTION_ID_TAG = "TransactionId";

		private AccessProduct() {}
	}

	/**
	 * Container of UserProfile entries. NAMESPACE_ALT repeats NAMESPACE's URI, and
	 * MEDIAPROFILE_NAMESPACE equals PassMediaProfile.NAMESPACE.
	 */
	public static class UserProfiles {
		public static final String NAMESPACE = "http://userProfile.dalnetix.com/2011/02/01";
		public static final String MEDIAPROFILE_NAMESPACE = "http://passMediaProfile.dalnetix.com/2011/02/01";
		public static final String PROFILE_TAG = "UserProfile";

		public static final String NAMESPACE_ALT = "http://userProfile.dalnetix.com/2011/02/01";

		private UserProfiles() {}
	}

	/**
	 * A profile entry has a type code and a name. The typed profile holders below each pair a
	 * REQUEST_TYPE with a TYPE_TAG and a TYPE_NAMESPACE.
	 */
	public static class UserProfile {
		public static final String NAMESPACE = "http://userProfile.dalnetix.com/2011/02/01";
		public static final String TYPE_TAG = "ProfileTypeCode";
		public static final String NAME_TAG = "ProfileName";
		public static final String MEDIAPROFILE_NAMESPACE = "http://passMediaProfile.dalnetix.com/2011/02/01";

		public static final String NAMESPACE_ALT = "http://userProfile.dalnetix.com/2011/02/01";

		private UserProfile() {}
	}

	/**
	 * REQUEST_TYPE and TYPE_TAG hold the same text here, and NAMESPACE equals TYPE_NAMESPACE.
	 */
	public static class CreditCardProfile {
		public static final String NAMESPACE = "http://creditCardProfile.dalnetix.com/2011/02/01";
		public static final String REQUEST_TYPE = "CreditCardProfile";
		public static final String TYPE_NAMESPACE = "http://creditCardProfile.dalnetix.com/2011/02/01";
		public static final String TYPE_TAG = "CreditCardProfile";
		public static final String EXP_DATE_TAG = "ExpirationDate";
		public static final String ACCOUNT_NUMBER_TAG = "AccountNumber";
		public static final String NAME_ON_CARD_TAG = "NameOnCard";
		public static final String TOKEN_ID_TAG = "TokenId";

		private CreditCardProfile() {}
	}

	/**
	 * Here REQUEST_TYPE (StoredValueHistoryProfile) differs from TYPE_TAG (StoredValueProfile),
	 * unlike the credit-card profile, so the two cannot stand in for each other.
	 */
	public static class StoredValueProfile {
		public static final String NAMESPACE = "http://storedValueProfile.dalnetix.com/2011/02/01";
		public static final String REQUEST_TYPE = "StoredValueHistoryProfile";
		public static final String TYPE_NAMESPACE = "http://storedValueProfile.dalnetix.com/2011/02/01";
		public static final String TYPE_TAG = "StoredValueProfile";
		public static final String REMAINING_BAL_TAG = "RemainingBalance";

		private StoredValueProfile() {}
	}

	/**
	 * Namespace URIs compare as exact strings, and this one spells EmployeeProfile with a capital
	 * E, while the credit-card and stored-value profile URIs start in lower case.
	 */
	public static class EmployeeProfile {
		public static final String NAMESPACE = "http://EmployeeProfile.dalnetix.com/2011/02/01";
		public static final String REQUEST_TYPE = "EmployeeProfile";
		public static final String TYPE_NAMESPACE = "http://EmployeeProfile.dalnetix.com/2011/02/01";
		public static final String TYPE_TAG = "EmployeeProfile";
		public static final String EMPLOYEE_TYPE_CODE_TAG = "EmployeeTypeCode";
		public static final String EMPLOYEE_TYPE_DESC_TAG = "EmployeeTypeDescription";
		public static final String EMPLOYEE_DEPT_CODE_TAG = "EmployeeDepartmentCode";
		public static final String EMPLOYEE_DEPT_DESC_TAG = "EmployeeDepartmentDescription";
		public static final String RESORT_CODE_TAG = "ResortCode";
		public static final String RESORT_DESC_TAG = "ResortDescription";

		private EmployeeProfile() {}
	}

	/**
	 * The namespace is capitalized here as well, so it must be kept exactly as written.
	 */
	public static class ClubProfile {
		public static final String NAMESPACE = "http://ClubProfile.dalnetix.com/2011/02/01";
		public static final String REQUEST_TYPE = "ClubProfile";
		public static final String TYPE_NAMESPACE = "http://ClubProfile.dalnetix.com/2011/02/01";
		public static final String TYPE_TAG = "ClubProfile";
		public static final String CLUB_CODE_TAG = "ClubCode";
		public static final String CLUB_DESC_TAG = "ClubDescription";

		private ClubProfile() {}
	}

	/**
	 * Carries a code, a description and a value for each user property, with the namespace
	 * capitalized like the employee and club profiles.
	 */
	public static class UserPropertyProfile {
		public static final String NAMESPACE = "http://UserPropertyProfile.dalnetix.com/2011/02/01";
		public static final String REQUEST_TYPE = "UserPropertyProfile";
		public static final String TYPE_NAMESPACE = "http://UserPropertyProfile.dalnetix.com/2011/02/01";
		public static final String TYPE_TAG = "UserPropertyProfile";
		public static final String CODE_TAG = "UserPropertyCode";
		public static final String DESCRIPTION_TAG = "UserPropertyDescription";
		public static final String VALUE_TAG = "UserPropertyValue";

		private UserPropertyProfile() {}
	}

	/**
	 * The namespace spells nonloaded in lower case, while REQUEST_TYPE and TYPE_TAG use NonLoaded;
	 * each must be kept exactly as written.
	 */
	public static class NonLoadedAccessProfile {
		public static final String NAMESPACE = "http://nonloadedAccessProfile.dalnetix.com/2011/02/01";
		public static final String REQUEST_TYPE = "NonLoadedAccessProfile";
		public static final String TYPE_NAMESPACE = "http://nonloadedAccessProfile.dalnetix.com/2011/02/01";
		public static final String TYPE_TAG = "NonLoadedAccessProfile";
		public static final String PRODUCT_DESCRIPTION_TAG = "ProductDescription";
		/**
		 * The tag text is AccessHotlistCode, one word, even though the constant name splits
		 * HOT_LIST.
		 */
		public static final String ACCESS_HOT_LIST_CODE_TAG = "AccessHotlistCode";
		public static final String RETURNED_IND_TAG = "ReturnedInd";
		public static final String PRODUCT_HEADER_CODE_TAG = "ProductHeaderCode";
		public static final String ACCESS_CODE_TAG = "AccessCode";

		private NonLoadedAccessProfile() {}
	}

	/**
	 * NAMESPACE is the same URI that UserProfiles and UserProfile expose as
	 * MEDIAPROFILE_NAMESPACE.
	 */
	public static class PassMediaProfile {
		public static final String NAMESPACE = "http://passMediaProfile.dalnetix.com/2011/02/01";
		public static final String REQUEST_TYPE = "PassMediaProfile";
		public static final String TYPE_NAMESPACE = "http://passMediaProfile.dalnetix.com/2011/02/01";
		public static final String TYPE_TAG = "PassMediaProfile";
		public static final String PASS_MEDIA_CODE_TAG = "PassMediaCode";
		public static final String MEDIA_HOTLIST_CODE_TAG = "MediaHotlistCode";
		public static final String PRODUCT_HEADER_DESCRIPTION_TAG = "ProductHeaderDescription";
		public static final String PRODUCT_DESCRIPTION_TAG = "ProductDescription";
		public static final String RFID_TAG = "Rfid";

		private PassMediaProfile() {}
	}

	/**
	 * EmailAddress is the only child tag declared for this profile.
	 */
	public static class EmailProfile {
		public static final String NAMESPACE = "http://emailProfile.dalnetix.com/2011/02/01";
		public static final String REQUEST_TYPE = "EmailProfile";
		public static final String TYPE_NAMESPACE = "http://emailProfile.dalnetix.com/2011/02/01";
		public static final String TYPE_TAG = "EmailProfile";
		public static final String EMAIL_TAG = "EmailAddress";

		private EmailProfile() {}
	}

	/**
	 * Nests RetrieveUserProfiles, then request, both in the service namespace. CustomerId and
	 * UserProfiles sit under NAMESPACE, and PROFILE_TAG, the plain tag string, is paired with
	 * PROFILE_NAMESPACE rather than NAMESPACE.
	 */
	public static class RetreiveUserProfilesRequest {
		public static final String METHOD_NAME = "RetrieveUserProfiles";
		public static final String SOAP_ACTION =
			"http://RTP.PelmeNo.CrmUserService/ICrmUserService/RetrieveUserProfiles";
		public static final String REQUEST_TAG = "RetrieveUserProfiles";
		public static final String SUBREQUEST_TAG = "request";
		public static final String PROFILE_TAG = "string";

		public static final String REQUEST_NAMESPACE = "http://RTP.PelmeNo.CrmUserService";
		public static final String SUBREQUEST_NAMESPACE = "http://RTP.PelmeNo.CrmUserService";
		public static final String NAMESPACE = "http://userProfileRequest.dalnetix.com/2011/02/01";
		public static final String PROFILE_NAMESPACE = "http://schemas.microsoft.com/2003/10/Serialization/Arrays";

		public static final String USER_PROFILES_TAG = "UserProfiles";
		/**
		 * CustomerId is capitalized here, unlike the lower-case customerId of the prepaid and
		 * charge-history requests.
		 */
		public static final String CUSTOMER_ID_TAG = "CustomerId";

		private RetreiveUserProfilesRequest() {}
	}

	/**
	 * Response wrapper whose RESULTS_TAG names the element described by
	 * RetrieveUserProfilesResult.
	 */
	public static class RetrieveUserProfilesResponse {
		public static final String NAMESPACE = "http://RTP.PelmeNo.CrmUserService";
		public static final String RESPONSE_NAMESPACE = "http://RTP.PelmeNo.CrmUserService";
		public static final String RESPONSE_TAG = "RetrieveUserProfilesResponse";
		public static final String RESULTS_TAG = "RetrieveUserProfilesResult";

		private RetrieveUserProfilesResponse() {}
	}

	/**
	 * PROFILES_NAMESPACE differs from UserProfiles.NAMESPACE, so the UserProfiles element in this
	 * result and the entries inside it are matched under different URIs.
	 */
	public static class RetrieveUserProfilesResult {
		public static final String MESSAGE_TAG = "Message";
		public static final String PROFILES_TAG = "UserProfiles";
		public static final String STATUS_TAG = "ResponseStatus";

		public static final String MESSAGE_NAMESPACE = "http://responseBase.dalnetix.com/2011/02/01";
		public static final String PROFILES_NAMESPACE = "http://userProfiles.dalnetix.com/2011/02/01";
		public static final String STATUS_NAMESPACE = "http://responseBase.dalnetix.com/2011/02/01";

		private RetrieveUserProfilesResult() {}
	}

	/**
	 * Purchase call on the order service. SOAP_ACTION is NAMESPACE plus a service segment and
	 * METHOD_NAME, NAMESPACE equals REQUEST_NAMESPACE, and the operation element holds one
	 * completeProductPurchaseParameters child.
	 */
	public static class CompleteProductPurchaseRequest {
		public static final String METHOD_NAME = "CompleteProductPurchase";
		public static final String SOAP_ACTION =
			"http://orderservice.dalnetix.com/2011/02/01/OrderService/CompleteProductPurchase";
		public static final String NAMESPACE = "http://orderservice.dalnetix.com/2011/02/01";

		public static final String REQUEST_TAG = "CompleteProductPurchase";
		public static final String PURCH_PARAMS_TAG = "completeProductPurchaseParameters";
		public static final String REQUEST_NAMESPACE = "http://orderservice.dalnetix.com/2011/02/01";

		private CompleteProductPurchaseRequest() {}
	}

	/**
	 * Parameters carry Customer, Payment and AppliedAuthorizations children; the constant name
	 * says AUTHORIZATIONDATA, but the tag text is AppliedAuthorizations.
	 */
	public static class CompleteProductPurchaseParameters {
		public static final String NAMESPACE = "http://completeProductPurchaseRequest.dalnetix.com/2011/02/01";

		public static final String CUSTOMER_TAG = "Customer";
		public static final String PAYMENT_TAG = "Payment";
		public static final String AUTHORIZATIONDATA_TAG = "AppliedAuthorizations";

		private CompleteProductPurchaseParameters() {}
	}

	/**
	 * Groups card details, a payment type, a billing address and an amount as child tags in the
	 * payment namespace.
	 */
	public static class Payment {
		public static final String NAMESPACE = "http://payment.dalnetix.com/2011/02/01";

		public static final String CC_DETAILS_TAG = "CreditCardDetails";
		public static final String PAYMENT_TYPE_TAG = "PaymentType";
		public static final String BILLING_ADDR_TAG = "BillingAddress";
		public static final String AMOUNT_TAG = "Amount";

		private Payment() {}
	}

	public static class CreditCardDetails {
		public static final String NAMESPACE = "http://creditCardDetails.dalnetix.com/2011/02/01";

		public static final String ACCOUNT_NUM_TAG = "AccountNumber";
		/**
		 * The constant name reads CCV2, but the tag text is CVV2, and the text is what the XML
		 * element is named.
		 */
		public static final String CCV2_TAG = "CVV2";
		public static final String EXPIRE_DATE_TAG = "ExpirationDate";
		public static final String NAME_TAG = "NameOnCard";
		public static final String TOKEN_TAG = "TokenId";

		private CreditCardDetails() {}
	}

	/**
	 * Only two address tags are declared: the first address line and the postal code.
	 */
	public static class BillingAddress {
		public static final String NAMESPACE = "http://billingAddress.dalnetix.com/2011/02/01";

		public static final String ADDR1_TAG = "AddressLine1";
		public static final String POSTAL_CODE_TAG = "PostalCode";

		private BillingAddress() {}
	}

	/**
	 * Child tags for the Customer element that the purchase, stored-value, add-product and
	 * search-criteria holders name through their own Customer tag constants.
	 */
	public static class Customer {
		public static final String NAMESPACE = "http://customer.dalnetix.com/2011/02/01";

		/**
		 * The constant name is CUSTOM_ID_TAG, but its text is CustomerId.
		 */
		public static final String CUSTOM_ID_TAG = "CustomerId";
		public static final String EMAIL_TAG = "Email";
		public static final String FIRST_NAME_TAG ="FirstName";
		public static final String LAST_NAME_TAG ="LastName";
		public static final String BIRTH_DATE_TAG ="BirthDate";

		public static final String MIDDLE_INITIAL_TAG = "MiddleInitial";

		private Customer() {}
	}
	
	/**
	 * Reuses the Customer constants through inheritance, so CustomerResponse.NAMESPACE and
	 * Customer.NAMESPACE are the same field. The super() call reaches Customer's private
	 * constructor because nested classes of one top-level class may use each other's private
	 * members.
	 */
	public static class CustomerResponse extends Customer {
		private CustomerResponse() {
			super();
		}
	}

	/**
	 * The result tag constant is COMPLETE_PURC_RESULT_TAG, not the RESULTS_TAG name used by the
	 * user-service responses.
	 */
	public static class CompleteProductPurchaseResponse {
		public static final String NAMESPACE = "http://orderservice.dalnetix.com/2011/02/01";
		public static final String RESPONSE_NAMESPACE = "http://orderservice.dalnetix.com/2011/02/01";
		public static final String RESPONSE_TAG = "CompleteProductPurchaseResponse";
		public static final String COMPLETE_PURC_RESULT_TAG = "CompleteProductPurchaseResult";

		private CompleteProductPurchaseResponse() {}
	}

	/**
	 * Message and ResponseStatus use the response-base namespace, while receipt text, order id and
	 * user profiles share one order-results namespace.
	 */
	public static class CompleteProductPurchaseResult {
		public static final String MESSAGE_TAG = "Message";
		public static final String MESSAGE_NAMESPACE = "http://responseBase.dalnetix.com/2011/02/01";

		public static final String STATUS_TAG = "ResponseStatus";
		public static final String STATUS_NAMESPACE = "http://responseBase.dalnetix.com/2011/02/01";

		public static final String RECEIPT_TEXT_TAG = "FormattedReceiptText";
		public static final String RECEIPT_TEXT_NAMESPACE = "http://completeOrderResults.dalnetix.com/2011/02/01";

		public static final String ORDER_ID_TAG = "OrderId";
		public static final String ORDER_NAMESPACE = "http://completeOrderResults.dalnetix.com/2011/02/01";

		public static final String USER_PROFILES_TAG = "UserProfiles";
		public static final String USER_PROFILES_NAMESPACE = "http://completeOrderResults.dalnetix.com/2011/02/01";

		private CompleteProductPurchaseResult() {}
	}

	// Same layout as complete product purchase; the result namespace is changed
	// and a Customer tag is added

	public static class CompleteProductPurchaseWithCustomerReturnRequest {
		/**
		 * Method name, action and operation tag all gain the WithCustomerReturn suffix, while
		 * PURCH_PARAMS_TAG keeps the same text as the plain purchase call.
		 */
		public static final String METHOD_NAME = "CompleteProductPurchaseWithCustomerReturn";
		public static final String SOAP_ACTION =
			"http://orderservice.dalnetix.com/2011/02/01/OrderService/CompleteProductPurchaseWithCustomerReturn";
		public static final String NAMESPACE = "http://orderservice.dalnetix.com/2011/02/01";

		public static final String REQUEST_TAG = "CompleteProductPurchaseWithCustomerReturn";
		public static final String PURCH_PARAMS_TAG = "completeProductPurchaseParameters";
		public static final String REQUEST_NAMESPACE = "http://orderservice.dalnetix.com/2011/02/01";

		private CompleteProductPurchaseWithCustomerReturnRequest() {}
	}

	/**
	 * The response and result tags also carry the suffix, so the plain purchase's tag constants do
	 * not match this response.
	 */
	public static class CompleteProductPurchaseWithCustomerReturnResponse {
		public static final String NAMESPACE = "http://orderservice.dalnetix.com/2011/02/01";
		public static final String RESPONSE_NAMESPACE = "http://orderservice.dalnetix.com/2011/02/01";
		public static final String RESPONSE_TAG = "CompleteProductPurchaseWithCustomerReturnResponse";
		public static final String COMPLETE_PURC_RESULT_TAG = "CompleteProductPurchaseWithCustomerReturnResult";

		private CompleteProductPurchaseWithCustomerReturnResponse() {}
	}

	public static class CompleteProductPurchaseWithCustomerReturnResult {
		public static final String MESSAGE_TAG = "Message";
		public static final String MESSAGE_NAMESPACE = "http://responseBase.dalnetix.com/2011/02/01";

		public static final String STATUS_TAG = "ResponseStatus";
		public static final String STATUS_NAMESPACE = "http://responseBase.dalnetix.com/2011/02/01";

		public static final String RECEIPT_TEXT_TAG = "FormattedReceiptText";
		public static final String RECEIPT_TEXT_NAMESPACE = "http://completeOrderResults.dalnetix.com/2012/01/01";

		public static final String ORDER_ID_TAG = "OrderId";
		public static final String ORDER_NAMESPACE = "http://completeOrderResults.dalnetix.com/2012/01/01";

		public static final String USER_PROFILES_TAG = "UserProfiles";
		public static final String USER_PROFILES_NAMESPACE = "http://completeOrderResults.dalnetix.com/2012/01/01";
		
		/**
		 * Customer comes back in the same order-results namespace as the receipt, order id and
		 * profiles.
		 */
		public static final String CUSTOMER_TAG = "Customer";
		public static final String CUSTOMER_NAMESPACE = "http://completeOrderResults.dalnetix.com/2012/01/01";

		private CompleteProductPurchaseWithCustomerReturnResult() {}
	}

	/**
	 * Stored-value purchase follows the order service's namespace and action pattern, with
	 * completeStoredValuePurchaseParameters as its child.
	 */
	public static class CompleteStoredValuePurchaseRequest {
		public static final String METHOD_NAME = "CompleteStoredValuePurchase";
		public static final String SOAP_ACTION =
			"http://orderservice.dalnetix.com/2011/02/01/OrderService/CompleteStoredValuePurchase";
		public static final String NAMESPACE = "http://orderservice.dalnetix.com/2011/02/01";

		public static final String REQUEST_TAG = "CompleteStoredValuePurchase";
		public static final String PURCH_PARAMS_TAG = "completeStoredValuePurchaseParameters";
		public static final String REQUEST_NAMESPACE = "http://orderservice.dalnetix.com/2011/02/01";

		private CompleteStoredValuePurchaseRequest() {}
	}

	/**
	 * Parameters add StoredValueAmount next to the Customer and Payment children that the product
	 * purchase also declares.
	 */
	public static class CompleteStoredValuePurchaseParameters {
		public static final String NAMESPACE = "http://completeStoredValuePurchase.dalnetix.com/2011/02/01";

		public static final String STORED_VALUE_AMT_TAG = "StoredValueAmount";

		public static final String CUSTOMER_TAG = "Customer";
		public static final String PAYMENT_TAG = "Payment";

		private CompleteStoredValuePurchaseParameters() {}
	}

	public static class CompleteStoredValuePurchaseResponse {
		public static final String NAMESPACE = "http://orderservice.dalnetix.com/2011/02/01";
		public static final String RESPONSE_NAMESPACE = "http://orderservice.dalnetix.com/2011/02/01";
		public static final String RESPONSE_TAG = "CompleteStoredValuePurchaseResponse";
		public static final String COMPLETE_PURC_RESULT_TAG = "CompleteStoredValuePurchaseResult";

		private CompleteStoredValuePurchaseResponse() {}
	}

	/**
	 * Field names differ from the product purchase result (ORDER_ID_NAMESPACE and
	 * PROFILE_NAMESPACE instead of ORDER_NAMESPACE and USER_PROFILES_NAMESPACE), and the returned
	 * profile tag is StoredValueProfile.
	 */
	public static class CompleteStoredValuePurchaseResult {
		public static final String MESSAGE_TAG = "Message";
		public static final String MESSAGE_NAMESPACE = "http://responseBase.dalnetix.com/2011/02/01";

		public static final String STATUS_TAG = "ResponseStatus";
		public static final String STATUS_NAMESPACE = "http://responseBase.dalnetix.com/2011/02/01";

		public static final String RECEIPT_TEXT_TAG = "FormattedReceiptText";
		public static final String RECEIPT_TEXT_NAMESPACE = "http://purchaseStoredValueResponse.dalnetix.com/2011/02/01";

		public static final String ORDER_ID_TAG = "OrderId";
		public static final String ORDER_ID_NAMESPACE = "http://purchaseStoredValueResponse.dalnetix.com/2011/02/01";

		public static final String STORED_VALUE_PROFILE_TAG = "StoredValueProfile";
		public static final String PROFILE_NAMESPACE = "http://purchaseStoredValueResponse.dalnetix.com/2011/02/01";

		private CompleteStoredValuePurchaseResult() {}
	}

	/**
	 * AddProduct sends addProductParameters, and SOAP_ACTION follows the same NAMESPACE, service
	 * segment and METHOD_NAME pattern as the other order calls.
	 */
	public static class AddProductRequest {
		public static final String METHOD_NAME = "AddProduct";
		public static final String SOAP_ACTION = "http://orderservice.dalnetix.com/2011/02/01/OrderService/AddProduct";
		public static final String NAMESPACE = "http://orderservice.dalnetix.com/2011/02/01";

		public static final String REQUEST_TAG = "AddProduct";
		public static final String ADD_PRODUCT_PARAMS_TAG = "addProductParameters";
		public static final String REQUEST_NAMESPACE = "http://orderservice.dalnetix.com/2011/02/01";

		private AddProductRequest() {}
	}

	/**
	 * ClearExistingProducts sits beside Customer and PurchasedProduct in the parameters element.
	 */
	public static class AddProductParameters {
		public static final String NAMESPACE = "http://addProductRequest.dalnetix.com/2011/02/01";

		public static final String CUSTOMER_TAG = "Customer";
		public static final String PURCHASED_PROD_TAG = "PurchasedProduct";
		public static final String CLEAR_EXISTING_PROD_TAG = "ClearExistingProducts";

		private AddProductParameters() {}
	}

	/**
	 * Request-side product line with product, date and quantity; its namespace differs from the
	 * response-side PurchaseProductResponse namespace.
	 */
	public static class PurchasedProduct {
		public static final String NAMESPACE = "http://purchaseProductRequest.dalnetix.com/2011/02/01";

		public static final String PROD_TAG = "Product";
		public static final String PROD_DATE_TAG = "ProductDate";
		public static final String QUANTITY_TAG = "Quantity";

		private PurchasedProduct() {}
	}

	public static class AddProductResponse {
		public static final String NAMESPACE = "http://orderservice.dalnetix.com/2011/02/01";
		public static final String RESPONSE_NAMESPACE = "http://orderservice.dalnetix.com/2011/02/01";
		public static final String RESPONSE_TAG = "AddProductResponse";
		public static final String ADD_PROD_RESULT_TAG = "AddProductResult";

		private AddProductResponse() {}
	}

	/**
	 * Declares no separate namespace constant for ShoppingCart or PurchasedProducts; besides the
	 * response-base pair, NAMESPACE is the only URI it offers.
	 */
	public static class AddProductResult {
		public static final String NAMESPACE = "http://addProductResults.dalnetix.com/2011/02/01";

		public static final String MESSAGE_TAG = "Message";
		public static final String MESSAGE_NAMESPACE = "http://responseBase.dalnetix.com/2011/02/01";

		public static final String STATUS_TAG = "ResponseStatus";
		public static final String STATUS_NAMESPACE = "http://responseBase.dalnetix.com/2011/02/01";

		public static final String SHOPPING_CART_TAG = "ShoppingCart";
		public static final String PURCHASED_PROD_TAG = "PurchasedProducts";

		private AddProductResult() {}
	}

	/**
	 * AuthorizationData and RequiredAuthorizations share this URI, and an authorization has a
	 * product code and text.
	 */
	public static class AuthorizationData {
		public static final String NAMESPACE = "http://authorizationData.dalnetix.com/2011/02/01";

		public static final String PRODUCT_CODE_TAG = "ProductCode";
		public static final String TEXT_TAG = "Text";

		private AuthorizationData() {}
	}

	public static class RequiredAuthorizations {
		public static final String NAMESPACE = "http://authorizationData.dalnetix.com/2011/02/01";

		public static final String AUTHORIZATION_DATA_TAG = "AuthorizationData";

		private RequiredAuthorizations() {}
	}

	/**
	 * REQUIRED_AUTHORIZATIONS_TAG names the element whose AuthorizationData children are described
	 * by RequiredAuthorizations, beside the cart id, tax and owed amount tags.
	 */
	public static class ShoppingCart {
		public static final String NAMESPACE = "http://shoppingCart.dalnetix.com/2011/02/01";

		public static final String SHOP_CART_ID_TAG = "ShoppingCartId";
		public static final String TAX_AMT_TAG = "TaxAmount";
		public static final String OWE_AMT_TAG = "OweAmount";
		public static final String REQUIRED_AUTHORIZATIONS_TAG = "RequiredAuthorizations";

		private ShoppingCart() {}
	}

	/**
	 * PurchasedProducts repeats PurchaseProductResponse entries, and both holders use the same
	 * purchase-response URI.
	 */
	public static class PurchasedProducts {
		public static final String NAMESPACE = "http://purchaseProductResponse.dalnetix.com/2011/02/01";

		public static final String PURCHASE_PRODUCT_RESP_TAG = "PurchaseProductResponse";

		private PurchasedProducts() {}
	}

	public static class PurchaseProductResponse {
		public static final String NAMESPACE = "http://purchaseProductResponse.dalnetix.com/2011/02/01";

		/**
		 * The Product child uses PRODUCT_TAG_NAMESPACE, the product namespace, while the other
		 * fields stay under NAMESPACE.
		 */
		public static final String PRODUCT_TAG = "Product";
		public static final String PRODUCT_TAG_NAMESPACE = "http://product.dalnetix.com/2011/02/01";
		public static final String PROD_DATE_TAG = "ProductDate";
		public static final String QTY_TAG = "Quantity";
		public static final String TAX_AMT_TAG = "TaxAmount";
		public static final String TOTAL_PRICE_TAG = "TotalPrice";

		private PurchaseProductResponse() {}
	}

	/*
	 * GetProduct Request and response objects
	 */
	public static class GetProductsRequest {
		/**
		 * Catalog lookup on the product service; the operation element has one
		 * productSearchCriteria child.
		 */
		public static final String METHOD_NAME = "GetProducts";
		public static final String SOAP_ACTION =
			"http://productservice.dalnetix.com/2011/02/01/ProductService/GetProducts";
		public static final String NAMESPACE = "http://productservice.dalnetix.com/2011/02/01";

		public static final String REQUEST_TAG = "GetProducts";
		public static final String PRODUCT_SEARCH_CRITERIA_TAG = "productSearchCriteria";

		private GetProductsRequest() {}
	}

	/**
	 * Criteria carry a Customer element and a ProductDate; the constant is named CUSTOM_TAG, but
	 * its text is Customer.
	 */
	public static class ProductSearchCriteria {
		public static final String NAMESPACE = "http://productSearchCriteria.dalnetix.com/2011/02/01";

		public static final String CUSTOM_TAG = "Customer";
		public static final String PRODUCT_DATE_TAG = "ProductDate";

		private ProductSearchCriteria() {}
	}

	public static class GetProductsResponse {
		public static final String NAMESPACE = "http://productservice.dalnetix.com/2011/02/01";
		public static final String RESPONSE_NAMESPACE = "http://productservice.dalnetix.com/2011/02/01";
		public static final String RESPONSE_TAG = "GetProductsResponse";
		public static final String RESULTS_TAG = "GetProductsResult";

		private GetProductsResponse() {}
	}

	/**
	 * RESPONSE_STATUS_TAG has no namespace constant of its own; RESULT_NAMESPACE holds the
	 * response-base URI, and ProductGroupList sits under PRODUCT_NAMESPACE.
	 */
	public static class GetProductsResult {
		public static final String MESSAGE_TAG = "Message";
		public static final String RESULT_NAMESPACE = "http://responseBase.dalnetix.com/2011/02/01";

		public static final String PRODUCT_GROUP_LIST_TAG = "ProductGroupList";
		public static final String PRODUCT_NAMESPACE = "http://productSearchResults.dalnetix.com/2011/02/01";

		public static final String RESPONSE_STATUS_TAG = "ResponseStatus";

		private GetProductsResult() {}
	}

	/**
	 * Catalog nesting runs ProductGroupList, ProductGroup, ProductCategories, ProductCategory,
	 * Products, Product, each named by a tag constant on its parent holder.
	 */
	public static class ProductGroupList {
		public static final String NAMESPACE = "http://productGroup.dalnetix.com/2011/02/01";

		public static final String PRODUCT_GROUP_TAG = "ProductGroup";

		private ProductGroupList() {}
	}

	public static class ProductGroup {
		public static final String NAMESPACE = "http://productGroup.dalnetix.com/2011/02/01";

		public static final String CODE_TAG = "Code";
		public static final String DESCR_TAG = "Description";
		public static final String PRODUCT_CATEGORIES_TAG = "ProductCategories";

		private ProductGroup() {}
	}

	/**
	 * Holder and constant are plural, but the tag text is the singular ProductCategory, naming the
	 * repeated entry; ProductGroup's PRODUCT_CATEGORIES_TAG gives the plural container name.
	 */
	public static class ProductCategories {
		public static final String NAMESPACE = "http://productCategory.dalnetix.com/2011/02/01";
		public static final String PRODUCT_CATEGORIES_TAG = "ProductCategory";

		private ProductCategories() {}
	}

	public static class ProductCategory {
		public static final String NAMESPACE = "http://productCategory.dalnetix.com/2011/02/01";

		public static final String CODE_TAG = "Code";
		public static final String DESCR_TAG = "Description";
		public static final String PRODUCTS_TAG = "Products";

		private ProductCategory() {}
	}

	public static class Products {
		public static final String NAMESPACE = "http://product.dalnetix.com/2011/02/01";
		public static final String PRODUCT_TAG = "Product";

		private Products() {}
	}

	/**
	 * Leaf product fields; Products and Product share the product namespace also given by
	 * PurchaseProductResponse.PRODUCT_TAG_NAMESPACE.
	 */
	public static class Product {
		public static final String NAMESPACE = "http://product.dalnetix.com/2011/02/01";

		public static final String CODE_TAG = "Code";
		public static final String DESCR_TAG = "Description";
		public static final String PRICE_TAG = "Price";
		public static final String CURRENCY_SYMBOL_TAG = "CurrencySymbol";
		public static final String SHORTDESCRIPTION_TAG = "ShortDescription";

		private Product() {}
	}

	/*
	 * GetRfidProduct Request and response objects
	 */
	public static class GetRfidProductsRequest {
		/**
		 * Mirrors GetProducts, but its criteria tag is rfidReloadProductSearchCriteria.
		 */
		public static final String METHOD_NAME = "GetRfidProducts";
		public static final String SOAP_ACTION =
			"http://productservice.dalnetix.com/2011/02/01/ProductService/GetRfidProducts";
		public static final String NAMESPACE = "http://productservice.dalnetix.com/2011/02/01";

		public static final String REQUEST_TAG = "GetRfidProducts";
		public static final String PRODUCT_SEARCH_CRITERIA_TAG = "rfidReloadProductSearchCriteria";

		private GetRfidProductsRequest() {}
	}

	/**
	 * Adds an Rfid element to the Customer and ProductDate criteria of the plain product search.
	 */
	public static class RfidReloadProductSearchCriteria {
		public static final String NAMESPACE = "http://rfidReloadProductSearchCriteria.dalnetix.com/2011/02/01";

		public static final String CUSTOM_TAG = "Customer";
		public static final String RFID_TAG = "Rfid";
		public static final String PRODUCT_DATE_TAG = "ProductDate";

		private RfidReloadProductSearchCriteria() {}
	}

	public static class GetRfidProductsResponse {
		public static final String NAMESPACE = "http://productservice.dalnetix.com/2011/02/01";
		public static final String RESPONSE_NAMESPACE = "http://productservice.dalnetix.com/2011/02/01";
		public static final String RESPONSE_TAG = "GetRfidProductsResponse";
		public static final String RESULTS_TAG = "GetRfidProductsResult";

		private GetRfidProductsResponse() {}
	}

	/**
	 * Product entries come under ProductList in the RFID search-results namespace, while
	 * RESULT_NAMESPACE holds the response-base URI paired with Message and ResponseStatus.
	 */
	public static class GetRfidProductsResult {
		public static final String MESSAGE_TAG = "Message";
		public static final String PRODUCT_NAMESPACE = "http://rfidProductSearchResults.dalnetix.com/2011/02/01";
		public static final String PRODUCT_LIST_TAG = "ProductList";

		public static final String RESULT_NAMESPACE = "http://responseBase.dalnetix.com/2011/02/01";
		public static final String RESPONSE_STATUS_TAG = "ResponseStatus";

		private GetRfidProductsResult() {}
	}

}
