/*
 * Groups a flat doctor list under department rows for an ExpandableListView. DoctorsData carries
 * the two lists in. group() rebuilds mDepts and mDoctors as parallel lists, with index i of one
 * matching index i of the other. The constructor and updateWithNotify both go through group();
 * updateWithNotify also refreshes the list.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.module.net.response.G1033;
import com.peldalin.selfplatform.module.net.response.G1034;

import java.util.ArrayList;
import java.util.List;

/**
 * 按科室分组的医生列表。分组 = 科室 (G1034)，子项 = DoctorClass 等于该科室
 * DoctorClassId 的医生 (G1033)。
 */
public class DoctorAsDepartExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * 科室与医生两个列表
	 */
	public static class DoctorsData {
		private List<G1034> Depts;
		private List<G1033> Doctors;

		public List<G1034> getDepts() {
			return Depts;
		}

		public void setDepts(List<G1034> depts) {
			Depts = depts;
		}

		public List<G1033> getDoctors() {
			return Doctors;
		}

		public void setDoctors(List<G1033> doctors) {
			Doctors = doctors;
		}
	}

	private final Context mContext;
	// 分组结果是自己的副本，数据源在后台线程被替换时不受影响
	private final List<G1034> mDepts = new ArrayList<G1034>();
	private final List<List<G1033>> mDoctors = new ArrayList<List<G1033>>();

	public DoctorAsDepartExpandableAdapter(Context context, DoctorsData data) {
		mContext = context;
		group(data);
	}

	/**
	 * 换成新数据并刷新列表
	 */
	public void updateWithNotify(DoctorsData data) {
		group(data);
		notifyDataSetChanged();
	}

	private void group(DoctorsData data) {
		mDepts.clear();
		mDoctors.clear();
		// With no departments there are no groups, even when doctors are present.
		if (data == null || data.getDepts() == null) {
			return;
		}
		for (G1034 dept : data.getDepts()) {
			if (dept == null) {
				continue;
			}
			List<G1033> doctors = new ArrayList<G1033>();
			// A department with a null DoctorClassId gets an empty doctor list but is still shown
			// as a group.
			if (data.getDoctors() != null && dept.getDoctorClassId() != null) {
				for (G1033 doctor : data.getDoctors()) {
					// Each department scans every doctor. A doctor therefore appears under every
					// department sharing its class id, and a doctor matching none is left out.
					if (doctor != null && dept.getDoctorClassId().equals(doctor.getDoctorClass())) {
						doctors.add(doctor);
					}
				}
			}
			// The department and its doctor list are added together, so the two lists stay the
			// same length.
			mDepts.add(dept);
			mDoctors.add(doctors);
		}
	}

	@Override
	public int getGroupCount() {
		return mDepts.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mDoctors.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDepts.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mDoctors.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_doctor_dept_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_doctor_dept_name))
				.setText(mDepts.get(groupPosition).getDoctorClassName());
		((TextView) convertView.findViewById(R.id.item_doctor_dept_count))
				.setText(mDoctors.get(groupPosition).size() + "人");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_doctor_child, parent, false);
		}
		G1033 doctor = mDoctors.get(groupPosition).get(childPosition);
		((TextView) convertView.findViewById(R.id.item_doctor_name)).setText(doctor.getName());
		((TextView) convertView.findViewById(R.id.item_doctor_profession)).setText(doctor.getProfession());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
