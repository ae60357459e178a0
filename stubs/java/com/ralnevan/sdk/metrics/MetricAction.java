/* Stand-in for the Ralnevan push-notification SDK (com.ralnevan.sdk.metrics.MetricAction), not served
 * by any registry: the user actions the app reports with RalnevanSDK.addMetric. */
package com.ralnevan.sdk.metrics;

public enum MetricAction {
    NOTIF_DISP, NOTIF_RICH_ACTION, NOTIF_RICH_MAP, NOTIF_RICH_SHARED, RN_INBOX_CLICKED, SN_CLICKED
}
