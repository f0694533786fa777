package com.peldalin.selfplatform.common.interfaces;

/**
 * 带下划线文字的点击回调，见 TextUtil.addUnderlineText。
 */
public interface IHyperlinkText {

	/** 下划线文字被点击时调用（主线程） */
	void hyperlinkClick();
}
