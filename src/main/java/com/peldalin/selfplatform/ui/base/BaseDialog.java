/*
 * Wraps the dialog_base layout in a Dialog with no window title, and the constructor caches its
 * header, title, body, content text, footer and two buttons. Callers set text or swap the body
 * layout, then configure buttons. Each button becomes visible once set and forwards clicks to a
 * DialogInterface.OnClickListener with this dialog and a fixed which value, or dismisses the
 * dialog when no listener is given.
 */
package com.peldalin.selfplatform.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;

/**
 * 通用对话框（布局 dialog_base）：标题栏、内容区、底部左右两个按钮。
 * 按钮设置后才显示；按钮的监听器收到本对话框，左按钮 which 为 BUTTON_NEGATIVE，右按钮为 BUTTON_POSITIVE；
 * 没有监听器的按钮点击后关闭对话框。
 */
public class BaseDialog extends Dialog {

	private final View mHeader;
	private final TextView mTitle;
	private final ViewGroup mBody;
	private final TextView mContent;
	private final View mFooter;
	private final Button mLeftButton;
	private final Button mRightButton;

	public BaseDialog(Context context) {
		super(context);
		// Must come before setContentView, because a window feature cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_base);
		mHeader = findViewById(R.id.dialog_base_header);
		mTitle = (TextView) findViewById(R.id.dialog_base_title);
		mBody = (ViewGroup) findViewById(R.id.dialog_base_body);
		mContent = (TextView) findViewById(R.id.dialog_base_content);
		mFooter = findViewById(R.id.dialog_base_footer);
		mLeftButton = (Button) findViewById(R.id.dialog_base_left);
		mRightButton = (Button) findViewById(R.id.dialog_base_right);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Writes to the layout's own title view, since FEATURE_NO_TITLE removes the window title.
		mTitle.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		mTitle.setText(titleId);
	}

	/** 内容区显示一段文字 */
	public void setContent(String content) {
		mContent.setText(content);
	}

	/** 内容区换成给定布局，返回该布局的根视图 */
	public View setDialogContentView(int layoutResId) {
		mBody.removeAllViews();
		// Clears the body first. With attachToRoot true, inflate returns mBody, the body container
		// now holding the new layout, so findViewById on the result still finds the new views.
		return LayoutInflater.from(getContext()).inflate(layoutResId, mBody, true);
	}

	public void setLeftButton(String text, DialogInterface.OnClickListener listener) {
		setButton(mLeftButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
	}

	public void setRightButton(String text, DialogInterface.OnClickListener listener) {
		setButton(mRightButton, text, listener, DialogInterface.BUTTON_POSITIVE);
	}

	public void setTwoButton(String leftText, DialogInterface.OnClickListener leftListener, String rightText,
			DialogInterface.OnClickListener rightListener) {
		setLeftButton(leftText, leftListener);
		setRightButton(rightText, rightListener);
	}

	public void showHeader(boolean show) {
		mHeader.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showFooter(boolean show) {
		mFooter.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void setButton(Button button, String text, final DialogInterface.OnClickListener listener,
			final int which) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		// Replaces any earlier listener, so calling setLeftButton or setRightButton again rebinds
		// the button.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// With a listener the dialog stays open; the listener must call dismiss itself
					// if the dialog should close.
					listener.onClick(BaseDialog.this, which);
				} else {
					dismiss();
				}
			}
		});
	}
}
