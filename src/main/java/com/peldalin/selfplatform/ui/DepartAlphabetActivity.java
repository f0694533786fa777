/*
 * Fetches the department list for one hospital or branch on a background thread, sorts it by
 * pinyin code, and shows a letter marker at the start of each initial. onCreate reads the mode,
 * date, branch and next-screen extras before initViews, because the adapter, subtitle and request
 * all depend on them. loadDepartsAsync picks the 1211 or 1411 request by mode, drops null entries
 * and sorts off the main thread. It then refills mDeparts in place; the adapter and click handler
 * both index this same list. On failure, whatever list was shown stays and only a toast is added.
 */
package com.peldalin.selfplatform.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1211;
import com.peldalin.selfplatform.module.net.request.T1411;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 单层科室选择（HospitalParams.getDepthOfDept == 1）：一个按拼音码排序的科室列表。
 * 当日挂号取 1211 的科室，预约取 1411 的科室；点一行打开 "key_next_activity" 指定的界面，
 * 没有指定时当日挂号打开 DepartmentIntroActivity，预约打开 DoctorActivity。
 */
public class DepartAlphabetActivity extends BaseActivity {

	private static final String TAG = DepartAlphabetActivity.class.getSimpleName();

	private ListView mListView;
	private TextView mEmptyText;
	private View mLoadingView;

	private DepartAdapter mAdapter;
	/**
	 * Shared with DepartAdapter and the item click listener. It is only refilled in place, never
	 * replaced, so positions in the ListView always index this list.
	 */
	private List<G1211> mDeparts = new ArrayList<G1211>();

