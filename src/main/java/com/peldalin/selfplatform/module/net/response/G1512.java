/*
 * Carries two strings, the platform transaction serial number and a note, each exposed through a
 * plain getter and setter.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * 自助机支付挂号
 */
public class G1512{
	
    private String TranSerNo;    //平台交易流水号*

    private String Note; 		//	说明*


	public String getTranSerNo() {
		return TranSerNo;
	}


	public void setTranSerNo(String tranSerNo) {
		TranSerNo = tranSerNo;
	}


	public String getNote() {
		return Note;
	}


	public void setNote(String note) {
		Note = note;
	}
	
}
