/*
 * Pharmacy queue entry (1613) that adds a window name to GBodyDatable's queue fields and ordering.
 */
package com.peldalin.selfplatform.module.net.response;

/**
 * 取药排队(1613)
 */
public class G1613 extends GBodyDatable {

	private String WindowName;	//窗口名称

	public String getWindowName() {
		return WindowName;
	}
}
