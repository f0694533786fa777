/*
 * Shows a department's introduction text, opened with extras that name the calling screen.
 * onCreate reads key_caller_spec; when it names ExpandableDepartFragment and a Dept extra is
 * present, the department name becomes the title and loadDeptIntroAsync fetches the introduction
 * with a 1032 request. Missing extras or a missing introduction go to retToBack, which shows a
 * fixed message and finishes after a second through mHandler. A failed request shows a toast and
 * finishes the same way.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1032;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.fragment.ExpandableDepartFragment;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * RichText界面
 *
 */
public class RichTextActivity extends BaseActivity {

    private View mLoadingView;
    private TextView mTvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rich_text);

        // The home button is enabled here and again on the next line; neither is handled in this
        // class, so its handling comes from BaseActivity.
        addHomeButton();
        // 设置Home图标可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before the extras are handled, because retToBack and the load use mTvContent,
        // mLoadingView and mHandler, all assigned in initViews.
        initViews();
        initEvents();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A bundle without key_caller_spec, or one naming a different caller, leaves the
            // screen open with empty content and no request.
            if (bundle.containsKey("key_caller_spec")) {
                String caller = bundle.getString("key_caller_spec");
                handleCaller(caller, bundle);
            }
        } else {
            retToBack();
        }
    }

    /**
     * Shows the fixed message both in the text view and as a toast, then finishes after one second
     * through MSG_FINISH.
     */
    private void retToBack() {
        String msg = "\u6682\u65e0\u7b80\u4ecb";
        mTvContent.setText(msg);
        showToast(msg);
        mHandler.sendEmptyMessageDelayed(MSG_FINISH, 1000L);
    }

    private void handleCaller(String caller, Bundle bundle) {
        // Matching is on the simple class name string, so the caller must store exactly
        // ExpandableDepartFragment.class.getSimpleName() under key_caller_spec.
        if (caller.equals(ExpandableDepartFragment.class.getSimpleName())) {
            if (bundle.containsKey("Dept")) {
                // bundle.get returns the stored object, so Dept must hold a G1211 or this cast
                // throws.
                G1211 dept = (G1211) bundle.get("Dept");
                setTitle(dept.getDeptName());
                loadDeptIntroAsync(dept.getDeptID());
            } else {
                retToBack();
            }
        }
    }

    /**
     * Requests function 1032 for one department and uses only the first returned item's
     * introduction. No item, or an empty or null introduction, falls back to retToBack.
     */
    private void loadDeptIntroAsync(final String deptID) {
        doProgressAsyncTask(mLoadingView, new AsyncCallback<String>() {
            @Override
            public String callAsync() throws Exception {
                Request<T1032> request = new Request<T1032>();
                request.setHeader(new THeader());
                request.getHeader().setFunCode(1032);
                request.getHeader().setAppTypeCode("9");
                request.getHeader().setAppCode("2");
                request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));

                request.setBody(new T1032());
                request.getBody().setHospCode(WebUtil.HOSP_CODE);
                request.getBody().setDeptID(deptID);
                // Both the department filter and the hospital code go into the body; only the
                // first item of the reply is used below.
                JSONObject jsContent = WebUtil.httpExecute(request, true);
                Type type = new TypeToken<List<G1211>>() {
                }.getType();

                List<G1211> list = JsonUtil.toListObject(jsContent, "Item", G1211.class, type);
                return list.isEmpty() ? null : list.get(0).getIntroduction();
            }

            @Override
            public void onPostCall(String result) {
                if (!TextUtils.isEmpty(result)) {
                    mTvContent.setText(result);
                } else {
                    retToBack();
                }
            }

            @Override
            public void onCallFailed(Exception e) {
                // The exception's own message is preferred; the generic disconnected text is used
                // only when it has none.
                if (e.getLocalizedMessage() != null) {
                    showToast(e.getLocalizedMessage());
                } else {
                    showToast(R.string.msg_service_disconnected);
                }
                // The screen closes after a failure whichever message was shown.
                mHandler.sendEmptyMessageDelayed(MSG_FINISH, 1000L);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        // The layout must contain a TextView with the framework id text1 for this lookup to
        // succeed.
        mTvContent = (TextView) findViewById(android.R.id.text1);
        mLoadingView = findViewById(R.id.loadingview);

        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case MSG_FINISH:
                        finish(R.anim.push_right_in, R.anim.push_right_out);
                        break;
                    default:
                        break;
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });
    }

    @Override
    protected void initEvents() {
    }
}
