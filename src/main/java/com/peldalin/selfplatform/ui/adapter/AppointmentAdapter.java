/*
 * Binds appointment records to recycled rows and runs the cancel flow from a row's button. getView
 * fills a ViewHolder and uses OrderStatus to pick the status text and whether the cancel button
 * shows. Tapping cancel opens a two-button confirm dialog; confirming calls cancelAppointment.
 * That call needs the card given earlier through setCardInfo and runs through AsyncTasks with a
 * progress message. Success is reported by a toast and a local broadcast; mList itself is not
 * edited.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.AsyncTasks;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1511;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G1510;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.base.BaseDialog;

import java.util.Date;
import java.util.List;

/**
 * 预约记录列表。已预约 (OrderStatus "1") 的记录可取消：确认后发送 1511，
 * 成功后发本地广播 "RegisterInfo"，RegisterInfoActivity 收到后重新加载列表。
 */
public class AppointmentAdapter extends BaseAdapter {

	private static final String TAG = AppointmentAdapter.class.getSimpleName();

	/** 预约状态：已预约 */
	private static final String STATUS_BOOKED = "1";

	private final List<G1510> mList;
	private final BaseActivity mActivity;
	// 查询预约记录所用的就诊卡，取消预约时上送
	private ExT_Phr_CardBindRec mCardInfo;

	/**
	 * The list is used as given, not copied, so clear() also empties the caller's list.
	 */
	public AppointmentAdapter(List<G1510> list, BaseActivity activity) {
		mList = list;
		mActivity = activity;
	}

