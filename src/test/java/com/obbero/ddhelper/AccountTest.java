/*
 * Robolectric tests that drive the sign-up, login, person centre and personal info screens through
 * their views. Each test types into fields, clicks, runs the main looper, and then checks toasts,
 * field text, started intents, the Bmob current user and the UserInfo rows in the local database.
 * Tests that need an existing account first call loggedIn. It signs up driver/secret with phone
 * 13800000000 and stores its local row, and the taken-name, taken-phone and password cases all
 * collide with or reuse that account.
 */
package com.obbero.ddhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import cn.bmob.v3.BmobUser;

import com.obbero.ddhelper.activity.IndexActivity;
import com.obbero.ddhelper.activity.LoginActivity;
import com.obbero.ddhelper.activity.MyHelperActivity;
import com.obbero.ddhelper.activity.PersonCenterActivity;
import com.obbero.ddhelper.activity.PersonalInfoActivity;
import com.obbero.ddhelper.activity.RegisterActivity;
import com.obbero.ddhelper.application.DdHelperApplication;
import com.obbero.ddhelper.pojo.bmob.User;
import com.obbero.ddhelper.pojo.sqlite.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Sign-up, login, person centre and personal info. */
public class AccountTest extends AppTest {

    /**
     * Opens sign-up with country code 86 and the phone as extras. The first test checks that the
     * phone appears in register_et_phone_number.
     */
    private RegisterActivity register(String phone) {
        return open(RegisterActivity.class, new Intent(app, RegisterActivity.class)
                .putExtra("index_country", "86").putExtra("index_phone_number", phone));
    }

