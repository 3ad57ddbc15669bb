/*
 * Lets a user register an account or add another family member, then stores that person locally
 * once the server accepts them. loadData binds the form, chooses which rows are visible from the
 * intent's type, and wires the submit and "get code" buttons. Submitting validates the fields and
 * starts a RegisterRunnble thread, which reports back through mHandler. The "get code" button
 * starts a VerificationRunnable that reports through vHandler. The two handlers share the
 * progressDialog field, and only mHandler writes the person row, after a success reply.
 */
package com.calvivio.hospital;

import com.calbedor.tools.android.CommonHelper;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivio.hospital.dao.BeHospitalizedDataBase;
import com.calvivio.hospital.dao.BeInHospitalDataBase;
import com.calvivio.hospital.dao.ConsultDataBase;
import com.calvivio.hospital.dao.OutpatientsDataBase;
import com.calvivio.hospital.dao.PersonDataBase;
import com.calvivio.hospital.dao.PhysicalDataBase;
import com.calvivio.hospital.dao.RecordDataBase;
import com.calvivio.hospital.thread.RegisterRunnble;
import com.calvivio.hospital.thread.VerificationRunnable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 添加家人界面
 */
public class PersonAddActivity extends BaseActivity
{
    /**
     * Gender picker images; tapping one sets sex and swaps both images so only the chosen one
     * looks selected.
     */
    ImageView boy;

    ImageView girl;

    EditText ediname;

    EditText ediphone;

    EditText ediid;

    EditText editcid;

    EditText edityzm;

    LinearLayout l_jzkid;// 就诊卡

    LinearLayout l_cfmm;// 重复密码

    LinearLayout l_yzm;// 验证码

    LinearLayout l_mm;// 密码

    EditText editage;

    EditText editpass;

    TextView textViewC;

    TextView textView0;

    TextView txt_hqyzm;

    EditText editconfirmpassword;

    ImageView txtok;

    /**
     * Gender sent to the server and stored locally: "0" for the boy image (the default) and "1"
     * for the girl image.
     */
    String sex = "0";

    /**
     * Person store, taken from PersonDataBase.getInstance in onCreate and closed in onDestroy.
     */
    PersonDataBase db = null;

    OutpatientsDataBase odb;

    PhysicalDataBase pdb;

    BeHospitalizedDataBase bdb;

    ConsultDataBase cdb;

    BeInHospitalDataBase bedb;

    RecordDataBase rdb;

    RegisterRunnble registerRunnble;

    VerificationRunnable verificationvunnable;

    /**
     * Mode sent with verification requests and checked by mHandler; a value of 1 wipes every local
     * table before the new person is inserted.
     */
    int type = 0;

