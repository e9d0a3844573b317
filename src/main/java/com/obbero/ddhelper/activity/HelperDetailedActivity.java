/*
 * Shows one locally stored rescue order and lets the user cancel it or leave a comment on it.
 * onCreate binds the views and click handling, then init() reads an order id from the launching
 * intent, loads the matching OrderInfo row and sets what is visible from the order's state. Both
 * user actions go through updateOrder, which changes the record on the Bmob back end first and,
 * only on success, copies the new state and comment into the local row and the views. The
 * orderInfo loaded by init() is the state that every later step reads and changes.
 */
package com.obbero.ddhelper.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.listener.UpdateListener;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.obbero.ddhelper.R;
import com.obbero.ddhelper.application.DdHelperApplication;
import com.obbero.ddhelper.pojo.bmob.Order;
import com.obbero.ddhelper.pojo.sqlite.OrderInfo;
import com.obbero.ddhelper.utils.Constan;

public class HelperDetailedActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView helperDetailedTvPhone;
    private TextView helperDetailedTvName;
    private TextView helperDetailedTvAddress;
    private TextView helperDetailedTvRemarks;
    private TextView helperDetailedTvCarType;
    private TextView helperDetailedTvExplain;
    private TextView helperDetailedTvFaultDescription;
    private TextView helperDetailedTvState;
    private LinearLayout helperDetailedLlComment;
    private TextView helperDetailedTvComment;
    private EditText helperDetailedEtComment;
    private Button helperDetailedBtnComment;
    private Button helperDetailedBtnCanelHelper;
    /**
     * Local copy of the shown order; set by init() and changed in place by submitComment and by
     * updateOrder's success callback.
     */
    private OrderInfo orderInfo;
    private LinearLayout helperDetailedLlSubmitComment;
    private Button themeLlBack;
    private Button thememBtnName;
    private Button thememBtnShaixuan;
    private Button thememBtnRight;


    /**
     * Must run after setContentView and before eventViews and init, which both use these fields.
     */
    private void assignViews() {
        themeLlBack = (Button) findViewById(R.id.theme_ll_back);
        thememBtnName = (Button) findViewById(R.id.themem_btn_Name);
        thememBtnShaixuan = (Button) findViewById(R.id.themem_btn_shaixuan);
        thememBtnRight = (Button) findViewById(R.id.themem_btn_right);
        helperDetailedTvPhone = (TextView) findViewById(R.id.helper_detailed_tv_phone);
        helperDetailedTvName = (TextView) findViewById(R.id.helper_detailed_tv_name);
        helperDetailedTvAddress = (TextView) findViewById(R.id.helper_detailed_tv_address);
        helperDetailedTvCarType = (TextView) findViewById(R.id.helper_detailed_tv_car_type);
        helperDetailedTvExplain = (TextView)findViewById(R.id.helper_detailed_tv_explain);
        helperDetailedTvFaultDescription = (TextView)findViewById(R.id.helper_detailed_tv_fault_description);
        helperDetailedTvRemarks = (TextView) findViewById(R.id.helper_detailed_tv_remarks);
        helperDetailedTvState = (TextView)findViewById(R.id.helper_detailed_tv_state);
        helperDetailedLlComment = (LinearLayout)findViewById(R.id.helper_detailed_ll_comment);
        helperDetailedTvComment = (TextView)findViewById(R.id.helper_detailed_tv_comment);
        helperDetailedEtComment = (EditText)findViewById(R.id.helper_detailed_et_comment);
        helperDetailedBtnComment = (Button)findViewById(R.id.helper_detailed_btn_comment);
        helperDetailedBtnCanelHelper = (Button)findViewById(R.id.helper_detailed_btn_canel_helper);
        helperDetailedLlSubmitComment = (LinearLayout)findViewById(R.id.helper_detailed_ll_submit_comment);
    }

    /**
     * Only the comment, cancel and back buttons get clicks, and all of them go to onClick.
     */
    private void eventViews() {
        helperDetailedBtnComment.setOnClickListener(this);
        themeLlBack.setOnClickListener(this);
        helperDetailedBtnCanelHelper.setOnClickListener(this);
    }


    private void init() {
        // Without extras there is no order id to look up, so the screen closes and nothing is
        // loaded.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
        }else {
            String objectId = bundle.getString(MyHelperActivity.ORDER_OBJECT_ID);
            // Matches the local row whose objectId equals the id that was passed in; findFirst
            // yields that row, or null when there is none.
            Selector selector = Selector.from(OrderInfo.class).where("objectId","=",objectId);
            try {
                orderInfo = DdHelperApplication.dbUtils.findFirst(selector);
                // No stored order with that id is handled as a failed read.
                if (orderInfo == null) {
                    // Throwing here sends the missing row through the catch below, so it gets the
                    // same toast and finish() as a real database error.
                    throw new DbException("no order " + objectId);
                }
                // Visibility is chosen by exact match on the stored state string. Any state not
                // listed keeps the layout defaults, as the COMMENTED branch does on purpose.
                if(orderInfo.getState().equals(Constan.WAIT_FOR_HRLP)){
                    // Only an order still waiting for help can be cancelled, and it has no comment
                    // area yet.
                    helperDetailedBtnCanelHelper.setVisibility(View.VISIBLE);
                    helperDetailedLlComment.setVisibility(View.GONE);
                }else if(orderInfo.getState().equals(Constan.HELPING)){
                    helperDetailedLlComment.setVisibility(View.GONE);
                }else if(orderInfo.getState().equals(Constan.HELPED)){
                    // Both finished states, helped and waiting for a comment, show the comment
                    // entry form in place of the read-only comment text.
                    helperDetailedLlSubmitComment.setVisibility(View.VISIBLE);
                    helperDetailedTvComment.setVisibility(View.GONE);
                }else if(orderInfo.getState().equals(Constan.WAIT_FOR_COMMENT)){
                    helperDetailedLlSubmitComment.setVisibility(View.VISIBLE);
                    helperDetailedTvComment.setVisibility(View.GONE);
                }else if(orderInfo.getState().equals(Constan.COMMENTED)){

                }else if(orderInfo.getState().equals(Constan.CANEL_HELPER)){
                    helperDetailedLlComment.setVisibility(View.GONE);
                }

                // These fields are filled for every state; the comment text only shows where the
                // branches above leave its view visible.
                helperDetailedTvAddress.setText(orderInfo.getAddress());
                helperDetailedTvCarType.setText(orderInfo.getCarType());
                helperDetailedTvExplain.setText(orderInfo.getExplain());
                helperDetailedTvFaultDescription.setText(orderInfo.getFaultDescription());
                helperDetailedTvName.setText(orderInfo.getPersonname());
                helperDetailedTvPhone.setText(orderInfo.getPersonnumber());
                helperDetailedTvState.setText(orderInfo.getState());
                helperDetailedTvRemarks.setText(orderInfo.getRemarks());
                helperDetailedTvComment.setText(orderInfo.getComment());
            } catch (DbException e) {
                e.printStackTrace();
                // The toast asks the user to refresh and try again, and then the screen closes.
                Toast.makeText(this,"没有数据，请刷新再试",Toast.LENGTH_SHORT).show();
                finish();
            }


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper_detailed);
        // Order matters: the views must be found before listeners are attached and before init()
        // fills them.
        assignViews();
        eventViews();
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.helper_detailed_btn_comment:
                submitComment();
                break;
            case R.id.helper_detailed_btn_canel_helper:
                canleHelper();
                break;
            case R.id.theme_ll_back:
                finish();
                break;
        }
    }

    private void submitComment() {
        // The trimmed comment goes into the in-memory order before the request, so that
        // updateOrder can send it along with the new state.
        orderInfo.setComment(helperDetailedEtComment.getText().toString().trim());
        updateOrder(Constan.COMMENTED);
    }

    private void canleHelper() {
        // Cancelling also sends whatever comment the order already holds.
        updateOrder(Constan.CANEL_HELPER);
    }

    /**
     * Writes the new state, with the comment when there is one, on the back end and then in the
     * local row, and shows the order as init() shows one stored in that state.
     */
    private void updateOrder(final String state) {
        // Only state and comment are set on this Order before it is sent as an update for the
        // order's objectId.
        Order order = new Order();
        order.setState(state);
        order.setComment(orderInfo.getComment());
        order.update(this, orderInfo.getObjectId(), new UpdateListener() {
            @Override
            public void onSuccess() {
                // The local row changes only after the server accepts, and only its state and
                // comment columns are written; if the local write fails, the error is just logged
                // and the views still update.
                orderInfo.setState(state);
                try {
                    DdHelperApplication.dbUtils.update(orderInfo, "state", "comment");
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // After either action nothing more can be submitted: the cancel button and the
                // entry form hide, and the saved comment shows as plain text.
                helperDetailedBtnCanelHelper.setVisibility(View.GONE);
                helperDetailedLlSubmitComment.setVisibility(View.GONE);
                helperDetailedTvComment.setVisibility(View.VISIBLE);
                helperDetailedTvComment.setText(orderInfo.getComment());
                helperDetailedTvState.setText(state);
                if (state.equals(Constan.CANEL_HELPER)) {
                    helperDetailedLlComment.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the local state and the screen stay as they were, so the user can
                // press the button again.
                Toast.makeText(HelperDetailedActivity.this, "提交失败,请稍候再试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
