/*
 * Runs the online consultation chat: the user picks a person from the person provider for a new
 * consult, or opens an existing consult passed as a "dataUri" extra, then exchanges text, camera
 * photos and recorded voice messages. Every outgoing message is inserted as a row into the consult
 * provider and handed to ConsultService with CMD_SEND. CursorLoaders on the person provider
 * (loader 0) and on the consult rows of the current consultId (loader 1) keep the spinner and the
 * chat list current. Much state is shared through fields: personId and consultId must be set by
 * loadData or initPerson before addContent stores a row. The xx, gk, recordDuration and
 * chosen-person fields are written by click handlers, timers and adapters, and are read at send
 * time.
 */
package com.calvivio.hospital.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calbedor.commonframework.view.adapter.ECFSimpleCursorAdapter;
import com.calbedor.tools.CommonUtility;
import com.calbedor.tools.FileUtility;
import com.calbedor.tools.ImageUtility;
import com.calbedor.tools.android.CommonHelper;
import com.calbedor.tools.android.MyLog;
import com.calbedor.widget.dialog.LDialog;
import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.dao.PersonContentProvider;
import com.calvivio.hospital.function.infor;
import com.calvivio.hospital.service.ConsultService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

// 在线咨询
public class TalkActivity extends BaseActivity {

	/**
	 * Tag passed to MyLog for this screen's log lines.
	 */
	private final static String TAG = TalkActivity.class.getName();

	/**
	 * Values of the restype column: 0 is plain text, 1 through 6 are photo kinds picked in the
	 * picture dialog and used as picTypesString[restype - 1], and recordings are stored by this
	 * code with 7.
	 */
	static int RESTYPE_CONTENT = 0;

	static int RESTYPE_PHOTO = 1;

	static int RESTYPE_VOICE = 2;

	/**
	 * Request code given to the crop intent in doCropPhoto; onActivityResult only acts on
	 * CAMERA_WITH_DATA.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;

	/**
	 * Request code for the camera intent; onActivityResult matches on it.
	 */
	private static final int CAMERA_WITH_DATA = 3023;

	// the first person name
	String personname = null;

	/**
	 * Built as "<person _id>@<mid>" by initPerson, or read from a loaded consult row; while null,
	 * initPerson will set it on the next call.
	 */
	String personId = null;

	/**
	 * Loaded from the consult row or created as a random UUID; it is the selection argument of the
	 * talk loader and is stored on every record.
	 */
	String consultId = null;

	/**
	 * Comes from the consult row or the "department" extra and is copied onto every inserted
	 * record.
	 */
	String departmentName = null;

	// for select pic type
	String[] picTypesString;

	/**
	 * Restype used for the next photo; set to grid position + 1 just before the camera starts, so
	 * it stays within 1 to 6.
	 */
	int selectPicType = RESTYPE_PHOTO;

	/**
	 * The three dialogs are built once in onCreate and reused by show and dismiss.
	 */
	LDialog dialogPic;

	LDialog dialogVoice;

	LDialog dialogPlayerVoice;

	ListView listView;

	PersonAdapter personAdapter;

	TalkAdapter talkAdapter;

	LinearLayout layoutBottom;

	ImageView imageView1;

	Spinner spinnerPersonSelect;

	TextView textContent;

	ImageView imageSendPic;

	ImageView imageSendVoice;

	ImageView imageSendBtn;

	ImageView btnClose;

	// for record voice
	ImageView imageViewRecord;

	TextView textViewPlayVoiceTip;

	TextView textViewTip;

	ImageView imageViewCancel;

	ImageView imageViewComplete;

	ImageView imageViewPlayVoiceComplete;

	/**
	 * Path of the current recording, set when recording starts; cancel deletes this file, and stop
	 * or timeout sends it.
	 */
	String recordFile;

	ImageView img_xx;

	ImageView img_gk;

	private File mCurrentPhotoFile;

	/**
	 * Toggled by img_xx and sent as "isallow" with each record and resend; TalkAdapter also
	 * overwrites it from each row it draws.
	 */
	int xx = 0; // 是否允许对问题单其他内容进行解读

	/**
	 * Toggled by img_gk and stored as "ispublic"; TalkAdapter overwrites it as well.
	 */
	int gk = 0; // 是否公共问题解答

	/**
	 * Recording countdown; it is non-null only while a recording is running.
	 */
	MyTimer timer;

	/**
	 * Milliseconds recorded, updated on each tick and written to the duration column by
	 * addContent; set back to 0 on cancel and after a manual stop.
	 */
	long recordDuration;

	/**
	 * Decides whether the record button starts or stops a recording.
	 */
	boolean isStartRecord;

	MediaRecorder mRecorder;

	MediaPlayer mPlayer;

	/**
	 * Countdown shown while a voice message plays; its length is the player's duration.
	 */
	MyPlayerTimer playTimer;

	Rect rect;

	/**
	 * sex, age and carid hold the chosen person's values, filled by PersonAdapter.getItemText;
	 * carid is also sent to the service.
	 */
	String sex = "";

	int age = 0;

	String carid = "";

	// 用于对姓名进行显示
	String txtname = "";

	// 编码当前的咨询人描述
	String currentPersonDesc = "";

	/**
	 * Camera output folder, created before each capture.
	 */
	private static final File PHOTO_DIR = new File(Environment
			.getExternalStorageDirectory()
			+ "/DCIM/Camera");

