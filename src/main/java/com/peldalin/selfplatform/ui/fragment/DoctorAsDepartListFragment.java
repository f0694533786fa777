/*
 * Shows doctors grouped by department in an expandable list, with a popup of one doctor's details.
 * onCreateView must run before onActivityCreated, because the view fields it sets are used there.
 * onActivityCreated gives the adapter an empty shared DoctorsData. loadDataAsync then fills that
 * object from two server requests (fun codes 1033 and 1034) and hands it back to the adapter.
 * Tapping a doctor sends the 1033 request again with that doctor's record id, and shows the first
 * result in a popup under the tapped row. The popup is built only once and is closed by group
 * collapse, its close button, an outside touch, a second tap or onDestroyView.
 */
package com.peldalin.selfplatform.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1033;
import com.peldalin.selfplatform.module.net.request.T1034;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G1033;
import com.peldalin.selfplatform.module.net.response.G1034;
import com.peldalin.selfplatform.ui.adapter.DoctorAsDepartExpandableAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class DoctorAsDepartListFragment extends Fragment {

	private static final String TAG = DoctorAsDepartListFragment.class
			.getSimpleName();
	
	private View mLoadingView;

	private ExpandableListView mExDoctList;

	private TextView mEmptyText;

	private DoctorAsDepartExpandableAdapter mAdapter;

	/**
	 * The one object the adapter renders: loadDataAsync replaces its lists inside callAsync and
	 * returns this same instance to onPostCall.
	 */
	private DoctorAsDepartExpandableAdapter.DoctorsData mWrapperData;

	/**
	 * Stays null until the first detail lookup returns a doctor; the popup views below are only
	 * valid after createDetailPopWIndow has run.
	 */
	private PopupWindow mPopWindow;

	private ImageView mPopImage;

	private TextView mPopName;

	private TextView mPopDept;

	private TextView mPopDuty;

	private TextView mPopSpecify;

	private View mPopContent;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mEmptyText.setText(R.string.msg_no_record);
		mEmptyText.setVisibility(View.GONE);
		// The empty text starts hidden and is shown by the list itself whenever the adapter
		// reports no items.
		mExDoctList.setEmptyView(mEmptyText);
		mExDoctList.setOnChildClickListener(mOnChildClickListener);
		mExDoctList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				if (mPopWindow != null && mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				}
			}
		});

		// Starts with empty lists so the adapter has non-null data to render before the network
		// results arrive.
		mWrapperData = new DoctorAsDepartExpandableAdapter.DoctorsData();
		mWrapperData.setDepts(new ArrayList<G1034>());
		mWrapperData.setDoctors(new ArrayList<G1033>());

		mAdapter = new DoctorAsDepartExpandableAdapter(getActivity(),
				mWrapperData);
		mExDoctList.setAdapter(mAdapter);

		loadDataAsync();
		
		Logger.d(TAG, "onActivityCreated");

	}

	private ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// A tap while the popup is open only closes it, so no detail request is sent for that
			// tap.
			if (mPopWindow != null && mPopWindow.isShowing()) {
				mPopWindow.dismiss();
			} else {
				G1033 doct = (G1033) mAdapter.getChild(groupPosition,
						childPosition);
				// Rows with no record id are ignored, since a null id would make
				// getDoctListOrDetails request the whole list.
				if (doct.getRecordId() != null) {
					getDoctDetailsAsync(v, doct.getRecordId());
				}
			}
			// Returning false tells the list the click was not consumed.
			return false;
		}

	};

	private void createDetailPopWIndow() {

		mPopContent = View.inflate(getActivity(),
				R.layout.layout_doctor_details, null);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The height is 300 density-independent pixels converted to pixels, e.g. 300 × 2.0 density
		// = 600 px. The final false leaves the popup unfocusable.
		mPopWindow = new PopupWindow(mPopContent, ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (300 * dm.density), false);

		mPopImage = (ImageView) mPopContent
				.findViewById(R.id.doct_details_image);
		mPopName = (TextView) mPopContent.findViewById(R.id.doct_details_name);
		mPopDept = (TextView) mPopContent.findViewById(R.id.doct_details_dept);
		mPopDuty = (TextView) mPopContent.findViewById(R.id.doct_detals_duty);
		mPopSpecify = (TextView) mPopContent
				.findViewById(R.id.doct_details_special);

		Button close = (Button) mPopContent.findViewById(R.id.doct_detals_close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
			}
		});
		
        // Outside touches must be enabled for the interceptor below to receive ACTION_OUTSIDE; it
        // returns false so the touch is still passed on.
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setTouchInterceptor(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mPopWindow.dismiss();
				}
				return false;
			}
		});

	}

	private void getDoctDetailsAsync(final View v, final String recordId) {
		AsyncCallback<G1033> call = new AsyncCallback<G1033>() {
			@Override
			public G1033 callAsync() throws Exception {
				List<G1033> resultSet = getDoctListOrDetails(recordId);
				// Only the first matching record is used; an empty or null list yields null, which
				// onPostCall turns into a "no introduction" toast.
				return (resultSet != null && !resultSet.isEmpty()) ? resultSet.get(0) : null;
			}

			@Override
			public void onPostCall(G1033 result) {
				if (result != null) {
					if (mPopWindow == null) {
						createDetailPopWIndow();
					}
					// 设置数据
					if (result.getImageUrl() != null) {
						ImageLoader.getInstance().displayImage(
								result.getImageUrl(), mPopImage);
					} else {
						mPopImage.setImageResource(R.drawable.icon_doctor);
					}
					mPopName.setText(result.getName() == null ? "" : result.getName());
					mPopDept.setText(result.getDoctorClass() == null ? ""
							: result.getDoctorClass());
					mPopDuty.setText(result.getProfession() == null ? ""
							: result.getProfession());
					// A missing specialty shows as an empty string rather than "null".
					String tmp = "";
					if (result.getSpecify() == null) {
						tmp = "";
					} else if (result.getRemind() + result.getSpecify() == null) {
						tmp = "";
					} else {
						tmp = result.getSpecify();
					}
					mPopSpecify.setText(tmp);
					// 显示，设置背景
					mPopWindow.showAsDropDown(v);
					// isAboveAnchor is true when the popup did not fit below the row and was
					// placed above it, so the background variant is picked to match.
					if (mPopWindow.isAboveAnchor()) {
						mPopContent
								.setBackgroundResource(R.drawable.login_input_up);
					} else {
						mPopContent
								.setBackgroundResource(R.drawable.login_input);
					}
				} else {
					getBaseActivity().showToast(R.string.msg_no_introduction);
				}
			}

			@Override
			public void onCallFailed(Exception exception) {
				// Shows the exception's own message when it has one, otherwise a generic
				// service-disconnected message.
				if (exception.getLocalizedMessage() != null) {
					getBaseActivity().showToast(exception.getLocalizedMessage());
				} else {
					getBaseActivity()
							.showToast(R.string.msg_service_disconnected);
				}
			}
		};

		// Runs the lookup with a cancellable loading dialog, so the user can abandon a slow
		// request.
		getBaseActivity()
				.doCancellableAsyncTask(getActivity(), getText(R.string.dialog_content_loading), call);

	}

	/**
	 * Adds nothing beyond the superclass call.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The popup hangs under a row of this view, so it goes with it.
		if (mPopWindow != null && mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root's XML layout parameters are not applied.
		View v = inflater.inflate(R.layout.fragment_expandable_list, null);
		mLoadingView = v.findViewById(R.id.progressContainer);
		// The list and empty views are found by the platform's standard list and empty ids.
		mExDoctList = (ExpandableListView) v.findViewById(android.R.id.list);
		// Removes the default expand/collapse arrow from group rows.
		mExDoctList.setGroupIndicator(null);
		mEmptyText = (TextView) v.findViewById(android.R.id.empty);
		return v;
	}

	private BaseActivity getBaseActivity() {
		// Assumes the host activity is a BaseActivity; any other host makes this cast throw
		// ClassCastException.
		return (BaseActivity) super.getActivity();
	}

	private void loadDataAsync() {
		AsyncCallback<DoctorAsDepartExpandableAdapter.DoctorsData> call = new AsyncCallback<DoctorAsDepartExpandableAdapter.DoctorsData>() {
			@Override
			public DoctorAsDepartExpandableAdapter.DoctorsData callAsync() throws Exception {
				// A null record id requests every doctor, not a single record.
				mWrapperData.setDoctors(getDoctListOrDetails(null));
				mWrapperData.setDepts(getDeptList());
				CommonUtils.removeNull(mWrapperData.getDepts());
				CommonUtils.removeNull(mWrapperData.getDoctors());
				return mWrapperData;
			}

			@Override
			public void onPostCall(DoctorAsDepartExpandableAdapter.DoctorsData result) {
				// The adapter is refreshed only when both lists came back non-null; otherwise it
				// keeps showing what it had.
				if (result != null && result.getDepts() != null
						&& result.getDoctors() != null) {
					mAdapter.updateWithNotify(result);
				}
			}

			@Override
			public void onCallFailed(Exception exception) {
				if (exception.getLocalizedMessage() != null) {
					getBaseActivity().showToast(exception.getLocalizedMessage());
				} else {
					getBaseActivity()
							.showToast(R.string.msg_service_disconnected);
				}
			}
		};

		// Unlike the detail lookup, this task reports progress through the inline loading view
		// instead of a dialog.
		getBaseActivity().doProgressAsyncTask(mLoadingView, call);
	}

	private List<G1033> getDoctListOrDetails(String recordId)
			throws Exception {
		// The header carries the function code, fixed app codes and the request time formatted as,
		// e.g., 2000-01-31 13:05:00.
		Request<T1033> request = new Request<T1033>();
		request.setHeader(new THeader());
		request.getHeader().setFunCode(1033);
		request.getHeader().setAppCode("2");
		request.getHeader().setAppTypeCode("9");
		request.getHeader().setReqTime(
				CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
		request.setBody(new T1033());
		request.getBody().setHospCode(WebUtil.HOSP_CODE);
		request.getBody().setRecordId(recordId);
		request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());

		// The server reply is parsed from its "Item" entry; the TypeToken keeps the List<G1033>
		// element type, which would otherwise be erased at runtime.
		JSONObject bodyData = WebUtil.httpExecute(request, true);
		Type lt = new TypeToken<List<G1033>>() {}.getType();
		return JsonUtil.toListObject(bodyData, "Item", G1033.class, lt);
	}

	/**
	 * Same request shape as getDoctListOrDetails, with fun code 1034 and no doctor-class filter,
	 * returning the department groups.
	 */
	private List<G1034> getDeptList() throws Exception {
		Request<T1034> request = new Request<T1034>();
		request.setHeader(new THeader());
		request.getHeader().setFunCode(1034);
		request.getHeader().setAppCode("2");
		request.getHeader().setAppTypeCode("9");
		request.getHeader().setReqTime(
				CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
		request.setBody(new T1034());
		request.getBody().setHospCode(WebUtil.HOSP_CODE);
		request.getBody().setDoctorClassId(null);
		request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());

		JSONObject bodyData = WebUtil.httpExecute(request, true);
		Type lt = new TypeToken<List<G1034>>() {}.getType();
		return JsonUtil.toListObject(bodyData, "Item", G1034.class, lt);
	}
}
