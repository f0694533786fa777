/*
 * Shows the outcome of a card recharge. It reads the order status, order number, card number, name
 * and amount from the launching Intent's string extras and maps the status code to a readable
 * label. A confirm button opens the home screen, and both back paths leave with right-slide
 * animations.
 */
package com.peldalin.selfplatform.module.pay.boc;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.ui.HomeActivity;
import com.peldalin.selfplatform.ui.base.BaseActivity;

public class BocSuccessActivity extends BaseActivity{
    // 订单支付结果
    private TextView orderStatus;
    // 订单编号
    private TextView orderNum;
    // 支付方式
    private TextView payType;
    // 充值卡号
    private TextView cardNum;
    // 姓名
    private TextView name;
    // 充值金额
    private TextView chargeNum;
    // 确定按钮
    private Button confirmBtn;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boc_success);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // initViews must run before initEvents, because the listener is attached to confirmBtn,
        // which is only assigned in initViews.
        initViews();
		initEvents();
	}

    @Override
    protected void initViews() {
       orderStatus = (TextView)findViewById(R.id.orderStatus);
       orderNum = (TextView)findViewById(R.id.orderNum);
       payType = (TextView)findViewById(R.id.payType);
       cardNum = (TextView)findViewById(R.id.cardNum);
       name = (TextView)findViewById(R.id.name);
       chargeNum = (TextView)findViewById(R.id.chargeNum);
       confirmBtn = (Button)findViewById(R.id.confirmBtn);
       // Each extra is read by key; a missing key yields null, and TextView.setText(null) shows
       // empty text.
       Intent intent = getIntent();
       String status = intent.getStringExtra("orderStatus");
       orderStatus.setText(getOrderStatus(status));
       orderNum.setText(intent.getStringExtra("orderNum"));
       cardNum.setText(intent.getStringExtra("cardNum"));
       name.setText(intent.getStringExtra("name"));
       chargeNum.setText(intent.getStringExtra("chargeNum"));
    }
    /** 充值结果转换 */
    public String getOrderStatus(String status){
    	// "1" maps to success and "2" to failure. Any other value, including null, yields the
    	// abnormal label without throwing, because equals is called on the literal; for example
    	// "3" gives 充值异常.
    	if("1".equals(status)){
    		return "充值成功";
    	}else if("2".equals(status)){
    		return "充值失败";
    	}
    	return "充值异常";
    }
    @Override
    protected void initEvents() {
        // 确定按钮点击事件
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到首页
                Intent intent = new Intent(BocSuccessActivity.this, HomeActivity.class);
                // No flags are set and this activity is not finished, so it stays beneath
                // HomeActivity on the back stack.
                startActivity(intent);

            }
        });
    }
    /** 系统返回按钮事件 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The override comes after super.onBackPressed, which by default finishes the activity, so
		// these animations replace the default exit.
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	/** ActionBar返回按钮事件 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up arrow leaves through BaseActivity's two-argument finish with the same
			// animations as the back key; super is still called afterwards for every item.
			this.finish(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
