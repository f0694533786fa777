/*
 * Shows the menu of record types. Each entry of R.array.recordType becomes a row with its title
 * and a next-arrow icon, bound by SimpleAdapter from the "title" and "pic" keys to recordTV and
 * recordIV. A click opens a screen chosen by row position: ReportActivity, RecipeActivity or
 * PayDetailActivity. Positions past 2 do nothing. The mapping relies on the order of the string
 * array.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordQueryActivity extends BaseActivity {
	private ListView lv;
	private SimpleAdapter recordAdapter;
	private List<Map<String, Object>> recordData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_query);

		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		lv = (ListView) findViewById(R.id.recordLV);

		recordData = new ArrayList<Map<String, Object>>();

		// One row is built per array entry, so the row count equals the array length.
		String[] data = getResources().getStringArray(R.array.recordType);
		Map<String, Object> map;
		for (int i = 0; i < data.length; i++) {
			map = new HashMap<String, Object>();
			map.put("title", data[i]);
			// SimpleAdapter binds an Integer value to an ImageView as a drawable resource ID.
			map.put("pic", R.drawable.ic_action_next_item);
			recordData.add(map);
		}
		recordAdapter = new SimpleAdapter(this, recordData,
				R.layout.item_record_query, new String[] { "title", "pic" },
				new int[] { R.id.recordTV, R.id.recordIV });
		lv.setAdapter(recordAdapter);

	}

	@Override
	protected void initEvents() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the order of R.array.recordType; adding or reordering entries
				// there changes which screen each row opens.
				switch (position) {
				case 0://检验报告
					openActivity(ReportActivity.class);
					break;
				case 1:
					openActivity(RecipeActivity.class);
					break;
				case 2:
					// No extras are passed, so PayDetailActivity has neither a payment nor a
					// recipe, returns no rows and shows its no-data dialog.
					openActivity(PayDetailActivity.class);
					break;
					
				}
			}
		});

	}

}
