/*
 * Runs the launch screen: it animates six loading icons, starts the background data loads and a
 * repeating alarm, and then decides whether the app may continue. onCreate clears cached login
 * values, starts the icon thread, sends LoadDataService one start request per command and
 * schedules the alarm. Each onResume either shows a first-run disclaimer or goes straight to the
 * network check, and only after agreement and a working network does init start
 * HospitalAppRunOnceInit on its own thread with mHandler. mHandler then either opens CMActitvity,
 * shows an error dialog that exits the app, or shows status text. Pressing back clears isLogin so
 * later results are ignored, and onDestroy clears flag to stop the animation.
 */
package com.calvivio.hospital;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.commonframework.contant.Contant;
import com.calbedor.commonframework.util.ActivityManager;
import com.calbedor.tools.HttpUtility;
import com.calbedor.tools.android.MyLog;
import com.calvivio.hospital.activity.CMActitvity;
import com.calvivio.hospital.contant.HospitalContant;
import com.calvivio.hospital.service.LoadDataService;
import com.calvivio.hospital.thread.HospitalAppRunOnceInit;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

/**
 * 初始界面
 * 
 */
public class Splash extends BaseActivity {
    
    /**
     * Keeps the loadAnim loop running and lets myHandler act on its messages; onDestroy sets it to
     * false.
     */
    private boolean flag = true;
    /**
     * Must equal the number of icon views assigned in onCreate, since both loops index imgIcons
     * from 0 to count - 1.
     */
    private int count = 6; // 几个步骤
    private ImageView[] imgIcons;
    /**
     * The three what codes exchanged between loadAnim and myHandler.
     */
    private final int EDIT_TYPE_SELECTED = 1;
    private final int EDIT_TYPE_NO_SELECTED = 2;
    private final int EDIT_TYPE_CLEAR = 3;
    /**
     * Non-null once init has started the run-once thread, so later onResume calls do not start a
     * second one.
     */
    private HospitalAppRunOnceInit initApp;
    /**
     * Cleared by the back key; while false, mHandler drops every message.
     */
    private boolean isLogin = true;
    
    TextView mShowText = null;
    
