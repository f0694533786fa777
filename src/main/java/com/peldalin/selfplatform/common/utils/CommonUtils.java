/*
 * Stateless helpers used across screens. Money text is formatted with two decimals and coloured,
 * time and date strings are normalised, and birth date and sex are read from resident ID numbers.
 * Messages reach the user as toasts or through the no-card dialog. The two public ID methods share
 * birthOf, which both checks the number's shape and extracts its date, so they accept exactly the
 * same inputs. Toasts always end up on the main thread, whichever thread reports the error.
 */
package com.peldalin.selfplatform.common.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.common.interfaces.INoCardCallback;
import com.peldalin.selfplatform.ui.base.BaseDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 通用工具：金额、日期、身份证信息、提示。
 */
public class CommonUtils {

	/** 金额文字的颜色 */
	private static final int CASH_COLOR = Color.parseColor("#FF6600");

	/** 金额文字（整段着色），可直接 setText */
	public static CharSequence cashText(String text) {
		if (text == null) {
			return "";
		}
		SpannableString span = new SpannableString(text);
		// The span covers the whole text, from 0 to its length.
		span.setSpan(new ForegroundColorSpan(CASH_COLOR), 0, text.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/** 金额，两位小数，如 12.50 */
	public static String formatCash(double money) {
		// Locale.US keeps the decimal point a '.' whatever the device language, so the result
		// parses back with Double.valueOf. For example, 12.5 gives "12.50" and 3.456 gives "3.46".
		return String.format(Locale.US, "%.2f", money);
	}

	/** 按 format（如 "%.0f"）格式化数字 */
	public static String formatNumber(double number, String format) {
		// format must hold a floating-point conversion such as %f; "%.0f" with 2.6 gives "3".
		return String.format(Locale.US, format, number);
	}

	/**
	 * 金额文本 -> 两位小数文本（可再用 Double.valueOf 解析）；空或不是数字时为 "0.00"。
	 */
	public static String getDoubleData(String money) {
		// Blank and unparsable inputs both fall back to "0.00", so callers never get null or an
		// exception. " 3.456 " becomes "3.46".
		if (money == null || money.trim().length() == 0) {
			return formatCash(0);
		}
		try {
			return formatCash(Double.parseDouble(money.trim()));
		} catch (NumberFormatException e) {
			return formatCash(0);
		}
	}

	/**
	 * 起止时间 -> "HH:mm-HH:mm"。接受 "HH:mm"、"HH:mm:ss"、"HHmm" 或带日期的 "yyyy-MM-dd HH:mm[:ss]"。
	 */
	public static String formatTimePoint(String startTime, String endTime) {
		return timePoint(startTime) + "-" + timePoint(endTime);
	}

	private static String timePoint(String time) {
		if (time == null) {
			return "";
		}
		String t = time.trim();
		// Only the part after the last space is kept, which drops a leading date as in "yyyy-MM-dd
		// 08:30:00".
		int space = t.lastIndexOf(' ');
		if (space >= 0) {
			t = t.substring(space + 1);
		}
		// Four bare digits are split in the middle: "0830" becomes "08:30".
		if (t.matches("\\d{4}")) {
			return t.substring(0, 2) + ":" + t.substring(2);
		}
		if (t.matches("\\d{1,2}:\\d{2}(:\\d{2})?")) {
			// Seconds are cut by keeping two characters after the first colon, so "8:30:00"
			// becomes "8:30". Any other text is returned trimmed but otherwise unchanged.
			int colon = t.indexOf(':');
			return t.substring(0, colon + 3);
		}
		return t;
	}

	/** 按 pattern 格式化日期；date 为 null 时返回 "" */
	public static String phareDateFormat(String pattern, Date date) {
		if (date == null) {
			return "";
		}
		// A new SimpleDateFormat is made per call, because instances are not thread-safe and the
		// pattern varies by caller.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** 按 pattern 解析日期文本 */
	public static Date stringPhaseDate(String text, String pattern) throws ParseException {
		if (text == null) {
			// Null is reported as a ParseException at offset 0, so callers handle it in the same
			// catch as bad text.
			throw new ParseException("null", 0);
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
	}

	/** 原地去掉列表中的 null 元素；list 为 null 时什么也不做 */
	public static void removeNull(List<?> list) {
		if (list != null) {
			// Passing Collections.singleton(null) makes removeAll drop every null, not just the
			// first one.
			list.removeAll(Collections.singleton(null));
		}
	}

	/**
	 * 身份证中的出生日期（yyyyMMdd），18 位或 15 位；不是身份证号码时返回 null。
	 */
	private static String birthOf(String idCard) {
		if (idCard == null) {
			return null;
		}
		String id = idCard.trim();
		// Eighteen characters means 17 digits plus a final digit or X; the birth date sits in
		// characters 6-13.
		if (id.matches("\\d{17}[0-9Xx]")) {
			return id.substring(6, 14);
		}
		if (id.matches("\\d{15}")) {
			// Fifteen-digit numbers hold yyMMdd in positions 6-11, and the year is always taken as
			// 19yy.
			return "19" + id.substring(6, 12);
		}
		return null;
	}

	/** 身份证 -> 出生日期 "yyyy年MM月dd日"；不是身份证号码时返回 "" */
	public static String getBirthFromIDCard(String idCard) {
		String birth = birthOf(idCard);
		if (birth == null) {
			return "";
		}
		// The "yyyyMMdd" text is cut at positions 4 and 6 to insert the year, month and day
		// characters.
		return birth.substring(0, 4) + "年" + birth.substring(4, 6) + "月" + birth.substring(6, 8) + "日";
	}

	/**
	 * 身份证 -> 性别：1 男，2 女（18 位看第 17 位，15 位看最后一位，奇数为男）。
	 * 
	 * @throws IllegalArgumentException 不是身份证号码
	 */
	public static int getSexFromIdCard(String idCard) {
		// birthOf is used here only as a shape check, which guarantees the character read below is
		// a digit.
		if (birthOf(idCard) == null) {
			throw new IllegalArgumentException("身份证号码不正确");
		}
		String id = idCard.trim();
		char c = id.length() == 18 ? id.charAt(16) : id.charAt(14);
		// An odd digit means male: '3' gives 1 and '4' gives 2.
		return (c - '0') % 2 == 1 ? 1 : 2;
	}

	/** 提示异常信息；没有信息时提示服务不可用。可在任意线程调用。 */
	public static void showError(Context context, Exception exception) {
		String msg = exception == null ? null : exception.getLocalizedMessage();
		if (msg == null) {
			// A null exception and an exception without a message both show the generic
			// service-disconnected text.
			msg = context.getString(R.string.msg_service_disconnected);
		}
		showToast(context, msg);
	}

	private static void showToast(final Context context, final String msg) {
		// A Toast must be made on a Looper thread, so calls from other threads are posted to the
		// main Looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * "没有绑定就诊卡，是否现在绑定？"对话框：选"是"回调 isBindNow(true)，选"否"或取消回调 isBindNow(false)。
	 */
	public static void showNoCardDialog(Context context, final INoCardCallback callback) {
		final BaseDialog dialog = new BaseDialog(context);
		dialog.showHeader(true);
		dialog.showFooter(true);
		// Touches outside are ignored, so only the two buttons or the back key close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(context.getString(R.string.core_dialog_title));
		dialog.setContent(context.getString(R.string.core_no_card_bind_now));
		dialog.setTwoButton(context.getString(R.string.core_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				d.dismiss();
				// Each button reports its own choice, so every way of closing the dialog leads to
				// exactly one isBindNow call.
				callback.isBindNow(false);
			}
		}, context.getString(R.string.core_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				d.dismiss();
				callback.isBindNow(true);
			}
		});
		// 返回键取消 = 不绑定（dismiss 不会触发 onCancel）
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				callback.isBindNow(false);
			}
		});
		dialog.show();
	}
}
