/*
 * Holds no state; the constructor ignores both its context and its type.
 */
package com.peldalin.selfplatform.ui.service;

import android.content.Context;

/**
 * 首页“新功能”标记的数据来源。HomeLayoutAdapter 只创建它，目前不读取任何内容。
 */
public class NewFuncService {

	public NewFuncService(Context context, int type) {
	}
}