	/**
	 * Defaults to same-day registration when the extra is absent or there are no extras at all.
	 */
	private boolean mIsTypeRegist = true;
	private String mOrderDate = null;
	private G1017 mSubHospital = null;
	private Class<?> mNextClz = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_depart_alphabet);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.pay_title_depart_select);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mIsTypeRegist = extras.getBoolean("is_type_regist", true);
			mOrderDate = extras.getString("key_order_date");
			mSubHospital = extras.getParcelable("key_sub_hospital");
			mNextClz = (Class<?>) extras.getSerializable("key_next_activity");
		}

		initViews();
		initEvents();
		loadDepartsAsync();
	}

	@Override
	protected void initViews() {
		mListView = (ListView) findViewById(R.id.depart_alphabet_list);
		mEmptyText = (TextView) findViewById(R.id.depart_alphabet_empty);
		mLoadingView = findViewById(R.id.depart_alphabet_loading);
		mEmptyText.setVisibility(View.GONE);

		if (mSubHospital != null) {
			getSupportActionBar().setSubtitle(mSubHospital.getHospName());
		}

		mAdapter = new DepartAdapter(this, mDeparts);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initEvents() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openDepart(mDeparts.get(position));
			}
		});
	}

	/** 打开选中科室的下一个界面，附带 ExpandableDepartFragment 给下一个界面的同样参数 */
	private void openDepart(G1211 depart) {
		// The explicit "key_next_activity" class wins when present. Only when it is absent does
		// the mode decide: registration goes to DepartmentIntroActivity and appointment to
		// DoctorActivity.
		Intent i = new Intent(this, mNextClz != null ? mNextClz
				: mIsTypeRegist ? DepartmentIntroActivity.class : DoctorActivity.class);
		i.putExtra("Dept", depart);
		i.putExtra("Is_type_regist", mIsTypeRegist);
		i.putExtra("TypeID", 2);
		i.putExtra("orderDate", mOrderDate);
		if (mSubHospital != null) {
			i.putExtra("key_sub_hospital", mSubHospital);
		}
		startActivity(i);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void loadDepartsAsync() {
		// The list stays hidden while loading; showList reveals it on both success and failure.
		mListView.setVisibility(View.GONE);
		doProgressAsyncTask(mLoadingView, new AsyncCallback<List<G1211>>() {
			@Override
			public List<G1211> callAsync() throws Exception {
				// Without a branch, the request goes out with a null branch code.
				String subHospCode = mSubHospital == null ? null : mSubHospital.getSubHospCode();
				List<G1211> departs = mIsTypeRegist ? getRegistDeparts(subHospCode)
						: getAppointDeparts(subHospCode);
				if (departs != null) {
					// Nulls are removed before sorting because the comparator calls getters on
					// each element.
					CommonUtils.removeNull(departs);
					Collections.sort(departs, PINYIN_ORDER);
				}
				return departs;
			}

			@Override
			public void onPostCall(List<G1211> result) {
				// Cleared even when the result is null, so a null response shows the empty text.
				mDeparts.clear();
				if (result != null) {
					mDeparts.addAll(result);
				}
				mAdapter.notifyDataSetChanged();
				showList();
			}

			@Override
			public void onCallFailed(Exception exception) {
				Logger.e(TAG, "loadDepartsAsync#onCallFailed", exception);
				// Falls back to the disconnection message when the exception has none; the
				// previous list is left untouched.
				if (exception.getLocalizedMessage() != null) {
					showToast(exception.getLocalizedMessage());
				} else {
					showToast(R.string.msg_service_disconnected);
				}
				showList();
			}
		});
	}

	private void showList() {
		mListView.setVisibility(View.VISIBLE);
		// If the first load fails, mDeparts is still empty, so the empty text appears under an
		// empty list.
		mEmptyText.setVisibility(mDeparts.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** 当日挂号的科室（FunCode 1211），不带上级科室即全部一级科室 */
	private List<G1211> getRegistDeparts(String subHospCode) throws Exception {
		Request<T1211> req = new Request<T1211>();
		req.setHeader(new THeader());
		req.getHeader().setFunCode(1211);
		req.getHeader().setAppTypeCode("5");
		req.getHeader().setAppCode("2");
		req.getHeader().setReqTime(
				CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
		req.setBody(new T1211());
		req.getBody().setHospCode(WebUtil.HOSP_CODE);
		// Without an order date, the Date field is left unset in the request body.
		if (mOrderDate != null) {
			req.getBody().setDate(mOrderDate);
		}
		req.getBody().setTypeID("2");
		req.getBody().setSubHospCode(subHospCode);
		req.getBody().setParDeptID(null);
		req.getBody().setPinYinCode(null);
		req.getBody().setNote("123");
		req.getBody().setTerminalNo(WebUtil.TERMINAL_NO());

		JSONObject response = WebUtil.httpExecute(req, true);
		// The anonymous TypeToken subclass keeps the generic element type at runtime, so the
		// "Item" array can be read as List<G1211>.
		Type type = new TypeToken<List<G1211>>() {
		}.getType();
		return JsonUtil.toListObject(response, "Item", G1211.class, type);
	}

	/** 预约的科室（FunCode 1411） */
	private List<G1211> getAppointDeparts(String subHospCode) throws Exception {
		Request<T1411> req = new Request<T1411>();
		req.setHeader(new THeader());
		req.getHeader().setFunCode(1411);
		req.getHeader().setAppTypeCode("5");
		req.getHeader().setAppCode("2");
		req.getHeader().setReqTime(
				CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
		req.setBody(new T1411());
		if (mOrderDate != null) {
			req.getBody().setDate(mOrderDate);
		}
		req.getBody().setHospCode(WebUtil.HOSP_CODE);
		req.getBody().setSubHospCode(subHospCode);
		req.getBody().setParDeptID(null);
		req.getBody().setPinYinCode(null);
		req.getBody().setNote("123");

		JSONObject response = WebUtil.httpExecute(req, true);
		Type type = new TypeToken<List<G1211>>() {
		}.getType();
		return JsonUtil.toListObject(response, "Item", G1211.class, type);
	}

	/** 拼音码（不分大小写）排序，相同时按科室名 */
	private static final Comparator<G1211> PINYIN_ORDER = new Comparator<G1211>() {
		@Override
		public int compare(G1211 lhs, G1211 rhs) {
			// Codes are compared trimmed and upper-cased, so "ek" and " EK" tie, and a null code
			// counts as "" and sorts before all others. Ties fall through to the department name,
			// with a null name treated as "".
			int r = pinyinOf(lhs).compareTo(pinyinOf(rhs));
			if (r != 0) {
				return r;
			}
			String ln = lhs.getDeptName() == null ? "" : lhs.getDeptName();
			String rn = rhs.getDeptName() == null ? "" : rhs.getDeptName();
			return ln.compareTo(rn);
		}
	};

	private static String pinyinOf(G1211 depart) {
		// Locale.US keeps upper-casing independent of the device language.
		return depart.getPinYinCode() == null ? "" : depart.getPinYinCode().trim().toUpperCase(Locale.US);
	}

	/** 拼音码的首字母，没有拼音码时为空 */
	private static String letterOf(G1211 depart) {
		String pinyin = pinyinOf(depart);
		// Takes the first character of the normalized code, so "ekmz" gives "E"; a department with
		// no code gives "".
		return pinyin.length() == 0 ? "" : pinyin.substring(0, 1);
	}

	/** 科室列表：每个首字母的第一行显示该字母 */
	private static class DepartAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;
		private final List<G1211> mItems;

		DepartAdapter(Context context, List<G1211> items) {
			mInflater = LayoutInflater.from(context);
			mItems = items;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_depart_alphabet, parent, false);
				holder = new ViewHolder();
				holder.letter = (TextView) convertView.findViewById(R.id.depart_alphabet_letter);
				holder.name = (TextView) convertView.findViewById(R.id.depart_alphabet_name);
				holder.location = (TextView) convertView.findViewById(R.id.depart_alphabet_location);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			G1211 depart = mItems.get(position);
			String letter = letterOf(depart);
			// Relies on mItems being sorted by the same normalized code. With codes "EK", "EKMZ",
			// "FK", the rows show "E", nothing, "F". Departments without a code all share "" and
			// show no marker.
			boolean firstOfLetter = position == 0 || !letter.equals(letterOf(mItems.get(position - 1)));
			// Always set, even to "", because a recycled row may still hold the marker from
			// another position.
			holder.letter.setText(firstOfLetter ? letter : "");
			holder.name.setText(depart.getDeptName());
			// Location is hidden when null or empty, so recycled rows don't keep a previous
			// department's place.
			if (depart.getLocation() != null && depart.getLocation().length() > 0) {
				holder.location.setText(depart.getLocation());
				holder.location.setVisibility(View.VISIBLE);
			} else {
				holder.location.setVisibility(View.GONE);
			}
			return convertView;
		}

		private static class ViewHolder {
			TextView letter;
			TextView name;
			TextView location;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish(R.anim.push_right_in, R.anim.push_right_out);
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
