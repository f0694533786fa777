/*
 * Renders each queue entry as one sentence from the queue_word_line format, filled with a place
 * label, queue number, current number and waiting count. The place label depends on runtime type:
 * department plus optional doctor for G1216, the queue_title_drug window title for G1613, and
 * empty otherwise. No ViewHolder is kept; the single TextView is looked up on each call.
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
 * 候诊队列的精简版（没有取药队列时使用）：每行一句文字，
 * 如“内科 张医生：您的号 12，当前 8，前面还有 3 人”。
 */
public class WaitingQueueWordAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<GBodyDatable> mList;

	public WaitingQueueWordAdapter(Context context, List<GBodyDatable> list) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_waiting_queue_word, parent, false);
		}
		GBodyDatable item = mList.get(position);
		// Built by the same rules as the title in WaitingQueueAdapter, so both lists label entries
		// alike.
		String place;
		if (item instanceof G1216) {
			G1216 clinic = (G1216) item;
			place = text(clinic.getDeptName()) + (clinic.getDoctName() == null ? "" : " " + clinic.getDoctName());
		} else if (item instanceof G1613) {
			place = mContext.getString(R.string.queue_title_drug, text(((G1613) item).getWindowName()));
		} else {
			place = "";
		}
		((TextView) convertView.findViewById(R.id.item_queue_word_text)).setText(mContext.getString(
				R.string.queue_word_line, place, text(item.getQueueNo()), text(item.getCurrentNo()),
				text(item.getWaitCount())));
		return convertView;
	}

	/**
	 * Nulls become empty, so the format arguments never print "null".
	 */
	private static String text(String s) {
		return s == null ? "" : s;
	}
}
