/*
 * Shows a department's name, introduction and location from the G1211 passed under "Dept". Two
 * buttons open DoctorActivity for that department, each forwarding the same G1211 with a TypeID: 1
 * for the expert button and 2 for the common one.
 */
package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.ui.base.BaseActivity;

public class DepartmentIntroActivity extends BaseActivity implements View.OnClickListener {
    private Button rgstExpertBtn;
    private Button rgstCommonBtnl;
    private TextView hospitalDpt;
    private TextView deptIntro;
    private TextView address;
    /**
     * Read from the intent in initViews and passed on unchanged to DoctorActivity on every click.
     */
    private G1211 g1211;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department_intro);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        rgstExpertBtn = (Button) findViewById(R.id.expertBtn);
        rgstCommonBtnl = (Button) findViewById(R.id.commonBtn);
        hospitalDpt = (TextView) findViewById(R.id.hospitalDpt);
        deptIntro = (TextView) findViewById(R.id.deptIntro);
        address = (TextView) findViewById(R.id.address);
        Intent intent = getIntent();
        g1211 = (G1211) intent.getSerializableExtra("Dept");
        hospitalDpt.setText(g1211.getDeptName());
        // A missing introduction shows the noDeptIntro string instead; the empty-string
        // concatenation turns the introduction into a String.
        if (g1211 != null && g1211.getIntroduction() != null)
            deptIntro.setText("" + g1211.getIntroduction());
        else {
            deptIntro.setText(getString(R.string.noDeptIntro));
        }
        address.setText(g1211.getLocation());
    }

    @Override
    protected void initEvents() {
        rgstExpertBtn.setOnClickListener(this);
        rgstCommonBtnl.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The bundle is built before the switch, so a click from any other view builds it but
        // opens nothing.
        Bundle bundle = new Bundle();
        bundle.putSerializable("Dept", g1211);
        switch (view.getId()) {
            case R.id.expertBtn: {// 专家
                bundle.putInt("TypeID", 1);
                openActivity(DoctorActivity.class, bundle);
                break;
            }
            case R.id.commonBtn: {// 普通
                bundle.putInt("TypeID", 2);
                openActivity(DoctorActivity.class, bundle);
                break;
            }
        }

    }
}
