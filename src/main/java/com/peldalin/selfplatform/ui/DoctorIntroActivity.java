/*
 * Fills a detail page in initViews from the source and department read from the intent, then wires
 * the confirm button in initEvents. onCreate calls them in that order because the listener uses
 * the fields that initViews sets.
 */
package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.module.net.response.G1417;
import com.peldalin.selfplatform.ui.base.BaseActivity;

/**
 * Shows one register source from the "Dct" and "Dept" extras. The confirm button forwards both,
 * plus the order date, the registration type and the sub-hospital, to RegisterConfirmActivity.
 */
public class DoctorIntroActivity extends BaseActivity {

    private TextView dctName; //挂号的名称
    private TextView doctorDuty; //医生职称
    private TextView expertIn; //专长
    private TextView patientTime; //时段
    private TextView patientAddress; //就诊地点
    private TextView rgstTime; //挂号日期
    private TextView remain; //挂号余缺数
    private TextView subscribePay; //挂号费
    private View expertInLayout;
    private View remainLayout;
    private G1417 g1417; //对应的挂号科实体
    private G1211 dept;
    private Button confirmRgtBtn;
    /**
     * Read from "OrderDate", with a capital O, and forwarded unchanged.
     */
    private String orderDate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_intro);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // Both extras are dereferenced below without checks, so they must always be present.
        g1417 = (G1417) intent.getSerializableExtra("Dct");
        dept = (G1211) intent.getSerializableExtra("Dept");
        orderDate = intent.getStringExtra("OrderDate");
        dctName = (TextView) findViewById(R.id.doctorName);
        doctorDuty = (TextView) findViewById(R.id.doctorDuty);
        expertIn = (TextView) findViewById(R.id.expertIn);
        patientTime = (TextView) findViewById(R.id.patientTime);
        patientAddress = (TextView) findViewById(R.id.patientAddress);
        rgstTime = (TextView) findViewById(R.id.rgstTime);
        remain = (TextView) findViewById(R.id.remain);
        subscribePay = (TextView) findViewById(R.id.subscribePay);
        expertInLayout = findViewById(R.id.expertInLayout);
        remainLayout = findViewById(R.id.remainLayout);

        dctName.setText(g1417.getRegSourceName());
        doctorDuty.setText(g1417.getRankName());
        // Only a null specialty hides its row; an empty string still shows it.
        if(g1417.getSpecify() == null){
            expertInLayout.setVisibility(View.GONE);
        }else {
            expertIn.setText(g1417.getSpecify());
        }
        // TimeRegion "1" shows morning, "2" afternoon and "3" the whole day.
        if (g1417.getTimeRegion().equals("1")) {
            patientTime.setText("上午");
        } else if (g1417.getTimeRegion().equals("2")) {
            patientTime.setText("下午");
        } else if (g1417.getTimeRegion().equals("3")) {
            patientTime.setText("全天");
        }
        // The address comes from the department, not from the register source.
        patientAddress.setText(dept.getLocation());
        rgstTime.setText(g1417.getOrderDate());
        // A count of zero hides the remaining row instead of showing 0.
        if(g1417.getHaveCount() == 0){
            remainLayout.setVisibility(View.GONE);
        }else {
            // Appending "" turns the count into text, so setText does not take the number as a
            // resource id.
            remain.setText(g1417.getHaveCount() + "");
        }
        subscribePay.setText(g1417.getRegFee() + "元");


        confirmRgtBtn = (Button) findViewById(R.id.confirmRgtBtn);
    }

    @Override
    protected void initEvents() {
        confirmRgtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                b.putSerializable("Dct", g1417);
                b.putSerializable("Dept", dept);
                b.putString("OrderDate", orderDate);
                // The type flag and the sub-hospital are re-read from this screen's own intent at
                // click time. The same keys and the same default true are used here as in
                // DoctorActivity.
                b.putBoolean("Is_type_regist", getIntent().getBooleanExtra("Is_type_regist", true));
                b.putParcelable("key_sub_hospital", getIntent().getParcelableExtra("key_sub_hospital"));
                openActivity(RegisterConfirmActivity.class, b);
            }
        });
    }
}