    AlertDialog disclaimerdialog = null;
    /**
     * Receives results on the main thread from the HospitalAppRunOnceInit it is passed in init.
     * The what codes are: 0 opens CMActitvity and closes this screen, 1 and 3 show the same
     * connection-error dialog, 2 shows the SD card dialog, and 4 shows msg.obj as status text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isLogin) {
                return;
            }
            // No dialog or new screen is started once the activity is finishing, because showing a
            // dialog on a finishing window can fail.
            if (!((Activity) mContext).isFinishing()) {
                switch (msg.what) {
                    case 0:
                        
                        Intent intent = new Intent(mContext, CMActitvity.class);
                        startActivity(intent);
                        finish();
                        
                        break;
                    case 1:
                        
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.title_ConError)
                                .setMessage(R.string.content_ConError)
                                .setPositiveButton(R.string.btn_OK,
                                        new DialogInterface.OnClickListener() {
                                            
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                                // Confirming the dialog closes the whole app through
                                                // ActivityManager, not just this screen.
                                                ActivityManager.getInstance()
                                                        .exit();
                                            }
                                        }).create().show();
                        break;
                    
                    case 2:
                        // 不可用
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.title_ConNoSDCardError)
                                .setMessage(R.string.content_ConNoSDCardError)
                                .setPositiveButton(R.string.btn_OK,
                                        new DialogInterface.OnClickListener() {
                                            
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                                ActivityManager.getInstance()
                                                        .exit();
                                            }
                                        }).create().show();
                        
                        break;
                    
                    case 3:
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.title_ConError)
                                .setMessage(R.string.content_ConError)
                                .setPositiveButton(R.string.btn_OK,
                                        new DialogInterface.OnClickListener() {
                                            
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                                ActivityManager.getInstance()
                                                        .exit();
                                            }
                                        }).create().show();
                        break;
                    case 4:
                        // msg.obj must be non-null here, since its toString is displayed.
                        mShowText.setText(msg.obj.toString());
                        break;
                    default:
                        break;
                        
                }
            }
        };
    };
    
    /**
     * Created during construction on the main thread, so it runs icon updates there while loadAnim
     * only sends messages; msg.arg1 is the icon index.
     */
    public Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages still queued when flag turns false are ignored, so no icon is touched after
            // onDestroy.
            if (flag) {
                
                switch (msg.what) {
                    case EDIT_TYPE_SELECTED:
                        
                        imgIcons[msg.arg1]
                                .setBackgroundResource(R.drawable.load_footprint);
                        
                        break;
                    case EDIT_TYPE_NO_SELECTED:
                        
                        imgIcons[msg.arg1]
                                .setBackgroundResource(R.drawable.load_step);
                        
                        break;
                    // 清除
                    case EDIT_TYPE_CLEAR:
                        resete();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    
    private Thread loadAnim = new Thread() {
        public void run() {
            // One cycle lights icons 0 to 5, one every 500 ms, then clears them all after a
            // further 500 ms, so each cycle lasts 6 × 500 + 500 = 3500 ms.
            while (flag) {
                // The loop checks flag only between cycles, so after onDestroy the thread can keep
                // sleeping and sending until it finishes the current cycle.
                for (int i = 0; i < count; i++) {
                    Message msg = new Message();
                    msg.what = EDIT_TYPE_SELECTED;
                    msg.arg1 = i;
                    myHandler.sendMessage(msg);
                    msg = new Message();
                    SystemClock.sleep(500);
                }
                Message msg = new Message();
                msg.what = EDIT_TYPE_CLEAR;
                myHandler.sendMessage(msg);
                SystemClock.sleep(500);
            }
            
        }
        
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        
        int id = getIntent().getIntExtra("id", 0);
        MyLog.d("runv", "id=" + id);
        
        // Links logging and the analytics debug mode to the same debug constant.
        MyLog.LOG = HospitalContant.debug;
        MobclickAgent.setDebugMode(HospitalContant.debug);
        MobclickAgent.onError(this);
        MobclickAgent.updateOnlineConfig(this);
        
        // 初始化反馈意见消息推送回复
        UMFeedbackService.enableNewReplyNotification(this,
                NotificationType.NotificationBar);
        // Stores this activity's package name in a shared static for use elsewhere in the
        // framework.
        Contant.PackageName = getClass().getPackage().getName();
        
        // 清除缓存的数据
        SharedPreferences settings = getSharedPreferences(
                "dl", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("time", "");
        editor.putString("cardid", "");
        editor.commit();
        
        mShowText = (TextView) findViewById(R.id.lanchtxt);
        
        // The array length comes from count, and each of the six slots must be filled before
        // loadAnim runs, or myHandler would hit a null view.
        imgIcons = new ImageView[count];
        imgIcons[0] = (ImageView) findViewById(R.id.load_paint01);
        imgIcons[1] = (ImageView) findViewById(R.id.load_paint02);
        imgIcons[2] = (ImageView) findViewById(R.id.load_paint03);
        imgIcons[3] = (ImageView) findViewById(R.id.load_paint04);
        imgIcons[4] = (ImageView) findViewById(R.id.load_paint05);
        imgIcons[5] = (ImageView) findViewById(R.id.load_paint06);
        
        // 启动加载图标效果
        loadAnim.start();
        
        // Four separate starts, one for each of LoadDataService's commands. Each reaches
        // LoadDataService as its own start request.
        Intent intent = new Intent(getApplicationContext(),
                LoadDataService.class);
        // Each Intent carries one command in the "cmd" extra.
        intent.putExtra("cmd", LoadDataService.CMD_COLUMNLIST);
        startService(intent);
        
        Intent intent2 = new Intent(getApplicationContext(),
                LoadDataService.class);
        intent2.putExtra("cmd", LoadDataService.CMD_BOOKREGISTER);
        startService(intent2);
        
        Intent intent4 = new Intent(getApplicationContext(),
                LoadDataService.class);
        intent4.putExtra("cmd", LoadDataService.CMD_DRUGINFO);
        startService(intent4);
        
        Intent intent6 = new Intent(getApplicationContext(),
                LoadDataService.class);
        intent6.putExtra("cmd", LoadDataService.CMD_Project);
        startService(intent6);
        
        createTimerAlarm();
    }
    
    private void createTimerAlarm() {
        // The broadcast action string must match the receiver that handles it.
        Intent mintent = new Intent("com.calvivio.hospital.TimerReceiver");
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, mintent, 0);
        long startTime = SystemClock.elapsedRealtime();
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Cancelling first removes any alarm left by an earlier launch for an equal PendingIntent
        // (same action, request code 0), so only one schedule stays active.
        alarmManager.cancel(pIntent);
        // Fires first at the current elapsed time and then every 60000 ms (one minute), counted
        // from boot and waking the device if it is asleep.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTime,
                60000L, pIntent);
    }
    
    /**
     * Without a network, a dialog whose button closes the app is shown and init is never reached;
     * otherwise init starts the run-once work.
     */
    private void toNetwork() {
        if (!HttpUtility.isNetwork(mContext)) {
            
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.title_NoCon)
                    .setMessage(R.string.content_ConError)
                    .setPositiveButton(R.string.btn_OK,
                            new DialogInterface.OnClickListener() {
                                
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    ActivityManager.getInstance().exit();
                                }
                            }).create().show();
        } else {
            init();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        final SharedPreferences settings = getSharedPreferences(
                "First", MODE_PRIVATE);
        // A missing key reads as false, so a fresh install always gets the disclaimer first.
        boolean isFirst = settings
                .getBoolean("isFirst", false);
        if (!isFirst) {
            // Until the user agrees, every resume builds and shows the dialog again, because the
            // flag is only written by the positive button.
            disclaimerdialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.firstheadtext)
                    .setMessage(R.string.firstexplain)
                    .setPositiveButton(getResources().getString(R.string.btn_ty),
                            new DialogInterface.OnClickListener() {
                                
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    if (disclaimerdialog != null) {
                                        disclaimerdialog.dismiss();
                                    }
                                    // Storing true before calling toNetwork means later resumes
                                    // skip the dialog and go straight to the network check.
                                    SharedPreferences.Editor editor = settings
                                            .edit();
                                    editor.putBoolean(
                                            "isFirst", true);
                                    editor.commit();
                                    toNetwork();
                                }
                            })
                    .setNegativeButton(
                            getResources().getString(R.string.btn_bty),
                            new DialogInterface.OnClickListener() {
                                
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    if (disclaimerdialog != null) {
                                        disclaimerdialog.dismiss();
                                    }
                                    ActivityManager.getInstance().exit();
                                }
                            }).create();
            disclaimerdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    // Only the key-down half of a back press triggers the exit. Returning false
                    // still passes the event on to the dialog's normal handling.
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                            && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (disclaimerdialog != null) {
                            disclaimerdialog.dismiss();
                        }
                        exit();
                    }
                    return false;
                }
            });
            disclaimerdialog.show();
        } else {
            toNetwork();
        }
    }
    
    /**
     * Called on every resume once the disclaimer has been accepted, but the null check lets the
     * run-once work start at most once for this activity instance.
     */
    private void init() {
        if (initApp == null) {
            initApp = new HospitalAppRunOnceInit(mContext, mHandler);
            new Thread(initApp).start();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_splash, menu);
        return true;
    }
    
    /**
     * Runs on the main thread through myHandler after each full cycle, resetting every icon to the
     * unlit step image.
     */
    public void resete() {
        for (int i = 0; i < count; i++) {
            imgIcons[i].setBackgroundResource(R.drawable.load_step);
        }
    }
    
    @Override
    protected void onDestroy() {
        // Ends the animation thread with the screen.
        flag = false;
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears isLogin before the default handling, so a result that arrives after the user
        // leaves neither opens CMActitvity nor shows an error dialog.
        switch (keyCode) {
            // 点击了返回键
            case KeyEvent.KEYCODE_BACK:
                isLogin = false;
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
