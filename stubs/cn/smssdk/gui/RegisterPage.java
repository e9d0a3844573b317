// Stand-in for the SMS-verification SDK's sign-up page (a sign-in service stand-in): a dialog that
// takes a phone number and reports it verified, with country code 86, no SMS being sent.
package cn.smssdk.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import java.util.HashMap;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

public class RegisterPage {
    /** The event code reported with a verified number. */
    private static final int EVENT_VERIFIED = 3;

    private EventHandler callback;

    public void setRegisterCallback(EventHandler callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        final EditText phone = new EditText(context);
        phone.setId(android.R.id.edit);
        phone.setHint("请输入手机号码");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        new AlertDialog.Builder(context)
                .setTitle("手机号码验证")
                .setView(phone)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report(phone.getText().toString().trim());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void report(String number) {
        if (number.isEmpty() || callback == null) {
            return;
        }
        final HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("country", "86");
        data.put("phone", number);
        final EventHandler handler = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.afterEvent(EVENT_VERIFIED, SMSSDK.RESULT_COMPLETE, data);
            }
        });
    }
}