    /**
     * Taps the date field and confirms the picker at its default date, which the first test sees
     * as 1992年7月5日. The extra idle lets the dialog's callback write that date back before the
     * caller reads it.
     */
    private static void birthday(RegisterActivity reg) {
        click(reg, R.id.register_select_date);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * click idles the main looper, so the back-end reply and any toast are in place when this
     * returns.
     */
    private static void submit(RegisterActivity reg, String nickname, String pwd, String pwd2) {
        type(reg, R.id.register_et_username, nickname);
        type(reg, R.id.register_et_pwd, pwd);
        type(reg, R.id.register_et_pwd2, pwd2);
        click(reg, R.id.register_btn_register);
    }

    /** A verified phone signs up on the back end; login opens with the nickname filled in. */
    @Test
    public void signUpOpensLoginWithTheNickname() {
        RegisterActivity reg = register("13900000000");
        // The date field holds its placeholder text until a date is picked.
        assertEquals("13900000000", text(reg, R.id.register_et_phone_number));
        assertEquals("选择日期", text(reg, R.id.register_select_date));
        birthday(reg);
        assertEquals("1992年7月5日", text(reg, R.id.register_select_date));
        click(reg, R.id.register_rb_gender_f);
        submit(reg, "lily", "123456", "123456");
        User user = BmobUser.getCurrentUser(app, User.class);
        // The birthday is stored without zero padding (1992-7-5) while the field shows the long
        // Chinese form, and the female radio button maps to 女.
        assertEquals("lily 13900000000 女 1992-7-5", user.getUsername() + " " + user.getMobilePhoneNumber()
                + " " + user.getGender() + " " + user.getBirthday());
        assertTrue(reg.isFinishing());
        // Register finishes and starts login with an intent that carries the nickname, which login
        // puts in its username field.
        LoginActivity login = open(LoginActivity.class, started(reg, LoginActivity.class));
        assertEquals("lily", text(login, R.id.login_et_username));
    }

    /** Sign-up checks nickname, birthday, password, confirmation, match (clearing both), then length. */
    @Test
    public void signUpValidatesInOrder() {
        RegisterActivity reg = register("13900000000");
        // Each later submit fills only the next field in the check order, so each toast shows that
        // this check runs before the ones after it.
        submit(reg, "", "", "");
        assertEquals("请输入昵称", toast());
        submit(reg, "lily", "", "");
        assertEquals("请选择您的生日哦", toast());
        birthday(reg);
        submit(reg, "lily", "", "");
        assertEquals("请输入密码", toast());
        submit(reg, "lily", "12345", "");
        assertEquals("请输入确认密码", toast());
        submit(reg, "lily", "12345", "54321");
        assertEquals("您两次输入的密码不一样", toast());
        // A mismatch empties both password fields, so every later submit must type them again.
        assertEquals("", text(reg, R.id.register_et_pwd) + text(reg, R.id.register_et_pwd2));
        // ' 12345 ' and '12345' pass the match check, and ' 12345 ' still fails the length check
        // despite having seven characters. Both results hold only if the surrounding spaces are
        // ignored.
        submit(reg, "lily", " 12345 ", "12345");
        assertEquals("您设置的密码应该再长一些", toast());
        // No current user after all the rejected submits, so none of them reached the back end.
        assertEquals(null, BmobUser.getCurrentUser(app, User.class));
    }

    /** A taken nickname (202) is cleared; a taken phone (209) goes to login with the phone. */
    @Test
    public void signUpWithTakenNicknameOrPhone() throws Exception {
        // Creates driver with phone 13800000000 on the back end, so the nickname here and the
        // phone below both collide with it.
        loggedIn();
        RegisterActivity reg = register("13900000000");
        birthday(reg);
        submit(reg, "driver", "123456", "123456");
        assertEquals("昵称已经存在,请填写别的昵称哦", toast());
        assertEquals("", text(reg, R.id.register_et_username));
        // A fresh screen with driver's phone and an unused nickname gets error 209 instead.
        reg = register("13800000000");
        birthday(reg);
        submit(reg, "lily", "123456", "123456");
        assertEquals("手机号已经存在,请登录", toast());
        LoginActivity login = open(LoginActivity.class, started(reg, LoginActivity.class));
        // In this case login is prefilled with the phone rather than a nickname.
        assertEquals("13800000000", text(login, R.id.login_et_username));
    }

    /** Login started by the home screen stores one row and the home screen shows the user's panel. */
    @Test
    public void loginFromHomeShowsTheUsersPanel() throws Exception {
        loggedIn();
        // loggedIn already stored a row, so emptying the table leaves this login as the only
        // writer, and a count of 1 shows it saved once.
        DdHelperApplication.dbUtils.deleteAll(UserInfo.class);
        fix(30.0, 120.0);
        IndexActivity index = open(IndexActivity.class);
        click(index, R.id.sliding_menu_btn_login);
        // Login is started for a result so its result code can come back to the home screen. The
        // intent from that request opens it here.
        ShadowActivity.IntentForResult request = shadowOf(index).getNextStartedActivityForResult();
        LoginActivity login = open(LoginActivity.class, request.intent);
        type(login, R.id.login_et_username, "driver");
        type(login, R.id.login_et_pwd, "secret");
        click(login, R.id.login_btn_login);
        // A successful login sets LOGIN_INDEX_RESULT and finishes.
        assertEquals(LoginActivity.LOGIN_INDEX_RESULT, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        List<UserInfo> rows = DdHelperApplication.dbUtils.findAll(UserInfo.class);
        assertEquals(1, rows.size());
        UserInfo row = rows.get(0);
        assertEquals("driver 13800000000 男 1990-5-1 d@x.cn", row.getUsername() + " " + row.getMobilePhoneNumber()
                + " " + row.getGender() + " " + row.getBirthday() + " " + row.getEmail());
        // The local row carries the same objectId as the back end's current user.
        assertEquals(BmobUser.getCurrentUser(app, User.class).getObjectId(), row.getObjectId());
        // Robolectric does not deliver the result by itself, so the test hands it to the home
        // screen, which then switches its menu to the logged-in panel.
        shadowOf(index).receiveResult(new Intent(index, LoginActivity.class), LoginActivity.LOGIN_INDEX_RESULT, null);
        idle();
        assertEquals(View.VISIBLE, index.findViewById(R.id.sliding_menu_main_with_login).getVisibility());
        assertEquals("昵称:driver", text(index, R.id.sliding_menu_main_with_login_user_name));
    }

    /** Login checks phone then password; 101 clears the password; a stored user is replaced, not doubled. */
    @Test
    public void loginValidatesAndKeepsOneRow() throws Exception {
        loggedIn();
        LoginActivity login = open(LoginActivity.class);
        // Login opens prefilled with the stored user's nickname.
        assertEquals("driver", text(login, R.id.login_et_username));
        // A single space is rejected like an empty field, so the username is checked after
        // trimming.
        type(login, R.id.login_et_username, " ");
        click(login, R.id.login_btn_login);
        assertEquals("请填写手机号码", toast());
        type(login, R.id.login_et_username, "driver");
        click(login, R.id.login_btn_login);
        assertEquals("请填写密码", toast());
        type(login, R.id.login_et_pwd, "wrong1");
        click(login, R.id.login_btn_login);
        assertEquals("昵称或密码错误", toast());
        assertEquals("", text(login, R.id.login_et_pwd));
        type(login, R.id.login_et_pwd, "secret");
        click(login, R.id.login_btn_login);
        assertEquals(1, DdHelperApplication.dbUtils.findAll(UserInfo.class).size());
    }

    /** The person centre shows the user, links on, shares and changes the password (210 = wrong old one). */
    @Test
    public void personCentre() throws Exception {
        // With no stored user, the person centre finishes as soon as it opens.
        assertTrue(open(PersonCenterActivity.class).isFinishing());
        loggedIn();
        PersonCenterActivity pc = open(PersonCenterActivity.class);
        assertEquals("driver", text(pc, R.id.person_center_tv_username));
        assertEquals("13800000000", text(pc, R.id.person_center_tv_phone));
        click(pc, R.id.person_center_tv_info);
        started(pc, PersonalInfoActivity.class);
        click(pc, R.id.person_center_tv_my_helper);
        started(pc, MyHelperActivity.class);
        click(pc, R.id.person_center_tv_share);
        Intent share = shadowOf(pc).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + " text/plain", share.getAction() + " " + share.getType());
        // The wrong old password runs first, so the password is still secret when the second pass
        // changes it to newpw1.
        for (String old : new String[] {"wrong1", "secret"}) {
            click(pc, R.id.person_center_tv_modify_password);
            // Each tap on modify password shows its form and hides the helper and share sections.
            assertEquals(View.VISIBLE, pc.findViewById(R.id.person_center_ll_modify_password).getVisibility());
            assertEquals(View.GONE, pc.findViewById(R.id.person_center_ll_helper).getVisibility());
            assertEquals(View.GONE, pc.findViewById(R.id.person_center_ll_share).getVisibility());
            type(pc, R.id.person_center_et_old_password, old);
            type(pc, R.id.person_center_et_modify_password, "newpw1");
            type(pc, R.id.person_center_et_modify_password2, "newpw1");
            click(pc, R.id.person_center_btn_modify_password);
            assertEquals(old.equals("secret") ? "修改成功" : "密码输入错误，请输入正确的密码", toast());
        }
        // Logging in again with newpw1 succeeds, which shows the change reached the back end. The
        // username comes prefilled from the stored row.
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_et_pwd, "newpw1");
        click(login, R.id.login_btn_login);
        assertEquals(LoginActivity.LOGIN_INDEX_RESULT, shadowOf(login).getResultCode());
    }

    /** Personal info shows the profile; the edited address is saved on the back end, keeping the rest, then locally. */
    @Test
    public void personalInfoSavesTheAddress() throws Exception {
        loggedIn();
        PersonalInfoActivity info = open(PersonalInfoActivity.class);
        assertEquals("driver 13800000000 1990-5-1", text(info, R.id.personal_info_username) + " "
                + text(info, R.id.personal_info_phone) + " " + text(info, R.id.personal_info_birthday));
        // The title bar's right button reveals the editable address field.
        click(info, R.id.themem_btn_right);
        assertEquals(View.VISIBLE, info.findViewById(R.id.personal_info_et_address).getVisibility());
        type(info, R.id.personal_info_et_address, STREET);
        click(info, R.id.personal_info_btn_address);
        assertEquals(STREET, text(info, R.id.personal_info_address));
        User user = BmobUser.getCurrentUser(app, User.class);
        assertEquals(STREET + " 男 1990-5-1", user.getAddress() + " " + user.getGender() + " " + user.getBirthday());
        assertEquals(STREET, DdHelperApplication.dbUtils.findFirst(UserInfo.class).getAddress());
    }
}