	public void setCardInfo(ExT_Phr_CardBindRec cardInfo) {
		mCardInfo = cardInfo;
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and then recycled. Every field below is set on each call, so a
		// reused row keeps no text from an earlier record.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_appointment, parent, false);
			holder = new ViewHolder();
			holder.dept = (TextView) convertView.findViewById(R.id.item_appointment_dept);
			holder.status = (TextView) convertView.findViewById(R.id.item_appointment_status);
			holder.doctor = (TextView) convertView.findViewById(R.id.item_appointment_doctor);
			holder.time = (TextView) convertView.findViewById(R.id.item_appointment_time);
			holder.fee = (TextView) convertView.findViewById(R.id.item_appointment_fee);
			holder.identity = (TextView) convertView.findViewById(R.id.item_appointment_identity);
			holder.cancel = (Button) convertView.findViewById(R.id.item_appointment_cancel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final G1510 data = mList.get(position);
		holder.dept.setText(data.getDeptName());
		// Joins the two values with one space: ("D", "R") gives "D R", ("D", "") gives "D", and
		// (null, "R") gives "R".
		holder.doctor.setText(joinNonEmpty(data.getDoctName(), data.getRankName()));
		// A time region of "2" becomes the second entry of the timeRegion array. The date and that
		// text are then joined the same way.
		holder.time.setText(joinNonEmpty(data.getOrderDate(), timeRegionText(data.getTimeRegion())));
		// The fee text is the formatCash output followed by the currency-unit string.
		holder.fee.setText(CommonUtils.formatCash(data.getTotalRegFee())
				+ mActivity.getString(R.string.moneyUnit));

		// The identity line shows only when the hospital flag equals 1 and the record has a
		// non-empty identity. Otherwise it is hidden, so a recycled row never keeps an old
		// identity.
		if (HospitalParams.isShowOrderIdentity() == 1 && !TextUtil.isEmpty(data.getOrderIdentity())) {
			holder.identity.setText(mActivity.getString(R.string.appointment_identity, data.getOrderIdentity()));
			holder.identity.setVisibility(View.VISIBLE);
		} else {
			holder.identity.setVisibility(View.GONE);
		}

		// Only status "1" counts as booked. Any other value, including null, shows as cancelled
		// with no button.
		if (STATUS_BOOKED.equals(data.getOrderStatus())) {
			holder.status.setText(R.string.appointment_status_booked);
			holder.cancel.setVisibility(View.VISIBLE);
			// The listener captures this row's record, and each rebind replaces it.
			holder.cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCancelDialog(data);
				}
			});
		} else {
			holder.status.setText(R.string.appointment_status_cancelled);
			holder.cancel.setVisibility(View.GONE);
			// The listener is removed as well as hidden, so a recycled row cannot cancel the
			// record it showed before.
			holder.cancel.setOnClickListener(null);
		}
		return convertView;
	}

	private void showCancelDialog(final G1510 data) {
		BaseDialog dlg = new BaseDialog(mActivity);
		// The dialog closes only through its buttons, not by a tap outside it.
		dlg.setCanceledOnTouchOutside(false);
		dlg.showHeader(true);
		dlg.showFooter(true);
		dlg.setTitle(mActivity.getText(R.string.dialog_title_prompt));
		// A null date or department name is passed as an empty string, so the message never gets
		// null arguments.
		dlg.setContent(mActivity.getString(R.string.appointment_cancel_confirm,
				data.getOrderDate() == null ? "" : data.getOrderDate(),
				data.getDeptName() == null ? "" : data.getDeptName()));
		dlg.setTwoButton(mActivity.getString(R.string.dialog_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, mActivity.getString(R.string.dialog_cofirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The dialog is dismissed before the request starts; the dialog's cancel
						// button only dismisses.
						cancelAppointment(data);
					}
				});
		dlg.show();
	}

	private void cancelAppointment(final G1510 data) {
		// Without a card from setCardInfo nothing is sent, and the user sees a no-card toast.
		if (mCardInfo == null) {
			mActivity.showToast(R.string.msg_empty_no_card);
			return;
		}
		// The card is copied to a local before the task starts, so the request uses the card held
		// at confirm time even if setCardInfo changes it meanwhile.
		final ExT_Phr_CardBindRec card = mCardInfo;
		AsyncTasks.doAsyncTask(mActivity, mActivity.getString(R.string.appointment_cancelling),
				new AsyncCallback<Boolean>() {
					@Override
					public Boolean callAsync() throws Exception {
						Request<T1511> request = new Request<T1511>();
						request.setHeader(new THeader());
						request.getHeader().setFunCode(1511);
						request.getHeader().setAppTypeCode("9");
						request.getHeader().setAppCode("2");
						request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
						request.setBody(new T1511());
						request.getBody().setHospCode(WebUtil.HOSP_CODE);
						request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());
						request.getBody().setCardNo(card.getCardNo());
						request.getBody().setOrderID(data.getOrderID());
						// 失败时抛出带服务端消息的异常
						WebUtil.httpExecute(request, false);
						return Boolean.TRUE;
					}

					@Override
					public void onPostCall(Boolean result) {
						mActivity.showToast(R.string.appointment_cancel_success);
						// mList is left unchanged here, so the row still shows as booked until the
						// list is reloaded by a receiver of "RegisterInfo".
						LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("RegisterInfo"));
					}

					@Override
					public void onCallFailed(Exception exception) {
						Logger.e(TAG, "cancelAppointment#onCallFailed", exception);
						// The server message is shown when present, otherwise the generic
						// cancel-failed text.
						if (exception.getLocalizedMessage() != null) {
							mActivity.showToast(exception.getLocalizedMessage());
						} else {
							mActivity.showToast(R.string.appointment_cancel_failed);
						}
					}
				}, false);
	}

	/**
	 * Maps a 1-based number to the timeRegion array: " 1" trims to 1 and gives entry 0. "0", an
	 * out-of-range number or non-digits return the raw string. Null returns null, which
	 * joinNonEmpty then drops.
	 */
	private String timeRegionText(String timeRegion) {
		if (timeRegion == null) {
			return null;
		}
		String[] regions = mActivity.getResources().getStringArray(R.array.timeRegion);
		try {
			int index = Integer.parseInt(timeRegion.trim()) - 1;
			if (index >= 0 && index < regions.length) {
				return regions[index];
			}
		} catch (NumberFormatException e) {
			// 非数字时原样显示
		}
		return timeRegion;
	}

	private static String joinNonEmpty(String first, String second) {
		StringBuilder sb = new StringBuilder();
		if (first != null) {
			sb.append(first);
		}
		if (second != null && second.length() > 0) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(second);
		}
		return sb.toString();
	}

	static class ViewHolder {
		TextView dept;
		TextView status;
		TextView doctor;
		TextView time;
		TextView fee;
		TextView identity;
		Button cancel;
	}
}
