/*
 * Loads price rows for one item category from the server and shows each row's name, standard,
 * units and price in a list. The category comes from the fragment arguments in onCreate, the views
 * and adapter are built around mItems in onCreateView, and onActivityCreated starts the first
 * query with no keyword. The search button repeats the query with the trimmed keyword. Each reply
 * replaces the whole content of mItems, which the adapter shows because it wraps that same list.
 */
package com.peldalin.selfplatform.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.peldalin.selfplatform.module.net.request.T2610;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G2610;
import com.peldalin.selfplatform.ui.base.BaseFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 价格查询页 (PriceQueryActivity 的标签页)：参数 "key_price_type" 1 药品 / 2 医疗服务，
 * 按关键字查询该类项目的价格 (FunCode 2610)。创建时以空关键字加载一次。
 */
public class PriceQueryFragment extends BaseFragment {

	private static final String TAG = PriceQueryFragment.class.getSimpleName();

	/**
	 * Sent as the request's type string, so the default 1 becomes "1" when the arguments lack the
	 * key.
	 */
	private int mPriceType = 1;

	private EditText mEtKeyword;
	private Button mBtnSearch;
	private ListView mLvPrices;
	private TextView mTvEmpty;
	private View mLoadingView;

	/**
	 * Created once in onCreate and handed to the adapter by reference; it is only ever cleared and
	 * refilled, never replaced, because the adapter keeps reading this same list object.
	 */
	private List<G2610> mItems;
	private PriceAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mPriceType = getArguments().getInt("key_price_type", 1);
		}
		mItems = new ArrayList<G2610>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_price_query, container, false);
		mEtKeyword = (EditText) v.findViewById(R.id.price_query_keyword);
		mBtnSearch = (Button) v.findViewById(R.id.price_query_search);
		mLvPrices = (ListView) v.findViewById(R.id.price_query_list);
		mTvEmpty = (TextView) v.findViewById(R.id.price_query_empty);
		mLoadingView = v.findViewById(R.id.price_query_loading);

		mAdapter = new PriceAdapter(getActivity(), mItems);
		mLvPrices.setAdapter(mAdapter);

		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadPricesAsync(mEtKeyword.getText().toString().trim());
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so mLoadingView and mAdapter already exist when the first query
		// starts.
		loadPricesAsync("");
	}

	/**
	 * Builds a fresh request on every call; keyword is final so the callback can read it, and
	 * callAsync's list, or its exception, comes back through onPostCall or onCallFailed.
	 */
	private void loadPricesAsync(final String keyword) {
		getBaseActivity().doProgressAsyncTask(mLoadingView, new AsyncCallback<List<G2610>>() {

			@Override
			public List<G2610> callAsync() throws Exception {
				Request<T2610> request = new Request<T2610>();
				request.setHeader(new THeader());
				request.getHeader().setFunCode(2610);
				request.getHeader().setAppTypeCode("9");
				request.getHeader().setAppCode("2");
				// The header time is the device clock at the moment of sending, in the yyyy-MM-dd
				// HH:mm:ss pattern.
				request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));

				request.setBody(new T2610());
				request.getBody().setHospCode(WebUtil.HOSP_CODE);
				request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());
				request.getBody().setType(String.valueOf(mPriceType));
				request.getBody().setKeyword(keyword);

				JSONObject bodyData = WebUtil.httpExecute(request, true);
				Type lt = new TypeToken<List<G2610>>() {
				}.getType();
				// Reads the "Item" array of the reply body into G2610 objects; removeNull then
				// works on that list in place, since its return value is not used.
				List<G2610> result = JsonUtil.toListObject(bodyData, "Item", G2610.class, lt);
				CommonUtils.removeNull(result);
				return result;
			}

			@Override
			public void onPostCall(List<G2610> result) {
				// Clearing first means a null result or a reply with no rows empties the list
				// instead of leaving the previous query's rows.
				mItems.clear();
				if (result != null) {
					mItems.addAll(result);
				}
				mAdapter.notifyDataSetChanged();
				// 没有匹配项时显示 "没有找到相关项目"
				mLvPrices.setEmptyView(mTvEmpty);
			}

			// Shows the exception's own message when it has one, else the service-disconnected
			// string; mItems keeps its previous rows.
			@Override
			public void onCallFailed(Exception exception) {
				Logger.e(TAG, "onCallFailed", exception);
				if (exception.getLocalizedMessage() != null) {
					getBaseActivity().showToast(exception.getLocalizedMessage());
				} else {
					getBaseActivity().showToast(R.string.msg_service_disconnected);
				}
			}
		});
	}

	/**
	 * Holds a row's four TextViews in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		TextView name, standard, units, price;
	}

	/**
	 * 价格行：名称、规格、单位、单价
	 */
	private static class PriceAdapter extends ArrayAdapter<G2610> {

		public PriceAdapter(Context context, List<G2610> objects) {
			// The layout resource passed to ArrayAdapter is 0 because getView inflates
			// item_price_query itself.
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_price_query, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.price_item_name);
				holder.standard = (TextView) convertView.findViewById(R.id.price_item_standard);
				holder.units = (TextView) convertView.findViewById(R.id.price_item_units);
				holder.price = (TextView) convertView.findViewById(R.id.price_item_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			G2610 item = getItem(position);
			holder.name.setText(item.getItemName());
			holder.standard.setText(getContext().getString(R.string.screens_price_standard,
					item.getStandard() == null ? "" : item.getStandard()));
			holder.units.setText(getContext().getString(R.string.screens_price_units,
					item.getUnits() == null ? "" : item.getUnits()));
			holder.price.setText(CommonUtils.formatCash(item.getPrice()));
			return convertView;
		}
	}
}
