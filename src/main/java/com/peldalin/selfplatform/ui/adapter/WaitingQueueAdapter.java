/*
 * Renders queue entries typed as GBodyDatable and chooses the header by runtime type. G1216 rows
 * get department, doctor and location, G1613 rows get a window title from the queue_title_drug
 * format, and any other type gets an empty title. Queue number, current number, waiting count and
 * queue time come from the shared GBodyDatable getters, so every type fills the lower part of the
 * row the same way. Row views are cached in a ViewHolder kept in the view tag.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.module.net.response.G1216;
import com.peldalin.selfplatform.module.net.response.G1613;
import com.peldalin.selfplatform.module.net.response.GBodyDatable;

import java.util.List;

/**
 * 候诊队列（含取药队列时使用）。每行一个队列位置：
 * 候诊 (G1216) 显示科室、医生、地点；取药 (G1613) 显示窗口；都显示我的号、当前号、等候人数和排队时间。
 */
public class WaitingQueueAdapter extends BaseAdapter {

	private final Context mContext;
	/**
	 * A mixed list; the runtime type of each element decides which branch of getView draws it.
	 */
	private final List<GBodyDatable> mList;

	public WaitingQueueAdapter(Context context, List<GBodyDatable> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_waiting_queue, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.item_queue_title);
			holder.location = (TextView) convertView.findViewById(R.id.item_queue_location);
			holder.myNo = (TextView) convertView.findViewById(R.id.item_queue_my_no);
			holder.currentNo = (TextView) convertView.findViewById(R.id.item_queue_current_no);
			holder.waitCount = (TextView) convertView.findViewById(R.id.item_queue_wait_count);
			holder.time = (TextView) convertView.findViewById(R.id.item_queue_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GBodyDatable item = mList.get(position);
		if (item instanceof G1216) {
			G1216 clinic = (G1216) item;
			holder.title.setText(text(clinic.getDeptName())
					+ (clinic.getDoctName() == null ? "" : " " + clinic.getDoctName()));
			holder.location.setText(clinic.getLocation());
			// Location is hidden when null and reset to VISIBLE otherwise, because a recycled row
			// may have hidden it.
			holder.location.setVisibility(clinic.getLocation() == null ? View.GONE : View.VISIBLE);
		} else if (item instanceof G1613) {
			// The window name passes through text, so a null fills the format argument with empty
			// text.
			holder.title.setText(mContext.getString(R.string.queue_title_drug, text(((G1613) item).getWindowName())));
			holder.location.setVisibility(View.GONE);
		} else {
			// Unknown types still clear the title, so a recycled row does not show another entry's
			// header.
			holder.title.setText("");
			holder.location.setVisibility(View.GONE);
		}
		holder.myNo.setText(item.getQueueNo());
		holder.currentNo.setText(item.getCurrentNo());
		holder.waitCount.setText(item.getWaitCount());
		// Queue time goes through text, so a null shows only the label.
		holder.time.setText("排队时间：" + text(item.getQueueTime()));
		return convertView;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	static class ViewHolder {
		TextView title;
		TextView location;
		TextView myNo;
		TextView currentNo;
		TextView waitCount;
		TextView time;
	}
}
