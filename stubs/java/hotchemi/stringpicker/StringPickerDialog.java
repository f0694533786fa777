/*
 * Stand-in for the outside library class hotchemi.stringpicker.StringPickerDialog, which no package
 * registry serves. It is compiled with the app and holds only what the app calls: a support
 * DialogFragment that lists the String[] found in its arguments under the key
 * getString(R.string.string_picker_dialog_values) and hands the picked one to the host activity's
 * StringPickerDialog.OnClickListener.onClick(String).
 */
package hotchemi.stringpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.peldalin.phr.cssdyyy.R;

public class StringPickerDialog extends DialogFragment {

	/**
	 * 宿主 Activity 实现此接口，接收选中的字符串
	 */
	public interface OnClickListener {
		void onClick(String value);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final String[] values = getArguments() == null ? null
				: getArguments().getStringArray(getString(R.string.string_picker_dialog_values));
		final String[] items = values == null ? new String[0] : values;
		return new AlertDialog.Builder(getActivity())
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 列表项点击后对话框自行关闭
						if (getActivity() instanceof OnClickListener) {
							((OnClickListener) getActivity()).onClick(items[which]);
						}
					}
				})
				.setNegativeButton(R.string.dialog_cancel, null)
				.create();
	}
}