	/**
	 * isFirst and talkCount together decide the isfirst flag in addContent; talkCount is the
	 * record count from the last talk load.
	 */
	private boolean isFirst = true;

	private int talkCount = 0;

	Bitmap mPostBitmap = null;

	/**
	 * Builds the views and listeners; the data itself is loaded later in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.talking);
		initCommonCtrl(true);
		mTop_main_text.setText("在线咨询");

		// Preference "number" turns to 1 once the user taps the guide image, so the image stays
		// hidden on later visits.
		final SharedPreferences settings = getSharedPreferences("zxzz", MODE_PRIVATE);
		int number = settings.getInt("number", 0);

		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Editor editor = settings.edit();
				editor.putInt("number", 1);
				editor.commit();
				imageView1.setVisibility(View.GONE);
			}
		});
		if (number > 0) {
			imageView1.setVisibility(View.GONE);
		}

		// Labels for photo kinds, read with index restype - 1.
		picTypesString = getResources().getStringArray(R.array.pictype);
		// The dialogs are built here so their inner views exist before any click or timer uses
		// them.
		dialogPic = createPicDialog();
		// 选择图片
		dialogVoice = createVoiceDialog();
		// 录音
		dialogPlayerVoice = createPlayVoiceDialog();
		// 播放录音

		layoutBottom = (LinearLayout) findViewById(R.id.talkactivity_ll_bottom);

		spinnerPersonSelect = (Spinner) findViewById(R.id.talkactivity_spinner_personselect);

		// Starts with no cursor; the person loader provides one.
		personAdapter = new PersonAdapter(null);
		spinnerPersonSelect.setAdapter(personAdapter);
		// Clearing personId first lets initPerson recompute the person for the new position;
		// consultId is kept once set.
		spinnerPersonSelect
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// 重新选择咨询人 (the spinner shows only before the first message)
						personId = null;
						initPerson(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Empty from/to arrays: each row is drawn by TalkAdapter.addListener, and the content
		// observer flag refreshes the list when rows change.
		talkAdapter = new TalkAdapter(mContext, R.layout.talking_listitem, null,
				new String[] {}, new int[] {},
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, infor.sdFolderPath);

		listView = (ListView) findViewById(android.R.id.list);
		// A tap on a failed row resends it; a tap on a voice row plays it.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long id) {
				Cursor cursor = talkAdapter.getCursor();
				if (cursor != null) {
					cursor.moveToPosition(pos);

					int sendStatus = cursor.getInt(cursor
							.getColumnIndex("sendstatus"));
					int resType = cursor.getInt(cursor
							.getColumnIndex("restype"));
					String playFile = cursor.getString(cursor
							.getColumnIndex("content"));

					// The row is set back to sendstatus 0 before the service starts, so the list
					// shows the progress bar again while the same uri is resent.
					if (sendStatus == -1) {
						// 提交失败重新提交
						Uri dataUri = Uri.withAppendedPath(
								PersonContentProvider.CONSULT_CONTENT_URI,
								String.valueOf(id));
						ContentValues values = new ContentValues();
						values.put("sendstatus", 0);
						getContentResolver().update(dataUri, values, null, null);

						Intent intent = new Intent(mContext,
								ConsultService.class);
						intent.putExtra("cmd", ConsultService.CMD_SEND);
						intent.putExtra("dataUri", dataUri);
						intent.putExtra("carid", carid);
						intent.putExtra("isallow", xx);
						startService(intent);
					} else {
						// 播放语音 (a voice that cannot be played shows no dialog)
						if (resType == 7 && playVoice(playFile)) {
							// 显示播放对话框
							dialogPlayerVoice.show();

							// The countdown length comes from the player that playVoice just
							// prepared, so playVoice must run first.
							playTimer = new MyPlayerTimer(mPlayer.getDuration(),
									1000);
							playTimer.start();
						}
					}
				}
			}
		});

		// initPerson(0) makes sure a person and consultId exist before a photo can be sent; if a
		// person is already set it does nothing.
		imageSendPic = (ImageView) findViewById(R.id.talkactivity_image_selectpic);
		imageSendPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initPerson(0);

				// 显示图片选择对话框
				dialogPic.show();
			}
		});

		// As with photos, the first spinner person is used when none was chosen.
		imageSendVoice = (ImageView) findViewById(R.id.talkactivity_image_selectvoice);
		imageSendVoice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initPerson(0);

				// 显示语音选择对话框
				dialogVoice.show();
			}
		});

		// Each tap switches xx between 0 and 1 and the icon between kai and guan.
		img_xx = (ImageView) findViewById(R.id.img_xx);
		img_xx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (xx == 0) {
					xx = 1;
					img_xx.setImageResource(R.drawable.kai);
				} else {
					xx = 0;
					img_xx.setImageResource(R.drawable.guan);
				}
			}
		});

		// Same toggle as img_xx, for gk.
		img_gk = (ImageView) findViewById(R.id.img_gk);
		img_gk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (gk == 0) {
					gk = 1;
					img_gk.setImageResource(R.drawable.kai);
				} else {
					gk = 0;
					img_gk.setImageResource(R.drawable.guan);
				}
			}
		});

		// Text send: initPerson(0) fixes the person first, an empty box only shows a toast, and
		// the box is cleared after the record is inserted.
		imageSendBtn = (ImageView) findViewById(R.id.talkactivity_image_send);
		imageSendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initPerson(0);

				// 提交内容
				String content = textContent.getText().toString();
				if (content.length() == 0)
					showToast("内容不能为空！");
				else {
					addContent(content, RESTYPE_CONTENT);
					textContent.setText("");
				}
			}
		});

		// Found last, which is enough because only the click handlers use it.
		textContent = (TextView) findViewById(R.id.talkactivity_edit_content);
	}

	/**
	 * loadData runs only when the base activity's isNewIntent flag is set, and the flag is cleared
	 * first, so going back to this screen does not reload.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (isNewIntent) {
			isNewIntent = false;

			loadData();
		}
	}

	/**
	 * Two modes: an existing consult, chosen by the "dataUri" extra, or a new consult for the
	 * "department" extra. The extras bundle must not be null.
	 */
	private void loadData() {
		Bundle bundle = getIntent().getExtras();

		// For an existing consult the person and consultId come from the row, so the spinner is
		// hidden and initPerson makes no change.
		if (bundle.containsKey("dataUri")) {
			Uri dataUri = bundle.getParcelable("dataUri");
			Cursor cursor = getContentResolver().query(dataUri, null, null,
					null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					departmentName = cursor.getString(cursor
							.getColumnIndex("departmentname"));
					personId = cursor.getString(cursor
							.getColumnIndex("personid"));
					consultId = cursor.getString(cursor
							.getColumnIndex("consultid"));
					spinnerPersonSelect.setVisibility(View.GONE);

					// The footer holds the button that asks ConsultService (CMD_CLOSE) to end this
					// consultId.
					View view = getLayoutInflater().inflate(
							R.layout.talkingfootview, null);
					btnClose = (ImageView) view
							.findViewById(R.id.talkingfootview_image_over);
					btnClose.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// 通知服务器结束此次咨询
							Intent intent = new Intent(mContext,
									ConsultService.class);
							intent.putExtra("cmd", ConsultService.CMD_CLOSE);
							intent.putExtra("consultId", consultId);
							startService(intent);
						}
					});
					// The footer is added before setAdapter, as older ListView versions need.
					listView.addFooterView(view);

