package com.peldalin.selfplatform.common.interfaces;

/**
 * "没有绑定就诊卡"对话框的回调，见 CommonUtils.showNoCardDialog。
 */
public interface INoCardCallback {

	/**
	 * @param isBind true: 用户选择现在绑定；false: 用户选择不绑定（或取消了对话框）
	 */
	void isBindNow(boolean isBind);
}
