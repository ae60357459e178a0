/*
 * Lets a view supply SnowReportPresenter with its listeners for snow, grooming, lift and webcam
 * reports.
 */
package com.dalnetix.pelmeno.android.snowreport;

public interface ISnowReportView {

	SnowReportPresenter.SnowReportListener getSnowReportListener();

	SnowReportPresenter.GroomingReportListener getGroomingListener();

	SnowReportPresenter.LiftReportListener getLiftListener();

	SnowReportPresenter.WebcamReportListener getWebcamListener();

}
