/*
 * Shows one consultation's message history and plays its voice messages. On each new intent,
 * onResume starts a ConsultByIdRunnable thread for the "consultid" extra. Its Handler message with
 * what 0 carries the rows, which replace the contents of dataList in place so TalkAdapter sees
 * them. TalkAdapter draws each row on the left for the patient (direct 0) or on the right for a
 * reply, as text, an image or a voice icon depending on restype. Tapping a voice row prepares a
 * MediaPlayer, shows the playback dialog and runs a countdown; the player's completion, the
 * countdown's end and the dialog's button each stop it and dismiss the dialog.
 */
package com.calvivio.hospital.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calbedor.tools.CommonUtility;
import com.calbedor.tools.ImageUtility;
import com.calbedor.widget.dialog.LDialog;
import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.function.infor;
import com.calvivio.hospital.thread.ConsultByIdRunnable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalkLogActivity extends BaseActivity {
	
	/**
	 * Labels for picture messages, indexed by restype minus one: restype 1 reads entry 0 and
	 * restype 6 reads entry 5.
	 */
	String[] picTypesString;
	
	String personId = null;
	String consultId = null;
	String departmentName = null;
	
	/**
	 * The loader currently running; loadData stops it before starting a replacement.
	 */
	ConsultByIdRunnable mConsultByIdRunnable = null;
	
	ListView	listView;
	TalkAdapter			talkAdapter;
	
	// 对话框
	LDialog dialogPlayerVoice;
	ImageView imageViewPlayVoiceComplete;
	TextView textViewPlayVoiceTip;
	/**
	 * Null whenever no voice is loaded; playVoice sets it, and the completion listener,
	 * stopPlayVoice and the failure path release it and set it to null again.
	 */
	MediaPlayer mPlayer;
	MyPlayerTimer playTimer;
	
	protected ProgressDialog pd = null;
	
	/**
	 * The same list object the adapter was built with, so it is only cleared and refilled, never
	 * reassigned.
	 */
	List<Map<String,Object>> dataList = null;
	ImageView btnClose;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.talkinglog);
		this.initCommonCtrl(true);
		this.mTop_main_text.setText("健康咨询");
		
		this.pd = new ProgressDialog(this);
		this.pd.setIndeterminate(false);
		this.dataList = new ArrayList<Map<String,Object>>();
		
		this.picTypesString = this.getResources().getStringArray(R.array.pictype);
		
		// Built once here so the list click handler and the timer can show and dismiss the same
		// dialog.
		this.dialogPlayerVoice = this.createPlayVoiceDialog();
		// Empty key and view-id arrays are passed because getView binds every row itself.
		this.talkAdapter = new TalkAdapter(this.mContext, this.dataList, R.layout.talking_listitem, new String[]{}, new int[]{}, infor.sdFolderPath);
		
		this.listView = (ListView)findViewById(android.R.id.list);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// 处理点击事件
				
				int resType = CommonUtility.ObjectToInt(dataList.get(pos).get("restype"));
				
				// Unless content already holds "/consults/res", every "/res" becomes
				// "/consults/res", e.g. "/res/a.amr" gives "/consults/res/a.amr".
				String playFile = dataList.get(pos).get("content").toString();
                if (!playFile.contains("/consults/res"))
                {
                	playFile = playFile.replace("/res", "/consults/res");
                }
				
				// Only voice items (restype 7) react to a tap. Taps on text and image rows are
				// ignored. A voice that cannot be played shows no dialog.
				if (resType == 7 && playVoice(playFile)){
					dialogPlayerVoice.show();
					
					// The countdown lasts for the clip's duration and ticks each second, from the
					// player that playVoice prepared.
					playTimer = new MyPlayerTimer(mPlayer.getDuration(), 1000);
					playTimer.start();
				}
			}
		});
		
		this.listView.setAdapter(this.talkAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loads only while the base class's isNewIntent flag is set, and clears it first so that
		// returning to this screen later does not fetch again.
		if (this.isNewIntent){
			this.isNewIntent = false;
			this.loadData();
		}
	}

	// 加载数据
	private void loadData(){
		Bundle bundle = this.getIntent().getExtras();
		// Without a "consultid" extra no loader runs and the list stays empty.
		if (bundle.containsKey("consultid")){
			// 显示等待状态
			this.pd.show();
			// Set after show(), since showing a ProgressDialog builds its default content, which
			// this layout then replaces.
			this.pd.setContentView(R.layout.progressbar_layout);
			
			// 清空以前的
			if (this.mConsultByIdRunnable != null) {
				this.mConsultByIdRunnable.stop();
			}
			
			this.mConsultByIdRunnable = new ConsultByIdRunnable(bundle.getString("consultid"), this.mContext, this.mHandler);
			// The runnable gets mHandler, which was created on the main thread, so its result is
			// handled there, where views may be touched.
			new Thread(this.mConsultByIdRunnable).start();
		}
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// The waiting dialog closes on any message, including ones whose what is not 0 and
			// that carry no rows.
			if (pd.isShowing()) {
				pd.dismiss();
			} // End
			
			if (msg.what == 0) {
				List<Map<String,Object>> tmpList = (List<Map<String, Object>>) msg.obj;
				// Clearing first means a repeated load replaces the history instead of appending
				// duplicates.
				dataList.clear();
				dataList.addAll(tmpList);
				talkAdapter.notifyDataSetChanged();
			}
		}// End 
	}; 	
	
	/**
	 * Creates the playback dialog and keeps its tip text and finish button in fields for the timer
	 * and the click handler.
	 */
	private LDialog createPlayVoiceDialog(){
		LDialog ldialog = new LDialog(mContext);
		
		View view = getLayoutInflater().inflate(R.layout.playvoicedialog, null);
		textViewPlayVoiceTip = (TextView)view.findViewById(R.id.playvoicedialog_textview_tip);
		imageViewPlayVoiceComplete = (ImageView)view.findViewById(R.id.playvoicedialog_imageview_complete);
		imageViewPlayVoiceComplete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The timer is null if the button is pressed before any voice has played.
				if (playTimer != null)
					playTimer.cancel();
				stopPlayVoice();
				dialogPlayerVoice.dismiss();
			}
		});
		
		ldialog.setContentView(view);
		return ldialog;
	}
	
	// false, with the user told, when the voice cannot be played
	private boolean playVoice(String playFile){
		// A new player is created on each tap; the field points at it so the timer, the dialog
		// button and the completion listener act on it.
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
                public void onCompletion(MediaPlayer player) {
					// Setting the field to null here makes a later stopPlayVoice call from the
					// timer or the button skip the released player.
					mPlayer.release();
					mPlayer = null;
					dialogPlayerVoice.dismiss();
                }
	    	});
			
			mPlayer.setDataSource(playFile);
			// prepare() is synchronous, so getDuration() is valid when the caller builds the timer
			// right after this returns true.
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
		// Reached only after one of the three exceptions; the half-set-up player is released and
		// the field cleared.
		mPlayer.release();
		mPlayer = null;
		showToast("语音无法播放！");
		return false;
	}
	
	private void stopPlayVoice(){
		// Does nothing when no player is loaded, for example after playback completed and the
		// listener already released it.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
        }
	}
	
	// 语音播放倒计时
	class MyPlayerTimer extends CountDownTimer{

		/**
		 * Runs for millisInFuture milliseconds and calls onTick every countDownInterval; the list
		 * click passes the clip duration and 1000.
		 */
		public MyPlayerTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Resets the tip to the text without seconds, ready for the next clip.
			textViewPlayVoiceTip.setText("正在播放");
			
			stopPlayVoice();
			dialogPlayerVoice.dismiss();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, truncated: 4500 ms shows 4 and 999 ms shows 0.
			textViewPlayVoiceTip.setText("正在播放-" + (millisUntilFinished/1000) + "秒");
		}
	}

	/**
	 * 自定义ListView的适配器,显示病情列表项
	 */
	class TalkAdapter extends ECFSimpleAdapter 
	{		
		public TalkAdapter(Context context,
				List<Map<String, Object>> list,
				int layoutID, String[] flag, int[] ItemIDs,
				String cachePath) {
			super(context, list, layoutID, flag, ItemIDs, cachePath);
		}
		
		/**
		 * 生成每个列表项的视图
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each branch below sets the visibility of every view it uses
			// rather than relying on the inflated defaults.
			if (convertView == null){
				// 填充布局
				LayoutInflater flater = getLayoutInflater();
				convertView = flater.inflate(R.layout.talking_listitem, null);
			}
			
			// 左边的
			TextView leftTextView = (TextView)convertView.findViewById(R.id.talking_text_leftcontent);
			FrameLayout midLayout = (FrameLayout)convertView.findViewById(R.id.talking_framelayout);
			ImageView errorLogo = (ImageView)convertView.findViewById(R.id.talking_framelayout_image_fail);
			ProgressBar sendingPb = (ProgressBar)convertView.findViewById(R.id.talking_framelayout_pbar_loading);
			// 右边的
			TextView rightTextView = (TextView)convertView.findViewById(R.id.talking_text_rightcontent);
			LinearLayout doctorLayout = (LinearLayout)convertView.findViewById(R.id.talking_llayout);
			ImageView doctorImageView = (ImageView)convertView.findViewById(R.id.talking_llayout_image_photo);
			TextView doctorName = (TextView)convertView.findViewById(R.id.talking_llayout_text_name);
			// 时间 
			TextView leftTimeTextView =  (TextView)convertView.findViewById(R.id.talking_text_lefttime);
			TextView rightTimeTextView =  (TextView)convertView.findViewById(R.id.talking_text_righttime);
			
			// 具体内容
			HashMap<String, Object> item = (HashMap<String, Object>)getItem(position);
			
			int direct = CommonUtility.ObjectToInt(item.get("direct")); 			// 0:左边(病人) 其他:右边
			String content = item.get("content").toString();						// 消息内容
			int resType = CommonUtility.ObjectToInt(item.get("restype")); 			// 0:文字 1-6:图片 7:语音
			long time = CommonUtility.ObjectToLong(item.get("sendtime"));  			// 发送时间
			
			// 记载左边的
			if (direct == 0){
				// 右边初始化为隐藏
				rightTextView.setVisibility(View.INVISIBLE);
				// GONE rather than INVISIBLE, so the right-hand doctor block and time take no
				// space in a patient row.
				doctorLayout.setVisibility(View.GONE);
				rightTimeTextView.setVisibility(View.GONE);
				
				// 左边的内容，设置可视
				leftTextView.setVisibility(View.VISIBLE);
				leftTimeTextView.setVisibility(View.VISIBLE);
				// The frame holding the loading bar and the failure image is hidden for every row
				// in both branches.
				midLayout.setVisibility(View.INVISIBLE);
				sendingPb.setVisibility(View.INVISIBLE);
				errorLogo.setVisibility(View.INVISIBLE);
				
				leftTimeTextView.setText(CommonUtility.getDTTimeString(time, "yyyy-MM-dd HH:mm:ss"));
				if(resType == 0){
					leftTextView.setText(content);
				}else if(resType >= 1 && resType <= 6){
					// For picture rows, content is an image path, loaded at the talk picture width
					// and height dimensions.
					Bitmap bitmap = ImageUtility.getBitmapFromPath(content, getResources().getDimensionPixelSize(R.dimen.talkpicwidth), getResources().getDimensionPixelSize(R.dimen.talkpicheight));
					// For example, restype 3 labels the image with picTypesString[2].
					SetImage(leftTextView,picTypesString[resType-1],bitmap);
					
				}else if(resType == 7){
					// Voice rows show a fixed label with the voice icon; playback happens in the
					// list click handler, not here.
					SetImage(leftTextView,"病人口述病情",R.drawable.talk_voice_logo);
				}
			}else{
				// 左边隐藏
				leftTextView.setVisibility(View.INVISIBLE);
				leftTimeTextView.setVisibility(View.GONE);
				midLayout.setVisibility(View.INVISIBLE);
				sendingPb.setVisibility(View.INVISIBLE);
				errorLogo.setVisibility(View.INVISIBLE);
				
				// 右边的
				rightTextView.setVisibility(View.VISIBLE);
				rightTimeTextView.setVisibility(View.VISIBLE);
				
				// 设置右边的会诊信息
				String personName = item.get("personname").toString();
				String personImage = item.get("personimage").toString();
				// The doctor block is hidden only when both the name and the image are empty
				// strings, and shown when either is present.
				if (personName.length() == 0 && personImage.length() == 0){
					doctorLayout.setVisibility(View.GONE);
				}else{
					doctorLayout.setVisibility(View.VISIBLE);
					doctorImageView.setVisibility(View.VISIBLE);
					doctorName.setVisibility(View.VISIBLE);
					
					doctorName.setText(personName);
					this.setViewImage(doctorImageView, personImage);
				}
				
				
				// 设置相应的内容
				if (resType == 0){
					rightTextView.setText(content);
				}else if(resType >= 1 && resType <= 6){
					Bitmap bitmap = ImageUtility.getBitmapFromPath(content, getResources().getDimensionPixelSize(R.dimen.talkpicwidth), getResources().getDimensionPixelSize(R.dimen.talkpicheight));
					SetImage(rightTextView,picTypesString[resType-1],bitmap);
				}else if(resType == 7){
					SetImage(rightTextView, "医生回复", R.drawable.talk_voice_logo);
				}
				rightTimeTextView.setText(CommonUtility.getDTTimeString(time, "yyyy-MM-dd HH:mm:ss"));
			}
			
			return convertView;
		}
		
		/**
		 * Appends four placeholder characters and covers them with an ImageSpan, so the picture is
		 * drawn after the label in place of "pics". For example, the label "医生回复" (length 4) gets
		 * the span over indices 4 to 8. The top padding is set to 20 pixels on every call.
		 */
		void SetImage(TextView tv,String text,Bitmap dra){
			SpannableString spannableString = new SpannableString(text+"pics");
	        ImageSpan imageSpan = new ImageSpan(dra,ImageSpan.ALIGN_BASELINE); 
	        spannableString.setSpan(imageSpan,text.length(),text.length()+"pics".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        tv.setPadding(tv.getPaddingLeft(), 20, tv.getPaddingRight(), tv.getPaddingBottom());
			tv.setText(spannableString);
		}
		
		/**
		 * Same layout as the bitmap overload, but the picture comes from a drawable resource.
		 */
		void SetImage(TextView tv,String text, int resId){
			SpannableString spannableString = new SpannableString(text+"pics");
			// A drawable from resources starts with empty bounds; setting them to its intrinsic
			// size gives the span a visible size.
			Drawable dra = getResources().getDrawable(resId);
			dra.setBounds(0, 0, dra.getIntrinsicWidth(),dra.getIntrinsicHeight());
			ImageSpan imageSpan = new ImageSpan(dra,ImageSpan.ALIGN_BASELINE); 
	        spannableString.setSpan(imageSpan,text.length(),text.length()+"pics".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        tv.setPadding(tv.getPaddingLeft(), 20, tv.getPaddingRight(), tv.getPaddingBottom());
			tv.setText(spannableString);
		}
	}
}
