/*
 * Drives phone-number registration in two steps: requesting an SMS verification code, then
 * submitting the registration form, followed by an automatic login. Each network step gets a fresh
 * EncryptManager from the application, DES-encrypts sensitive fields, signs the request's
 * parameter map and sends JSON through an HttpsHandler. The matching handler verifies the response
 * signature before acting on it. The shared encryptManager field carries key state from a request
 * to its response and is set to null once a verified response has been used. Two ScrollViews swap
 * visibility: the code-request layout shows first, and the registration layout replaces it after a
 * verified code response, while a 60-second CountDownTimer throttles re-requesting the code.
 */
package com.zalvovia.pay.aty.main.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.RequestParams4GetMsgVerify;
import com.zalvovia.pay.bean.RequestParams4UserLogin;
import com.zalvovia.pay.bean.RequestParams4UserRegister;
import com.zalvovia.pay.bean.ResponseParams4GetMsgVerfy;
import com.zalvovia.pay.bean.ResponseParams4UserLogin;
import com.zalvovia.pay.bean.ResponseParams4UserRegister;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.security.SecureRandom;
import java.util.Map;

@SuppressLint("ResourceAsColor") public class RegesterActivity extends BaseActivity
{
    private TextView        actionBarTitle;
    private LinearLayout    actionBarLeft;
    private ImageView       actionBarRight;
    /**
     * Stays "" in the code shown here and is passed as the last argument when the registration
     * request bean is built.
     */
    private String          phoneNum        = "";
    private EditText        registerPhoneEt;                                                    // 注册的用户名字(手机)
    private TextView        registerUserName;                                                   // 注册的用户名字
    private Button          getyzCodeBt;                                                        // 注册的获取验证码
    private TextView        regetzyCodeBt;                                                      // 注册重新获取验证码
    private ScrollView      container_get_msg;                                                  // 获取验证码的layout
    private ScrollView      container_register;                                                 // 注册的layout
    private EditText        passwordEt;                                                          // 注册的密码
    private Button          regBt;                                                              // 注册
    private EncryptManager  encryptManager;
    private EditText        et_register_input_msg_code;
    private EditText        nickNameEt;
    private CountDownTimer  reGetTimer;
    /**
     * Whitelist for the password field's InputFilter; any typed or pasted character outside these
     * digits and Latin letters causes the whole insertion to be dropped.
     */
    String                  inputStr        = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Handles the verification-code response; every outcome re-enables the get-code button because
     * attemptGetMsgCode makes it unclickable just before sending.
     */
    private HttpsHandler    getMsgCodeHandler = new HttpsHandler()
    // 获取验证码Handler
    {

        @Override
        public void onHttpStart(Message msg)
        {
            super.onHttpStart(msg);
        }

        @Override
        public void onHttpFailure(Message msg)
        {
            super.onHttpFailure(msg);
            getyzCodeBt.setClickable(true);
        }

        @Override
        public void onHttpError(Message msg)
        {
            super.onHttpError(msg);
            getyzCodeBt.setClickable(true);
        }

        @Override
        public void onHttpSuccess(Message msg)
        {
            super.onHttpSuccess(msg);
            getyzCodeBt.setClickable(true);
            // The body arrives as JSON in msg.obj; retCode "0000" means success, and any other
            // code only shows the server's message as an error on the button.
            ResponseParams4GetMsgVerfy response = new Gson().fromJson(msg.obj.toString(), ResponseParams4GetMsgVerfy.class);
            if (!response.getRetCode().equals("0000"))
            {
                getyzCodeBt.setError(response.getRetMsg());
            } else
            {
                String[] paramNames = response.getParamNames();
                Map<String, String> map = response.getMap();
                try
                {
                    // Must use the same EncryptManager instance that signed the request in
                    // attemptGetMsgCode; a bad signature or an exception shows a toast and leaves
                    // the code-request layout on screen.
                    if (!encryptManager.verifyMobRequestSign(paramNames, map))
                    {
                        Toast.makeText(RegesterActivity.this, "获取验证码失败，请重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(RegesterActivity.this, "获取验证码失败，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Released after use; attemptRegister later fetches and initialises a new
                // instance, so nothing from this key set is needed again.
                encryptManager = null;
                // Starts the resend countdown before the registration layout appears, so the
                // resend button is already disabled when the user first sees it.
                reGetMsgCode();
                container_get_msg.setVisibility(View.GONE);
                container_register.setVisibility(View.VISIBLE);
                // Shows the trimmed phone number as the read-only user name on the registration
                // layout.
                registerUserName.setText(registerPhoneEt.getText().toString().trim());
            }
        }

    };


    /**
     * Handles the registration response; only retCode "0000" together with a valid signature leads
     * anywhere, and every other outcome does nothing beyond the HttpsHandler defaults.
     */
    private HttpsHandler handler = new HttpsHandler()
    // 注册信息Handler
    {

        @Override
        public void onHttpStart(Message msg)
        {
            super.onHttpStart(msg);
        }

        @Override
        public void onHttpFailure(Message msg)
        {
            super.onHttpFailure(msg);
        }

        @Override
        public void onHttpError(Message msg)
        {
            super.onHttpError(msg);
        }

        @Override
        public void onHttpSuccess(Message msg)
        {
            super.onHttpSuccess(msg);
            ResponseParams4UserRegister response = new Gson().fromJson(msg.obj.toString(), ResponseParams4UserRegister.class);
            if (response.getRetCode().equals("0000"))
            {
                String[] paramNames = response.getParamNames();
                Map<String, String> map = response.getMap();
                try
                {
                    if (!encryptManager.verifyMobRequestSign(paramNames, map))
                        return;
                } catch (Exception e)
                {
                    e.printStackTrace();
                    return;
                }

                BaseBean baseBean = app.getBaseBean();
                // The account id comes back DES-encrypted, so it has to be decrypted with the same
                // manager before the field is set to null on the next line.
                baseBean.setTaccountId(encryptManager.getDecryptDES(response.getTaccountId()));
                encryptManager = null;
                Toast.makeText(RegesterActivity.this, getString(R.string.register_succeed), Toast.LENGTH_SHORT).show();

                // login() replaces encryptManager with a fresh instance and sends its request
                // asynchronously; loginHandler verifies with that instance. Setting
                // IscontinueSubmit to "0" makes RegesterNormalActivity open on its success panel
                // instead of skipping ahead or closing.
                login(); // 登陆接口  调用该接口完成登陆
                app.getBaseBean().setIscontinueSubmit("0");
                Intent in = new Intent(RegesterActivity.this, RegesterNormalActivity.class);
                startActivity(in);
                finish();

            }

        }
    };

    /**
     * 界面相关点击事件
     */
    View.OnClickListener listener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_re_get_msg: // 注册的重新获取验证码
                    attemptGetMsgCode();
                    break;
                case R.id.btn_reg: // 注册
                    judgeParams();
                    break;
                case R.id.action_bar_left:
                    finish();
                    break;
                case R.id.action_bar_right:
                    Intent in = new Intent(RegesterActivity.this, AppCenterActivity.class);
                    startActivity(in);
                    break;
                case R.id.register_get_msg_code: //获取验证码
                    // The phone number is validated only here; the resend button above calls
                    // attemptGetMsgCode directly with whatever text the field holds.
                    if (StringUtil.isMobleNumber(registerPhoneEt.getText().toString().trim()))
                    {
                        attemptGetMsgCode();
                    } else
                    {
                        // An invalid number is cleared and flagged, and no request is sent.
                        registerPhoneEt.setText("");
                        registerPhoneEt.setError(getString(R.string.wrong_phone_number));
                    }
                    break;

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regone);
        initView();
        setListener();
    }

    @Override
    protected void onDestroy()
    {
        // Stops the countdown so its ticks no longer write to the resend button after the activity
        // is destroyed.
        if (reGetTimer != null)
            reGetTimer.cancel();
        super.onDestroy();
    }

    private void initView()
    {
        actionBarLeft = (LinearLayout) findViewById(R.id.action_bar_left);
        actionBarRight = (ImageView) findViewById(R.id.action_bar_right);
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        actionBarTitle.setText("注册");
        registerPhoneEt = (EditText) findViewById(R.id.register_phone_number);
        registerPhoneEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        registerUserName = (TextView) findViewById(R.id.register_username_edt);
        getyzCodeBt = (Button) findViewById(R.id.register_get_msg_code);
        regetzyCodeBt = (TextView) findViewById(R.id.btn_re_get_msg);
        container_get_msg = (ScrollView) findViewById(R.id.container_get_msg);
        container_register = (ScrollView) findViewById(R.id.container_register);
        passwordEt = (EditText) findViewById(R.id.loginpw_et);
        passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEt.setFilters(new InputFilter[]{new InputFilter()
        {

            @Override
            public CharSequence filter(CharSequence src, int start, int end, Spanned dst,
                                       int dstart, int dend)
            {
                // Returning "" drops the whole inserted span if any character fails the whitelist,
                // and returning null accepts it unchanged; for example, pasting "ab#1" inserts
                // nothing because '#' is not in inputStr.
                for (int i = start; i < end; i++)
                {
                    if (inputStr.indexOf(src.charAt(i)) < 0)
                        return "";
                }
                return null;
            }
        }});
        regBt = (Button) findViewById(R.id.btn_reg);

        et_register_input_msg_code = (EditText) findViewById(R.id.et_register_input_msg_code);
        nickNameEt = (EditText) findViewById(R.id.nickname_et);
    }

    private void setListener()
    {
        getyzCodeBt.setOnClickListener(listener);
        regetzyCodeBt.setOnClickListener(listener);
        regBt.setOnClickListener(listener);
        actionBarLeft.setOnClickListener(listener);
        actionBarRight.setOnClickListener(listener);
    }

    /**
     * 检查输入参数是否合法
     */
    public void judgeParams()
    {
        String yzcode = et_register_input_msg_code.getText().toString().trim();
        String nickName = nickNameEt.getText().toString().trim();
        String pwd = passwordEt.getText().toString().trim();
        // Checks run in order (code, nickname, password), and the first failure sets an error and
        // stops. Passing needs a 6-character code, a 2 to 10 character nickname and an 8 to 32
        // character password, all measured after trim.
        if (StringUtil.isEmpty(yzcode))
        {
            et_register_input_msg_code.setError("请输入验证码");
        } else if (yzcode.length() != 6)
        {
            et_register_input_msg_code.setError("请输入六位验证码");
        } else if (StringUtil.isEmpty(nickName))
        {
            nickNameEt.setError("请输入昵称");
        } else if (nickName.length() >= 2 && nickName.length() <= 10)
        {
            if (StringUtil.isEmpty(pwd))
            {
                passwordEt.setError("请输入密码");
            } else if (pwd.length() >= 8 && pwd.length() <= 32)
            {
                attemptRegister();
            } else
            {
                passwordEt.setError("密码长度不正确");
            }
        } else
        {
            nickNameEt.setError("昵称的长度不在要求范围内");
            Toast.makeText(this, "昵称的长度不在要求范围内", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 尝试执行注册操作
     */
    private void attemptRegister()
    {
        try
        {
            // Each attempt re-initialises encryption; if that fails the user sees a toast and no
            // request is built.
            encryptManager = app.getAdapter(EncryptManager.class);
            encryptManager.initEncrypt();
        } catch (Exception e)
        {
            Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // 1） 手机号
        // 2） 用户密码
        // 3） 用户支付密码
        // 4） 随机验证码
        // 5） 用户昵称

        String mobileNo = registerPhoneEt.getText().toString();
        String nicName = nickNameEt.getText().toString().trim();
        // 用户密码
        String PWD = passwordEt.getText().toString().trim();
        // The login password is MD5-hashed and Base64-encoded here, then DES-encrypted again when
        // the request bean is built.
        PWD = encryptManager.encryptByMd5AndBASE64(PWD);
        // 用户支付密码 (随机六位数字)
        String pay_Pwd = String.valueOf(100000 + new SecureRandom().nextInt(900000));
        // The line above yields 100000 + [0, 899999], so the random pay password always has six
        // digits, from "100000" when nextInt returns 0 up to "999999".
        pay_Pwd = encryptManager.encryptByMd5AndBASE64(pay_Pwd);
        // 随机验证码
        String randNum = et_register_input_msg_code.getText().toString().trim();
        // Phone number, password and pay password go in DES-encrypted, while the verification code
        // and nickname go in as plain text.
        RequestParams4UserRegister request = RequestParamesUtil.getDefaultRequestBean(app,
            encryptManager.getEncryptDES(mobileNo), encryptManager.getEncryptDES(PWD),
            encryptManager.getEncryptDES(pay_Pwd), randNum, nicName, phoneNum);
        request.setMobKey(encryptManager.getMobKey()); // 动态秘钥

        String[] paramNames = request.getParamNames();

        Map<String, String> map = request.getMap();
        // 获取sign
        try
        {
            // The sign is computed over paramNames and the map taken after mobKey was set; if
            // signing throws, the method returns without sending and without any message.
            request.setSign(encryptManager.getMobResSign(paramNames, map));
        } catch (Exception e)
        {
            return;
        }

        // 发送请求

        GsonBuilder builder = new GsonBuilder();
        // 将html标签自动转译的功能去掉
        Gson gson = builder.disableHtmlEscaping().create();
        String str_request = gson.toJson(request);

        handler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, str_request);
    }

    /**
     * 重新获取验证码
     */
    private void reGetMsgCode()
    {
        // Cancelling first keeps two timers from writing to the same button when the code is
        // requested again.
        if (reGetTimer != null)
            reGetTimer.cancel();

        // Runs 60000 ms with a tick every 1000 ms; each tick shows whole seconds left, for example
        // 59000 / 1000 = 59 before the "later" text, and onFinish restores the button.
        reGetTimer = new CountDownTimer(60000, 1000)
        {

            @Override
            public void onTick(long millisUntilFinished)
            {
                regetzyCodeBt.setEnabled(false);
                regetzyCodeBt.setText(millisUntilFinished / 1000 + getString(R.string.later_get_verification_code));
            }

            @Override
            public void onFinish()
            {
                regetzyCodeBt.setEnabled(true);
                regetzyCodeBt.setText(getString(R.string.reget_verification_code));
            }
        }.start();
    }

    /**
     * 尝试获取验证码
     */
    private void attemptGetMsgCode()
    {

        try
        {
            // The same init-or-toast step as in attemptRegister, so each code request has its own
            // key set for signing and verifying.
            encryptManager = app.getAdapter(EncryptManager.class);
            encryptManager.initEncrypt();
        } catch (Exception e)
        {
            Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
            return;
        }

        String mobileNo = registerPhoneEt.getText().toString().trim();
        RequestParams4GetMsgVerify request = RequestParamesUtil.getDefaultRequestBean((BaseApplication) getApplication(),
            encryptManager.getEncryptDES(mobileNo));
        request.setMobKey(encryptManager.getMobKey()); // 动态秘钥

        String[] paramNames = request.getParamNames();
        Map<String, String> map = request.getMap(encryptManager, mobileNo);
        // 获取sign
        try
        {
            request.setSign(encryptManager.getMobResSign(paramNames, map));
        } catch (Exception e)
        {
            return;
        }
        Gson gson = new Gson();
        String str_request = gson.toJson(request);
        // Disabled only after signing succeeds, so a signing failure returns early and leaves the
        // button clickable; getMsgCodeHandler re-enables it when the call completes.
        getyzCodeBt.setClickable(false);
        getMsgCodeHandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, str_request);
    }

    /**
     * Handles the automatic login after registration; it does not check retCode, but after a valid
     * signature it marks the session as logged in and stores the user fields in the shared
     * BaseBean.
     */
    private HttpsHandler loginHandler = new HttpsHandler()
                                      {
                                          @Override
                                          public void onHttpStart(Message msg)
                                          {
                                              super.onHttpStart(msg);
                                          }

                                          @Override
                                          public void onHttpSuccess(Message msg)
                                          {
                                              super.onHttpSuccess(msg);
                                              ResponseParams4UserLogin response = new Gson().fromJson(msg.obj.toString(), ResponseParams4UserLogin.class);

                                              String[] paramNames = response.getParamNames();
                                              Map<String, String> map = response.getMap();
                                              try
                                              {
                                                  if (!encryptManager.verifyMobRequestSign(paramNames, map))
                                                      return;
                                              } catch (Exception e)
                                              {
                                                  e.printStackTrace();
                                                  return;
                                              }

                                              BaseBean baseBean = app.getBaseBean();
                                              baseBean.setLogin(true);
                                              // The user id and account id come back DES-encrypted
                                              // and are decrypted with the instance from login();
                                              // the remaining fields are stored as received.
                                              baseBean.setUserId(encryptManager.getDecryptDES(response.getUserId()));
                                              baseBean.setUserName(response.getUserName()); // 保存用户名称
                                              baseBean.setTaccountId(encryptManager.getDecryptDES(response.getTaccountId()));
                                              baseBean.setMerType(response.getMerType());
                                              baseBean.setIsSetQust(response.getIsSetQust());
                                              baseBean.setIsSetPwd(response.getIsSetPwd());
                                              baseBean.setProgress_audit(response.getProgress_audit());
                                              encryptManager = null;
                                          }
                                      };

    /**
     * Reuses the phone number and password still in the registration fields; the push user id and
     * channel id from BaseBean are DES-encrypted alongside them.
     */
    public void login()
    {
        try
        {
            encryptManager = app.getAdapter(EncryptManager.class);
            encryptManager.initEncrypt();
        } catch (Exception e)
        {
            Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // 登陆密码
        String PWD = passwordEt.getText().toString().trim();
        // Same MD5 and Base64 step as in attemptRegister, so the login request carries the
        // password in the same form it was registered with.
        String mPassword = encryptManager.encryptByMd5AndBASE64(PWD);
        String mEmail = registerPhoneEt.getText().toString();
        RequestParams4UserLogin request = RequestParamesUtil.getUserLoginBean((BaseApplication) getApplication(),
            encryptManager.getEncryptDES(mEmail), encryptManager.getEncryptDES(mPassword),
            encryptManager.getEncryptDES(app.getBaseBean().getPushUserId()), encryptManager
                .getEncryptDES(app.getBaseBean().getChannelId()));
        request.setMobKey(encryptManager.getMobKey()); // 动态秘钥

        String[] paramNames = request.getParamNames();
        Map<String, String> map = request.getMap(encryptManager, mEmail, mPassword);
        // 获取sign
        try
        {
            request.setSign(encryptManager.getMobResSign(paramNames, map));
        } catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        Gson gson = new Gson();
        String request_url = gson.toJson(request);
        loginHandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, request_url);
    }

}