    /**
     * Busy flag for code requests: 1 while a request is outstanding, reset to 0 by vHandler or by
     * a failed field check in yzm.
     */
    int se = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Android only accepts window features before content is added, so this call must stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addfamily);
        // 初始化公共控件
        initCommonCtrl(true);
        // This local value, not the type field, decides both the title and which form rows
        // loadData shows; 0 means registration.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 0)
        {
            mTop_main_text.setText("注册");
        }
        else
        {
            mTop_main_text.setText("添加用户");
        }
        db = PersonDataBase.getInstance(this);
        loadData(type);
    }

    protected void onDestroy()
    {
        super.onDestroy();
        if (db != null)
        {
            db.close();
        }
    }

    protected void loadData(final int accountType)
    {
        getIntent().getIntExtra("id", 0);
        boy = (ImageView) findViewById(R.id.imgboy);
        girl = (ImageView) findViewById(R.id.imggirl);
        ediname = (EditText) findViewById(R.id.editname);
        ediphone = (EditText) findViewById(R.id.editphone);
        ediid = (EditText) findViewById(R.id.editcard);
        editcid = (EditText) findViewById(R.id.editcid);
        l_jzkid = (LinearLayout) findViewById(R.id.l_jzkid);
        l_cfmm = (LinearLayout) findViewById(R.id.l_cfmm);
        l_mm = (LinearLayout) findViewById(R.id.l_mm);
        l_yzm = (LinearLayout) findViewById(R.id.l_yzm);
        editage = (EditText) findViewById(R.id.editage);
        editpass = (EditText) findViewById(R.id.editpass);
        textViewC = (TextView) findViewById(R.id.textViewC);
        textView0 = (TextView) findViewById(R.id.textView0);
        txt_hqyzm = (TextView) findViewById(R.id.txt_hqyzm);
        edityzm = (EditText) findViewById(R.id.edtxt_yzm);
        editconfirmpassword = (EditText) findViewById(R.id.editconfirmpassword);
        txtok = (ImageView) findViewById(R.id.imgok);

        // The same boy/girl pair of images is swapped in both listeners, so exactly one image
        // shows as selected at any time.
        boy.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                sex = "0";
                boy.setImageResource(R.drawable.boy2);
                girl.setImageResource(R.drawable.girl1);
            }
        });
        girl.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                sex = "1";
                boy.setImageResource(R.drawable.boy1);
                girl.setImageResource(R.drawable.girl2);
            }
        });

        // Submit handler: account type 0 registers with a password, and any other type adds a
        // person and needs a verification code instead.
        txtok.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                Cursor c;
                String topcarid;
                String name = ediname.getText().toString();
                String card = ediid.getText().toString();
                String phone = ediphone.getText().toString();
                String cid = editcid.getText().toString();
                String age = editage.getText().toString();
                String password = editpass.getText().toString();
                String confirmpassword = editconfirmpassword.getText().toString();
                String code = edityzm.getText().toString();
                // The checks run in order: empty fields, then password mismatch, then card length,
                // then phone length. Only the first failing check is reported.
                if (accountType == 0)
                {
                    if (name == null || name.equals("") || card == null || card.equals("")
                            || phone == null || phone.equals("") || age == null || age.equals("")
                            || password == null || password.equals("") || confirmpassword == null
                            || confirmpassword.equals("") || cid == null || cid.equals(""))
                    {
                        showToast("以上信息均为必填项！");
                    }
                    else if (!password.equals(confirmpassword))
                    {
                        showToast("两次输入的密码不一致，请重新输入！");
                    }
                    else if (card.length() != 18)
                    {
                        showToast("请填写正确的身份证号！");
                    }
                    else if (phone.length() < 8 || phone.length() > 11)
                    {
                        showToast("请填写正确手机号");
                    }
                    else
                    {
                        progressDialog = new ProgressDialog(PersonAddActivity.this);
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                        progressDialog.setContentView(R.layout.loadingbar_p);
                        // Any earlier registration thread is stopped before a new one replaces it,
                        // so only the latest request is still running.
                        if (registerRunnble != null)
                        {
                            registerRunnble.stop();
                        }
                        // Registration mode: the real password is sent with an empty top-card id,
                        // flag 0 and an empty code.
                        registerRunnble = new RegisterRunnble(mHandler, PersonAddActivity.this,
                                phone, password, name, sex, card, cid, age, "", 0, "");
                        new Thread(registerRunnble).start();

                    }
                    db.close();
                }
                else
                {
                    // A code is required here instead of a password. With the password rows
                    // hidden, both password fields are normally empty, so the equality check that
                    // follows still passes.
                    if (name == null || name.equals("") || card == null || card.equals("")
                            || phone == null || phone.equals("") || age == null || age.equals("")
                            || code == null || code.equals("") || cid == null || cid.equals(""))
                    {
                        showToast("以上信息均为必填项！");
                    }
                    else if (!password.equals(confirmpassword))
                    {
                        showToast("两次输入的密码不一致，请重新输入！");
                    }
                    else if (card.length() != 18)
                    {
                        showToast("请填写正确的身份证号！");
                    }
                    else
                    {
                        // Rows are sorted by istop descending, so the first row belongs to the
                        // person marked as top.
                        c = db.query(PersonDataBase.PersonTableName, null, null, null,
                                "istop desc");
                        if ((c != null) && (c.moveToPosition(0)))
                        {
                            // The top person's ID is sent with the request along with flag 1 and
                            // the entered code, and the password is sent empty.
                            topcarid = String.valueOf(c.getString(c.getColumnIndex("ID")));
                            progressDialog = new ProgressDialog(PersonAddActivity.this);
                            progressDialog.setIndeterminate(false);
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                            progressDialog.setContentView(R.layout.loadingbar_p);
                            if (registerRunnble != null)
                            {
                                registerRunnble.stop();
                            }
                            registerRunnble = new RegisterRunnble(mHandler, PersonAddActivity.this,
                                    phone, "", name, sex, card, cid, age, topcarid, 1, code);

                            new Thread(registerRunnble).start();
                        }
                        else
                        {
                            // An empty person table means no account exists to attach the new
                            // person to, so no request is sent.
                            showToast("暂无用户信息，请检查...");
                        }
                    }
                }
            }
        });
        // Type 2 shows only the code row. Types 1 and 3 show the card-id and code rows. Any other
        // type shows both password rows and the card-id row.
        if (accountType == 2)
        {
            l_yzm.setVisibility(View.VISIBLE);
            l_cfmm.setVisibility(View.GONE);
            l_mm.setVisibility(View.GONE);
            l_jzkid.setVisibility(View.GONE);
        }
        else if (accountType == 1 || accountType == 3)
        {
            l_cfmm.setVisibility(View.GONE);
            l_mm.setVisibility(View.GONE);
            l_jzkid.setVisibility(View.VISIBLE);
            l_yzm.setVisibility(View.VISIBLE);
        }
        else
        {
            l_yzm.setVisibility(View.GONE);
            l_cfmm.setVisibility(View.VISIBLE);
            l_mm.setVisibility(View.VISIBLE);
            l_jzkid.setVisibility(View.VISIBLE);
        }
        // Name and card id are read at click time and passed to yzm, which reads phone and ID card
        // from the form itself.
        txt_hqyzm.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                String name = ediname.getText().toString();
                String cid = editcid.getText().toString();
                yzm(cid, name);
            }
        });

    }

    /**
     * A single dialog reference shared by submit, code requests and both handlers; each new
     * request replaces it, and each handler dismisses whatever is currently showing.
     */
    protected ProgressDialog progressDialog;

    /**
     * Created while the activity is built on the main thread, so worker threads' messages are
     * handled on the UI thread. what 0 carries a Map reply, -1 carries text for a popup, and 1
     * means failure.
     */
    public Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Dismissed first, so any reply, including an error, ends the loading state.
            if (PersonAddActivity.this.progressDialog != null
                    && PersonAddActivity.this.progressDialog.isShowing())
            {
                PersonAddActivity.this.progressDialog.dismiss();
            }
            super.handleMessage(msg);
            if (msg.what == 0x00)
            {
                Cursor c;
                // Values are read again from the form, so the stored row matches what is on screen
                // when the reply arrives.
                String name = ediname.getText().toString();
                String card = ediid.getText().toString();
                String phone = ediphone.getText().toString();
                String cid = editcid.getText().toString();
                String age = editage.getText().toString();
                String password = editpass.getText().toString();
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) msg.obj;
                // Reply codes: "1" means success, "-1" an expired code and "-2" already
                // registered; any other value shows nothing.
                String state = ((String) map.get("msg")).toString();
                if (state.equals("1"))
                {
                    db = PersonDataBase.getInstance(PersonAddActivity.this);
                    odb = OutpatientsDataBase.getInstance(PersonAddActivity.this);
                    pdb = PhysicalDataBase.getInstance(PersonAddActivity.this);
                    bdb = BeHospitalizedDataBase.getInstance(PersonAddActivity.this);
                    cdb = ConsultDataBase.getInstance(PersonAddActivity.this);
                    bedb = BeInHospitalDataBase.getInstance(PersonAddActivity.this);
                    rdb = RecordDataBase.getInstance(PersonAddActivity.this);
                    c = db.query(PersonDataBase.PersonTableName, null, null, null, "istop desc");
                    int istop = 0;
                    // The first person stored gets istop 1 and becomes the top account. Later
                    // people get 0, so there stays a single top row.
                    if (c == null || !c.moveToFirst())
                    {
                        istop = 1;
                    }
                    // All person, outpatient, physical, inpatient and record tables are cleared so
                    // the new person starts with empty local data.
                    if (type == 1)
                    {
                        db.delete(PersonDataBase.PersonTableName, null, null);
                        odb.delete(OutpatientsDataBase.ParticularsTableName, null, null);
                        odb.delete(OutpatientsDataBase.SummarizingTableName, null, null);
                        pdb.delete(PhysicalDataBase.ParticularsTableName, null, null);
                        pdb.delete(PhysicalDataBase.SummarizingTableName, null, null);
                        bedb.delete(BeInHospitalDataBase.PatientInfoTableName, null, null);
                        bedb.delete(BeInHospitalDataBase.yEveryDayInventoryInfoTableName, null,
                                null);
                        bedb.delete(BeInHospitalDataBase.ZyEveryDayInventoryDetailInfoTableName,
                                null, null);
                        bedb.delete(BeInHospitalDataBase.ZyFeeCollectInfoTableName, null, null);
                        bedb.delete(BeInHospitalDataBase.ZyFeeHistoryInfoTableName, null, null);
                        rdb.delete(RecordDataBase.HypertensionTableName, null, null);
                        rdb.delete(RecordDataBase.DiabetesmellitusTableName, null, null);
                    }
                    ContentValues values = new ContentValues();
                    values.put("realname", name);
                    values.put("ID", card);
                    values.put("mobilephonenum", phone);
                    values.put("sex", sex);
                    values.put("email", "");
                    values.put("istop", istop);
                    values.put("seeadoctorid", cid);
                    values.put("age", age);
                    // Only a hash is stored, computed from the password and the ID card number.
                    values.put("password", CommonHelper.passwordHash(password, card));
                    values.put("createtime", System.currentTimeMillis());
                    db.insert(PersonDataBase.PersonTableName, values);

                    // Only the first, top person gets the binding notice, but the screen always
                    // closes on success.
                    if (istop == 1)
                    {
                        showToast("注册成功，所有信息的录入将与" + name + "的信息绑定！");
                    }
                    finish();
                }
                else if (state.equals("-1"))
                {
                    showToast("您的验证码已过期请重新获取！");
                }
                else if (state.equals("-2"))
                {
                    showToast("您填写的信息已注册，请检查！");
                }
            }
            else if (msg.what == -1)
            {
                // Shows the message text in a dialog built from the popupwindow layout; tapping
                // the loadingbar_w view closes it.
                View view = LayoutInflater.from(PersonAddActivity.this).inflate(
                        R.layout.popupwindow, null);
                View h = view.findViewById(R.id.loadingbar_w);
                TextView v = (TextView) view.findViewById(R.id.textView1);
                v.setText(msg.obj.toString());
                progressDialog = new ProgressDialog(PersonAddActivity.this);
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(true);
                progressDialog.show();
                progressDialog.setContentView(view);
                h.setOnClickListener(new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                });
            }
            else if (msg.what == 1)
            {
                showToast("注册失败，请检查...");
            }

        }

    };

    /**
     * The time is formatted as "yyyy-MM-dd HH:mm:ss" and the hour (index 11–13) and minutes (index
     * 14–16) are cut out, so a time of 08:05:30 gives "08:05".
     */
    static public String getStringDate()
    {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        String hour = dateString.substring(11, 13);
        String min = dateString.substring(14, 16);
        return hour + ":" + min;
    }

    /**
     * Returns how many minutes st1 is after st2, as a double in text form, or "0". For example,
     * "10:30" and "09:45" give 630 − 585 = "45.0".
     */
    static public String getTwoHour(String st1, String st2)
    {
        String[] kk1 = null;
        String[] kk2 = null;
        kk1 = st1.split(":");
        kk2 = st2.split(":");
        // 第一个时间的小时早于第二个时间时返回0
        if (Integer.parseInt(kk1[0]) < Integer.parseInt(kk2[0]))
            return "0";
        else
        {
            // 得到两个时间总的分钟
            double one = Double.parseDouble(kk1[0]) * 60 + Double.parseDouble(kk1[1]);
            double two = Double.parseDouble(kk2[0]) * 60 + Double.parseDouble(kk2[1]);
            double result = one - two;
            if (result > 0)
            {
                return result + "";
            }
            else
            {
                return "0";
            }
        }
    }

    /**
     * Requests a verification code. The se flag blocks a second request until vHandler answers, so
     * repeated taps only show the "in progress" toast.
     */
    public void yzm(String cid, String name)
    {
        if (se == 0)
        {
            se = 1;
            // A type above 1 is normalized to 3 before it is sent as text with the request.
            if (type > 1)
            {
                type = 3;
            }
            String phone = ediphone.getText().toString();
            String card = ediid.getText().toString();
            // The flag is reset here because no request is sent, so the next tap can try again.
            if (phone == null || phone.equals("") || card == null || card.equals(""))
            {
                se = 0;
                showToast("请填写完整信息后点击验证码！");
                dismissProgress();
            }
            else
            {

                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(true);
                progressDialog.show();
                progressDialog.setContentView(R.layout.loadingbar_p);
                // Any earlier verification thread is stopped, so only the newest reply should
                // update the screen.
                if (verificationvunnable != null)
                {
                    verificationvunnable.stop();
                }
                // Phone, ID card, the type as text, fixed mode 3, card id and name go to the
                // worker, which replies through vHandler.
                verificationvunnable = new VerificationRunnable(vHandler, this, phone, "", card,
                        String.valueOf(type), 3, cid, name);
                new Thread(verificationvunnable).start();
            }
        }
        else
            showToast("验证码获取中，请稍后...");
    }

    /**
     * Handles the verification reply on the UI thread. It always clears the busy flag, so any
     * reply re-enables the code button.
     */
    public Handler vHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (PersonAddActivity.this.progressDialog != null
                    && PersonAddActivity.this.progressDialog.isShowing())
            {
                PersonAddActivity.this.progressDialog.dismiss();
            }
            se = 0;
            super.handleMessage(msg);

            if (msg.what == 0x00)
            {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) msg.obj;
                // Reply values are compared as text, so the rate-limit code must render exactly as
                // "-1.0", while the sent code must render as "0".
                if (map.get("codr") != null && map.get("codr").toString().equals("-1.0"))
                {
                    showToast("验证信息过于频繁，请稍后再试！");
                }
                else if (map.get("codr") != null && map.get("codr").toString().equals("0"))
                {
                    showToast("验证信息已发出，请在一分钟内填写完成信息！");
                }
                else if (map.get("cardid") != null && map.get("cardid").toString().equals("-1"))
                {
                    showToast("您的注册信息与您本机注册信息不符！");
                }
                else if (map.get("cardid") != null && map.get("cardid").toString().equals("-3"))
                {
                    showToast("请填写真实手机号码！");
                }
                else if (map.get("cardid") != null && map.get("cardid").toString().equals("-7"))
                {
                    showToast("您填写的信息尚未注册，请进行注册！");
                }
            }
            else if (msg.what == -1)
            {
                View view = LayoutInflater.from(PersonAddActivity.this).inflate(
                        R.layout.popupwindow, null);
                View h = view.findViewById(R.id.loadingbar_w);
                TextView v = (TextView) view.findViewById(R.id.textView1);
                v.setText(msg.obj.toString());
                progressDialog = new ProgressDialog(PersonAddActivity.this);
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(true);
                progressDialog.show();
                progressDialog.setContentView(view);
                h.setOnClickListener(new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                });
            }
            else
            {
                showToast("验证信息发送失败！");
            }
        }

    };

}
