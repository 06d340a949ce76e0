/*
 * Records a report: its ReportType, a content ID, the reported user, the reporter's ID, a reason,
 * a timestamp and a status number. The content ID, reporter ID and reason start empty. The
 * reported user and timestamp start null, and the status starts at 0. Because it is Serializable,
 * the GoogleUser held here must also be serializable for the report to be written out.
 */
package com.norrelin.googlephotostv.model;

import java.io.Serializable;

public class ReportItem implements Serializable
{
    ReportType reportType;
    String contentID="";
    /**
     * Holds a whole GoogleUser object rather than an ID string, and starts null.
     */
    GoogleUser reportedUserID=null;
    String reporterID="";
    String reportReason="";
    String timeStamp;
    /**
     * A plain int status whose only value set in this class is the default 0.
     */
    int reportStatus=0;

    public int getReportStatus() {
        return reportStatus;
    }

    public void setReportStatus(int reportStatus) {
        this.reportStatus = reportStatus;
    }

    public ReportType getReportType() {
        return reportType;
    }

    public void setReportType(ReportType reportType) {
        this.reportType = reportType;
    }

    public String getContentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public GoogleUser getReportedUserID() {
        return reportedUserID;
    }

    public void setReportedUserID(GoogleUser reportedUserID) {
        this.reportedUserID = reportedUserID;
    }

    public String getReporterID() {
        return reporterID;
    }

    public void setReporterID(String reporterID) {
        this.reporterID = reporterID;
    }

    public String getReportReason() {
        return reportReason;
    }

    public void setReportReason(String reportReason) {
        this.reportReason = reportReason;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
