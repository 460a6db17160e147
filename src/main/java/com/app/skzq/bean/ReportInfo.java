/*
 * Pairs a report reason with its checked state, which is kept as a string flag rather than a
 * boolean.
 */
package com.app.skzq.bean;

/**
 * 举报理由
 */
public class ReportInfo {

	private String reportText;// 举报理由
	private String isChecked;// "1"选中，"0"未选中

	public String getReportText() {
		return reportText;
	}

	public void setReportText(String reportText) {
		this.reportText = reportText;
	}

	public String getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(String isChecked) {
		this.isChecked = isChecked;
	}
}