					listView.setAdapter(talkAdapter);
					// 初始化咨询记录加载对象
					initTalkLoader(bundle);
				}
			}
		} else {
			// New consult: the spinner is shown and the person loader fills it; the talk loader
			// starts once initPerson has set consultId.
			spinnerPersonSelect.setVisibility(View.VISIBLE);

			departmentName = bundle.getString("department");

			listView.setAdapter(talkAdapter);
			// 初始化咨询人加载对象
			initPersonLoader();
		}
	}

	/*
	 * 重新加载人讯问人信息
	 */

	private void initPerson(int pos) {
		// This only acts while personId is null, so the send buttons keep the chosen person.
		// Example: person row _id 5 gives "5@" followed by the value from getMidNotSecret. A new
		// random consultId is created only when none was loaded.
		if (personId == null) {
			// 设置当前的咨询人ID
			personId = personAdapter.getItemId(pos) + "@"
					+ CommonHelper.getMidNotSecret(mContext);

			if (consultId == null) {
				consultId = UUID.randomUUID().toString();
			}

			// 设置当前的咨询人描述
			currentPersonDesc = personAdapter.getItemText(pos);

			// 初始化咨询记录加载对象
			initTalkLoader(null);
		}
	}

	/**
	 * This inserts an outgoing record (direct 0, sendstatus 0) and then asks ConsultService
	 * (CMD_SEND) to send it. If the insert fails, only a toast is shown.
	 */
	private void addContent(String content, int restype) {
		// Example: a new consult whose first load had 0 records sends isfirst 1 on its first
		// message and 0 after that; an opened consult with 3 records always sends 0.
		ContentValues values = new ContentValues();

		// 如果是第一次发送问题则设置标志
		int isfirst = 0;
		if (isFirst) {
			isFirst = false;
			if (talkCount == 0) {
				isfirst = 1;
			}
		}

		values.put("remoteid", "");
		values.put("consultid", consultId);
		values.put("personid", personId);
		values.put("personname", personname);
		values.put("personimage", "");
		values.put("departmentname", departmentName);
		// Only a first text message gets txtname appended, for example "headache" becomes
		// "headache(男,30岁)".
		if (isfirst == 1 && restype == 0) {
			values.put("content", content + txtname);
		} else {
			values.put("content", content);
		}
		// Stores whatever recordDuration holds when called.
		values.put("duration", recordDuration);
		values.put("sendtime", System.currentTimeMillis());
		values.put("restype", restype);
		values.put("sendstatus", 0);
		values.put("status", 0);
		values.put("direct", 0);
		values.put("isallow", xx);
		values.put("ispublic", gk);
		values.put("isfirst", isfirst);

		Uri insertUri = getContentResolver().insert(
				PersonContentProvider.CONSULT_CONTENT_URI, values);
		// The inserted row's uri is what the service reads and sends.
		if (insertUri != null) {
			Intent intent = new Intent(mContext, ConsultService.class);
			intent.putExtra("cmd", ConsultService.CMD_SEND);
			intent.putExtra("dataUri", insertUri);
			intent.putExtra("carid", carid);
			intent.putExtra("isallow", xx);
			startService(intent);
		} else {
			showToast("问题提交失败！");
		}

		// Hidden after any send attempt, so the person cannot be changed for this consult.
		spinnerPersonSelect.setVisibility(View.GONE);
	}

	/**
	 * 初始化咨询人数据
	 */
	private void initPersonLoader() {
		// Loader 0 reads every row of the person provider.
		getSupportLoaderManager().initLoader(0, null,
				new LoaderCallbacks<Cursor>() {
					@Override
					public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
						return new CursorLoader(mContext,
								PersonContentProvider.PERSON_CONTENT_URI, null,
								null, null, null);
					}

					@Override
					public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
						// The adapter keeps the cursor only if it has rows, and
						// notifyDataSetChanged refreshes the spinner.
						personAdapter.swapCursor(c);
						personAdapter.notifyDataSetChanged();
					}

					@Override
					public void onLoaderReset(Loader<Cursor> loader) {
						personAdapter.swapCursor(null);
					}
				});
	}

	/**
	 * 初始化咨询记录数据加载，通过当前的consultId获取相应的咨询记录
	 * 
	 * @param bundle
	 *            传给加载器的参数
	 */
	private void initTalkLoader(Bundle bundle) {
		// Loader 1 reads rows whose consultid equals the field's value when the loader is created;
		// initLoader reuses an existing loader 1, so later calls do not requery, and the bundle is
		// not read.
		getSupportLoaderManager().initLoader(1, bundle,
				new LoaderCallbacks<Cursor>() {
					@Override
					public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
						return new CursorLoader(mContext,
								PersonContentProvider.CONSULT_CONTENT_URI,
								null, "consultid = ?",
								new String[] { consultId }, null);
					}

					@Override
					public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
						talkAdapter.swapCursor(c);

						// If the first record's status is -1, the consult is over and the input
						// bar and close footer are hidden.
						if (c != null) {
							talkCount = c.getCount();
							if (talkCount > 0) {
								c.moveToFirst();
								int status = c.getInt(c
										.getColumnIndex("status"));
								if (status == -1) {
									// 已经结束的咨询隐藏底边栏
									layoutBottom.setVisibility(View.GONE);

									// 结束按钮隐藏, with its label (a new consult's chat has none)
									if (btnClose != null)
										((View) btnClose.getParent()).setVisibility(View.GONE);
								}
							}
						}
						talkAdapter.notifyDataSetChanged();

						// Scrolls to the last list position: 5 records and 1 footer give 5 + 1 - 1
						// = 5, the footer; with no footer it gives 4, the last record.
						if (talkCount > 0) {
							int position = talkCount
									+ listView.getFooterViewsCount() - 1;
							listView.smoothScrollToPosition(position);
						}
					}

					@Override
					public void onLoaderReset(Loader<Cursor> loader) {
						talkAdapter.swapCursor(null);
					}
				});
	}

	/**
	 * Grid of six images found by name, report_pic1 to report_pic6; a tap picks the photo kind and
	 * opens the camera.
	 */
	private LDialog createPicDialog() {
		LDialog dialog = new LDialog(mContext);

		View view = getLayoutInflater().inflate(R.layout.picdialog, null);
		GridView gv = (GridView) view.findViewById(R.id.gridView1);

		// 添加适配器
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

		// 添加项目
		for (int i = 1; i <= 6; i++) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			// getResourceId looks up the drawable id by name for "report_pic" + i.
			data.put("pic", CommonHelper.getResourceId(mContext, "report_pic"
					+ i, "drawable"));
			dataList.add(data);
		}

		ECFSimpleAdapter adapter = new ECFSimpleAdapter(mContext, dataList,
				R.layout.picdialog_listitem, new String[] { "pic" },
				new int[] { R.id.picdialog_image }, null);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// 是否存在SD卡
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// Position 0..5 becomes restype 1..6; for example the third cell (pos 2) gives
					// restype 3, labelled picTypesString[2].
					selectPicType = pos + 1;
					doTakePhoto();
				} else {
					showToast("没有SD卡");
				}

				// The dialog closes whether or not the camera could start.
				dialogPic.dismiss();
			}
		});

		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * Recording dialog: the grid only lists the voicetype labels and has no item listener, while
	 * the start/complete and cancel buttons drive MediaRecorder and MyTimer.
	 */
	private LDialog createVoiceDialog() {
		LDialog dialog = new LDialog(mContext);
		View view = getLayoutInflater().inflate(R.layout.voicedialog, null);

		GridView gv = (GridView) view.findViewById(R.id.gridView1);

		// 添加适配器
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

		// 添加项目
		String[] voicetypes = getResources().getStringArray(R.array.voicetype);
		for (int i = 0; i < voicetypes.length; i++) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("voicetype", voicetypes[i]);
			dataList.add(data);
		}

		ECFSimpleAdapter adapter = new ECFSimpleAdapter(mContext, dataList,
				R.layout.voicedialog_listitem,
				new String[] { "voicetype" }, new int[] { R.id.textView1 }, null);
		gv.setAdapter(adapter);

		// These views become fields so the timer and handlers can update them.
		imageViewRecord = (ImageView) view
				.findViewById(R.id.voicedialog_imageview_start);

		textViewTip = (TextView) view.findViewById(R.id.voicedialog_textview_tip);

		imageViewCancel = (ImageView) view
				.findViewById(R.id.voicedialog_imageview_cancel);
		// Cancel stops the timer and recorder, deletes the partial file and resets the button, so
		// nothing is sent.
		imageViewCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 取消录音
				if (timer != null)
					timer.cancel();
				timer = null;
				recordDuration = 0;
				isStartRecord = false;
				imageViewComplete.setImageResource(R.drawable.record_start);
				// stopRec does nothing when no recorder exists, so cancelling before starting is
				// fine.
				stopRec();

				// 删除文件
				FileUtility.deleteFile(recordFile);

				dialogVoice.dismiss();
				textViewTip.setText("录音录音设备准备完毕");
			}
		});

		imageViewComplete = (ImageView) view
				.findViewById(R.id.voicedialog_imageview_complete);
		imageViewComplete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The first tap starts recording; the second tap stops it and sends the file.
				if (!isStartRecord) {
					isStartRecord = true;
					imageViewComplete.setImageResource(R.drawable.record_complete);
					// Name is "AMR" + current millis + ".amr" under Contant.PostFilePath, so each
					// recording gets a new file.
					recordFile = Contant.PostFilePath + "AMR"
							+ System.currentTimeMillis() + ".amr";
					textViewTip.setText("录音开始...");
					startRecording(recordFile);
					// Recording stops at 60000 ms; ticks every second update the tip and
					// recordDuration, and onFinish sends automatically.
					timer = new MyTimer(60000, 1000);
					timer.start();
				} else {
					isStartRecord = false;
					imageViewComplete.setImageResource(R.drawable.record_start);
					// 结束录音
					if (timer != null)
						timer.cancel();
					timer = null;
					textViewTip.setText("录音录音设备准备完毕");

					// The recorder is stopped before addContent so the file is complete when the
					// service reads it.
					stopRec();

					// recordDuration here is the elapsed time at the last tick, for example about
					// 12000 after a stop 12 s in.
					if (recordFile != null) {
						addContent(recordFile, 7);
						recordDuration = 0;
					}

					dialogVoice.dismiss();
				}
			}
		});

		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * Playback dialog; its button cancels the countdown and stops the player.
	 */
	private LDialog createPlayVoiceDialog() {
		LDialog dialog = new LDialog(mContext);
		View view = getLayoutInflater().inflate(R.layout.playvoicedialog, null);

		textViewPlayVoiceTip = (TextView) view
				.findViewById(R.id.playvoicedialog_textview_tip);
		imageViewPlayVoiceComplete = (ImageView) view
				.findViewById(R.id.playvoicedialog_imageview_complete);
		imageViewPlayVoiceComplete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 停止播放
				if (playTimer != null)
					playTimer.cancel();
				stopPlayVoice();
				dialogPlayerVoice.dismiss();
			}
		});

		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * 拍照
	 */
	protected void doTakePhoto() {
		// The target file is kept in mCurrentPhotoFile so onActivityResult can read it;
		// ActivityNotFoundException means no camera app answered.
		try {
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
			final Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有发现拍照程序，请确认手机是否有拍照功能！",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 用当前时间给取得的图片命名
	 */
	private String getPhotoFileName() {
		// Named with current millis, for example IMG + millis + .jpg.
		return "IMG" + System.currentTimeMillis() + ".jpg";
	}

	/**
	 * 获得Android当前版本的SDK
	 */
	private int getAndroidSDKVersion() {
		// Parses Build.VERSION.SDK and returns 0 if parsing fails, which then counts as a version
		// below 11.
		int version = 0;
		try {
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {

		}
		return version;

	}

	public Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// From API 11 the camera writes to the given file; below that it returns a bitmap in the
		// "data" extra.
		if (getAndroidSDKVersion() >= 11) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		}
		return intent;
	}

	/** 相机拍照回调函数 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; cancelling the camera sends nothing.
		if (resultCode == RESULT_OK) {
			String postFile = null;
			switch (requestCode) {
			case CAMERA_WITH_DATA:
				// Old API path without a data uri: the thumbnail is scaled to Contant.PhotoWidth x
				// PhotoHeight, and the source is recycled if scaling made a new bitmap; any
				// exception leaves postFile null.
				if (getAndroidSDKVersion() < 11
						&& (data == null || data.getData() == null)) {
					try {
						Bitmap bmap = (Bitmap) data.getExtras().get("data");
						Bitmap tmpbmap = ImageUtility.zoomBitmap(bmap,
								Contant.PhotoWidth, Contant.PhotoHeight);
						if (!tmpbmap.equals(bmap)) {
							ImageUtility.recycle(bmap);
							bmap = tmpbmap;
						}
						postFile = saveBitmap(bmap);
						ImageUtility.recycle(bmap);
					} catch (Exception ex) {
					}
				} else {
					Bitmap bmap = null;
					if (data != null && data.getData() != null) {
						String url = data.getDataString();
						url = url.replaceAll("file://", "");

						bmap = ImageUtility.getBitmapFromPath(url,
								Contant.PhotoWidth, Contant.PhotoHeight);
					} else if (mCurrentPhotoFile != null) {
						bmap = ImageUtility.getBitmapFromPath(
								mCurrentPhotoFile.getAbsolutePath(),
								Contant.PhotoWidth, Contant.PhotoHeight);
					} else {
						showToast("获取图片失败，请重试!");
						// Leaves the switch without saving or sending.
						break;
					}
					postFile = saveBitmap(bmap);
					ImageUtility.recycle(bmap);
				}

				// Sends only when a file was written.
				if (postFile != null && FileUtility.fileIsExists(postFile)) {
					MyLog.d(TAG, "postFile=" + postFile);
					addContent(postFile, selectPicType);
				}
				break;
			}
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 to a millis-named file, removing any file of that
	 * name first; the path is returned even after an IOException, so callers check that the file
	 * exists.
	 */
	private String saveBitmap(Bitmap bit) {
		File myCaptureFile = new File(Contant.PostFilePath
				+ System.currentTimeMillis() + ".jpg");
		FileUtility.deleteFile(myCaptureFile.getAbsolutePath());
		try {
			myCaptureFile.createNewFile();
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return myCaptureFile.getAbsolutePath();
	}

	/**
	 * Opens the system crop activity for f under PHOTO_PICKED_WITH_DATA and shows a toast if that
	 * fails.
	 */
	protected void doCropPhoto(File f) {
		try {
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "没有发现图片裁剪程序!", Toast.LENGTH_LONG).show();
		}
	}

	// 裁剪图片的Intent
	public Intent getCropImageIntent(Uri photoUri) {
		// Requests a 1:1 crop sized from rect, with the result bitmap returned in the result
		// extras.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", rect.width());
		intent.putExtra("outputY", rect.height());
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		return intent;
	}

	// recording of sound
	private void startRecording(String outFilename) {
		// MediaRecorder needs this order: source, then format, then file and encoder, then prepare
		// before start; mic input is AMR narrowband.
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setOutputFile(outFilename);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		try {
			mRecorder.prepare();
		} catch (IOException e) {
			MyLog.e(TAG, "prepare() failed");
		}

		mRecorder.start();
	}

	/**
	 * Stops and releases the recorder and nulls it, so the next recording makes a new one; with no
	 * recorder it does nothing.
	 */
	public void stopRec() {
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
	}

	// 播放音频; false, with the user told, when the voice cannot be played
	private boolean playVoice(String playFile) {
		// A new player is made for each play; on success it returns true with mPlayer prepared and
		// playing, and on any exception it releases the player, shows a toast and returns false.
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					// Playback that ends on its own releases and clears mPlayer, so a later
					// stopPlayVoice does nothing.
					mPlayer.release();
					mPlayer = null;

					dialogPlayerVoice.dismiss();
				}
			});
			mPlayer.setDataSource(playFile);
			mPlayer.prepare();
			mPlayer.start();
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mPlayer.release();
		mPlayer = null;
		showToast("语音无法播放！");
		return false;
	}

	/**
	 * Stops, releases and clears the player; does nothing when none exists.
	 */
	private void stopPlayVoice() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Keeps the full length so onTick can work out elapsed time from what remains.
	 */
	class MyTimer extends CountDownTimer {
		long duration;

		public MyTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			duration = millisInFuture;
		}

		/**
		 * Runs when the full 60 s pass: recording stops and is sent with recordDuration set to the
		 * whole length.
		 */
		@Override
		public void onFinish() {
			// 结束录音
			isStartRecord = false;
			imageViewComplete.setImageResource(R.drawable.record_start);
			textViewTip.setText("录音录音设备准备完毕");
			stopRec();
			if (recordFile != null) {
				recordDuration = duration;
				addContent(recordFile, 7);
			}

			dialogVoice.dismiss();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Example: duration 60000 and 45000 left give recordDuration 15000 and the tip
			// "正在录音(45)...".
			recordDuration = duration - millisUntilFinished;
			textViewTip.setText("正在录音(" + millisUntilFinished / 1000
					+ ")...");
		}
	}

	/**
	 * Counts down the playing voice's length and stops playback when it ends.
	 */
	class MyPlayerTimer extends CountDownTimer {

		public MyPlayerTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			textViewPlayVoiceTip.setText("正在播放");
			stopPlayVoice();

			dialogPlayerVoice.dismiss();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction: 7400 ms left shows "正在播放-7秒".
			textViewPlayVoiceTip.setText("正在播放-"
					+ (millisUntilFinished / 1000) + "秒");
		}
	}

	/**
	 * Spinner adapter over the person cursor; item ids come from the "_id" column, and getItemText
	 * also fills the chosen-person fields of the activity.
	 */
	class PersonAdapter extends BaseAdapter {
		private Cursor cursor;

		public PersonAdapter(Cursor cursor) {
			this.cursor = cursor;
		}

		/**
		 * Closes the held cursor, then keeps c only if it has at least one row.
		 */
		public void swapCursor(Cursor c) {
			if (cursor != null) {
				cursor.close();
			}
			if (c != null) {
				if (c.moveToFirst())
					cursor = c;
			}
		}

		@Override
		public int getCount() {
			return cursor == null ? 0 : cursor.getCount();
		}

		@Override
		public Object getItem(int position) {
			// Returns the cursor itself, moved to the position.
			if (cursor == null)
				return null;
			cursor.moveToPosition(position);
			return cursor;
		}

		@Override
		public long getItemId(int position) {
			// 0 with no cursor; otherwise the row's _id, for example 5, which initPerson puts
			// before "@".
			if (cursor == null)
				return 0;
			cursor.moveToPosition(position);
			return cursor.getInt(cursor.getColumnIndex("_id"));
		}

		/**
		 * 获取文本内容
		 */
		public String getItemText(int position) {
			// Example: sex "1", age 30, ID "X" give personname "<realname>,女,30岁,X", txtname
			// "(女,30岁)" and the returned "(女 , 30岁 )"; any sex other than "1" shows 男.
			String desc = "";
			if (cursor == null)
				return desc;
			cursor.moveToPosition(position);
			personname = cursor.getString(cursor.getColumnIndex("realname"));
			carid = cursor.getString(cursor.getColumnIndex("ID"));
			sex = cursor.getString(cursor.getColumnIndex("sex"));
			if (sex.equals("1")) {
				sex = "女";
			} else {
				sex = "男";
			}
			age = cursor.getInt(cursor.getColumnIndex("age"));
			personname = personname + "," + sex + "," + age + "岁," + carid;
			txtname = "(" + sex + "," + age + "岁)";
			desc = "(" + sex + " , " + age + "岁 )";
			return desc;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is one TextView from simple_listitem, reused when convertView is given.
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			if (convertView == null) {
				convertView = layoutInflater
						.inflate(R.layout.simple_listitem, null);
			}

			// Drawing a row leaves the chosen person's personname, carid, sex, age and txtname
			// (set by getItemText) alone: the row's values are its own.
			if (cursor.moveToPosition(position)) {
				String name = cursor
						.getString(cursor.getColumnIndex("realname"));
				String carid = cursor.getString(cursor.getColumnIndex("ID"));
				String sex = cursor.getString(cursor.getColumnIndex("sex"));
				int age = cursor.getInt(cursor.getColumnIndex("age"));
				cursor.getString(cursor.getColumnIndex("mobilephonenum"));
				if (sex.equals("1")) {
					sex = "女";
				} else {
					sex = "男";
				}
				((TextView) convertView).setText(name + " , " + sex + " , "
						+ age + "岁 , ");
			}

			return convertView;
		}
	}

	/**
	 * Chat list adapter: addListener gets each row view, its position and the cursor as data, and
	 * lays the row out by direction, send status and record type.
	 */
	class TalkAdapter extends ECFSimpleCursorAdapter {
		public TalkAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags, String cachePath) {
			super(context, layout, c, from, to, flags, cachePath);
		}

		@Override
		public void addListener(View convertView, int position, Object data) {
			TextView textViewLeftContent = (TextView) convertView
					.findViewById(R.id.talking_text_leftcontent);

			FrameLayout frameLayout = (FrameLayout) convertView
					.findViewById(R.id.talking_framelayout);
			ImageView imageViewFrameLayout = (ImageView) convertView
					.findViewById(R.id.talking_framelayout_image_fail);
			ProgressBar progressBarFrameLayout = (ProgressBar) convertView
					.findViewById(R.id.talking_framelayout_pbar_loading);

			TextView textViewRightContent = (TextView) convertView
					.findViewById(R.id.talking_text_rightcontent);

			LinearLayout llLayout = (LinearLayout) convertView
					.findViewById(R.id.talking_llayout);
			ImageView imgView = (ImageView) convertView
					.findViewById(R.id.talking_llayout_image_photo);
			TextView doctorName = (TextView) convertView
					.findViewById(R.id.talking_llayout_text_name);

			TextView textViewLeftTime = (TextView) convertView
					.findViewById(R.id.talking_text_lefttime);
			TextView textViewRightTime = (TextView) convertView
					.findViewById(R.id.talking_text_righttime);

			Cursor cursor = (Cursor) data;
			// The cursor is moved to the row before any column is read.
			cursor.moveToPosition(position);

			int direct = cursor.getInt(cursor.getColumnIndex("direct"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			int resType = cursor.getInt(cursor.getColumnIndex("restype"));
			long time = cursor.getLong(cursor.getColumnIndex("sendtime"));
			long duration = cursor.getLong(cursor.getColumnIndex("duration"));
			long isallow = cursor.getLong(cursor.getColumnIndex("isallow"));
			long ispublic = cursor.getLong(cursor.getColumnIndex("ispublic"));

			// Each drawn row sets xx, gk and both toggle icons from its own isallow and ispublic,
			// so after drawing they match the last row drawn.
			if (isallow == 1) {
				xx = 1;
				img_xx.setImageResource(R.drawable.kai);
			} else {
				xx = 0;
				img_xx.setImageResource(R.drawable.guan);
			}

			if (ispublic == 1) {
				gk = 1;
				img_gk.setImageResource(R.drawable.kai);
			} else {
				gk = 0;
				img_gk.setImageResource(R.drawable.guan);
			}

			// direct 0, the value addContent writes, is drawn on the left with send status; any
			// other value is drawn on the right with the sender's name and picture.
			if (direct == 0) {
				textViewRightContent.setVisibility(View.INVISIBLE);

				llLayout.setVisibility(View.GONE);

				textViewRightTime.setVisibility(View.GONE);

				textViewLeftContent.setVisibility(View.VISIBLE);
				textViewLeftTime.setVisibility(View.VISIBLE);
				int sendStatus = cursor.getInt(cursor
						.getColumnIndex("sendstatus"));
				// sendstatus 0 shows the progress bar, 1 shows nothing, and -1 shows the failure
				// icon that marks a row a tap can resend.
				if (sendStatus == 0) {
					frameLayout.setVisibility(View.VISIBLE);
					progressBarFrameLayout.setVisibility(View.VISIBLE);
					imageViewFrameLayout.setVisibility(View.INVISIBLE);
				} else if (sendStatus == 1) {
					frameLayout.setVisibility(View.INVISIBLE);
					progressBarFrameLayout.setVisibility(View.INVISIBLE);
					imageViewFrameLayout.setVisibility(View.INVISIBLE);
				} else if (sendStatus == -1) {
					frameLayout.setVisibility(View.VISIBLE);
					progressBarFrameLayout.setVisibility(View.INVISIBLE);
					imageViewFrameLayout.setVisibility(View.VISIBLE);
				}
				textViewLeftTime.setText(CommonUtility.getDTTimeString(time,
						"yyyy-MM-dd HH:mm:ss"));
				// Photo rows (1 to 6) load the image at the stored path scaled to talkpicwidth x
				// talkpicheight; voice rows (7) show whole seconds, for example duration 12345
				// shows 12s.
				if (resType == RESTYPE_CONTENT) {
					textViewLeftContent.setText(content);
				} else if (resType >= RESTYPE_PHOTO && resType <= 6) {
					Bitmap bitmap = ImageUtility.getBitmapFromPath(content,
							getResources().getDimensionPixelSize(
									R.dimen.talkpicwidth), getResources()
									.getDimensionPixelSize(
											R.dimen.talkpicheight));
					SetImage(textViewLeftContent, picTypesString[resType - 1],
							bitmap);
				} else if (resType == 7) {
					SetImage(textViewLeftContent, "病人口述病情,录音时长"
							+ (duration / 1000) + "s", R.drawable.talk_voice_logo);
				}
			} else {
				textViewLeftContent.setVisibility(View.INVISIBLE);
				textViewLeftTime.setVisibility(View.GONE);
				frameLayout.setVisibility(View.INVISIBLE);
				progressBarFrameLayout.setVisibility(View.INVISIBLE);
				imageViewFrameLayout.setVisibility(View.INVISIBLE);

				textViewRightContent.setVisibility(View.VISIBLE);

				textViewRightTime.setVisibility(View.VISIBLE);

				String personName = cursor.getString(cursor
						.getColumnIndex("personname"));
				String personImage = cursor.getString(cursor
						.getColumnIndex("personimage"));

				// The sender header is shown unless both name and image are empty.
				if (personName.length() == 0 && personImage.length() == 0) {
					llLayout.setVisibility(View.GONE);
				} else {
					llLayout.setVisibility(View.VISIBLE);

					imgView.setVisibility(View.VISIBLE);
					doctorName.setVisibility(View.VISIBLE);
					doctorName.setText(personName);
					setViewImage(imgView, personImage);
				}

				if (resType == RESTYPE_CONTENT) {
					textViewRightContent.setText(content);
				} else if (resType >= RESTYPE_PHOTO && resType <= 6) {
					Bitmap bitmap = ImageUtility.getBitmapFromPath(content,
							getResources().getDimensionPixelSize(
									R.dimen.talkpicwidth), getResources()
									.getDimensionPixelSize(
											R.dimen.talkpicheight));
					SetImage(textViewRightContent,
							picTypesString[resType - 1], bitmap);
				} else if (resType == 7) {
					SetImage(textViewRightContent,
							"医生回复,录音时长" + (duration / 1000) + "s",
							R.drawable.talk_voice_logo);
				}

				textViewRightTime.setText(CommonUtility.getDTTimeString(time,
						"yyyy-MM-dd HH:mm:ss"));
			}
		}

		/**
		 * Adds four placeholder characters "pics" and covers them with an ImageSpan, so the
		 * picture sits after the label; for a 4-character label the span is 4 to 8. Top padding
		 * becomes 20 px.
		 */
		void SetImage(TextView tv, String text, Bitmap dra) {
			SpannableString spannableString = new SpannableString(text + "pics");
			ImageSpan imageSpan = new ImageSpan(dra, ImageSpan.ALIGN_BASELINE);
			spannableString.setSpan(imageSpan, text.length(), text.length()
					+ "pics".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setPadding(tv.getPaddingLeft(), 20, tv.getPaddingRight(),
					tv.getPaddingBottom());
			tv.setText(spannableString);
		}

		/**
		 * Same as the bitmap version, but the drawable needs bounds set to its own size before
		 * ImageSpan can draw it.
		 */
		void SetImage(TextView tv, String text, int resId) {
			SpannableString spannableString = new SpannableString(text + "pics");
			Drawable dra = getResources().getDrawable(resId);
			dra.setBounds(0, 0, dra.getIntrinsicWidth(), dra
					.getIntrinsicHeight());
			ImageSpan imageSpan = new ImageSpan(dra, ImageSpan.ALIGN_BASELINE);
			spannableString.setSpan(imageSpan, text.length(), text.length()
					+ "pics".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setPadding(tv.getPaddingLeft(), 20, tv.getPaddingRight(),
					tv.getPaddingBottom());
			tv.setText(spannableString);
		}
	}
}
