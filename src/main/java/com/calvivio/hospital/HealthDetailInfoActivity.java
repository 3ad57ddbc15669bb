/*
 * Shows one news article from a local content-provider cursor and lets the user page to
 * neighbouring rows by arrow taps or horizontal flings. Two WebViews in a ViewFlipper take turns:
 * show1 picks which one bindData fills, and each page switch flips show1 before binding, so the
 * next row loads into the view that is about to slide in. Both views load one shared HTML
 * template. Each view has a MyJavaScript object registered as "news", which the page script calls
 * to read fields from the cursor's current row. onResume runs the cursor query from the intent
 * extras and marks the opened article as read. The options menu copies the current row into the
 * favourites table.
 */
package com.calvivio.hospital;

import android.database.Cursor;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.calbedor.commonframework.util.ActivityManager;
import com.calbedor.tools.FileUtility;
import com.calbedor.tools.android.SharePreferenceHelper;
import com.calvivio.hospital.contant.HospitalContant;
import com.calvivio.hospital.dao.HospitalContentProvider;
import com.calvivio.hospital.dao.HospitalDataBase;

/**
 * 具体资讯内容页
 * 
 */
public class HealthDetailInfoActivity extends BaseActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener {
	/**
	 * mDetail1 pairs with javaScript1, detector1 and mLoading1; mDetail2 pairs with the set ending
	 * in 2.
	 */
	WebView mDetail1;
	WebView mDetail2;
	ImageView mPageLeft;
	ImageView mPageRight;
	ViewFlipper mViewFlipper;
	LinearLayout mOriginal_loadingbar;
	LinearLayout mLoadingError;
	LinearLayout mLoading1;
	LinearLayout mLoading2;

	private GestureDetector detector1;
	private GestureDetector detector2;
	
	ImageView mCollectBtn;
	int fontsize;

	MyJavaScript javaScript1;
	MyJavaScript javaScript2;

	/**
	 * The row index in mCursor for the article on screen; it starts from the "index" extra.
	 */
	int mCurrentPos = 0;

	/**
	 * true means the next bindData fills mDetail1, false means mDetail2.
	 */
	boolean show1 = true;
	/**
	 * Static, so the template is read once per process and shared by every instance and both
	 * WebViews.
	 */
	static String html = null;

	Cursor mCursor = null;
	String mClassId = null;

	static {
		// Runs when the class loads and uses the application context from ActivityManager, so that
		// context must already be set by then.
		if (html == null) {
			html = FileUtility.readStringfromFile(FileUtility
					.getAssetsFileStream(ActivityManager.getInstance()
							.getApplicationContext(), "newspage.html"), "utf-8");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_page_content);
		initCommonCtrl(true);
		mViewFlipper = (ViewFlipper) findViewById(R.id.webview_flipper);

		View view = findViewById(R.id.new_frame_1);
		mDetail1 = (WebView) view.findViewById(R.id.detail_page_webview);
		mLoading1 = (LinearLayout) view.findViewById(R.id.content_loadding);

		view = findViewById(R.id.new_frame_2);
		mDetail2 = (WebView) view.findViewById(R.id.detail_page_webview);
		mLoading2 = (LinearLayout) view.findViewById(R.id.content_loadding);

		// The stored font position defaults to 2, which maps to NORMAL. Any value outside 0 to 3
		// matches no case and also leaves NORMAL.
		int fontsizevalue = SharePreferenceHelper.getSharepreferenceInt(
				mContext, HospitalContant.NewsPref,
				HospitalContant.NewsBrowserFontSizePositionPrefKey,
				2);

		WebSettings.TextSize textSize = WebSettings.TextSize.NORMAL;

		// 字号位置：0最大，1较大，2正常，3较小
		switch (fontsizevalue) {
		case 0:
			textSize = WebSettings.TextSize.LARGEST;
			break;
		case 1:
			textSize = WebSettings.TextSize.LARGER;
			break;
		case 2:
			textSize = WebSettings.TextSize.NORMAL;
			break;
		case 3:
			textSize = WebSettings.TextSize.SMALLER;
			break;
		}

		mDetail1.getSettings().setJavaScriptEnabled(true);
		mDetail1.getSettings().setTextSize(textSize);
		javaScript1 = new MyJavaScript();
		// mCursor is still null at this point; the real cursor is attached later by bindData.
		javaScript1.setCursor(mCursor);
		// The page script reaches this object under the name "news".
		mDetail1.addJavascriptInterface(javaScript1, "news");
		mDetail2.getSettings().setJavaScriptEnabled(true);
		mDetail2.getSettings().setTextSize(textSize);
		javaScript2 = new MyJavaScript();
		javaScript2.setCursor(mCursor);
		mDetail2.addJavascriptInterface(javaScript2, "news");
		mPageLeft = (ImageView) findViewById(R.id.slide_to_left);
		mPageLeft.setOnClickListener(this);
		mPageRight = (ImageView) findViewById(R.id.slide_to_right);
		mPageRight.setOnClickListener(this);
		mOriginal_loadingbar = (LinearLayout) findViewById(R.id.original_loadingbar);

		mLoadingError = (LinearLayout) findViewById(R.id.original_netease_bg);
		// Tapping the error view binds the current cursor again, reloading the template into the
		// active view.
		mLoadingError.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				bindData(mCursor);
			}
		});
		// Both detectors report to this activity, so a fling on either WebView ends in the same
		// onFling.
		detector1 = new GestureDetector(this);
		detector2 = new GestureDetector(this);
		mDetail1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector1.onTouchEvent(event);
			}
		});
		mDetail2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector2.onTouchEvent(event);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCursor != null) {
			mCursor.close();
		}
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isNewIntent) {
			isNewIntent = false;
			if (mTop_main_text != null) {
				Bundle bundle = getIntent().getExtras();
				mTop_main_text.setText(bundle.getString("title"));
				mClassId = bundle.getString("classid");
				String first = bundle.getString("first");
				// The intent must carry the "title", "classid", "first" and "index" extras; the
				// first two are the selection arguments.
				mCursor = managedQuery(HospitalContentProvider.NEWS_CONTENT_URI,
						null, "news_col_id = ? and news_is_first = ?",
						new String[] { mClassId, first }, null);
				mCurrentPos = bundle.getInt("index");
				// Nothing is bound or marked read when "index" is outside the cursor's rows.
				if (mCursor.moveToPosition(mCurrentPos)) {
					// 标记已读
					HospitalDataBase dbHelper = HospitalDataBase
							.getInstance(this);
					// The read flag is keyed by the row's document uuid together with the column
					// id.
					dbHelper.addNewsReadState(mCursor.getString(mCursor.getColumnIndex("news_doc_uuid")), mClassId);
					dbHelper.close();
					// Observers of the news URI are notified, so lists showing read state can
					// refresh.
					getContentResolver().notifyChange( HospitalContentProvider.NEWS_CONTENT_URI, null);
					bindData(mCursor);
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_healthinfodetail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuid = item.getItemId();
		switch (menuid) {
		case R.id.menu_favorite:
			HospitalDataBase dbHelper = HospitalDataBase.getInstance(mContext);
			// Uses the cursor's current row, so a favourite can be saved only after onResume has
			// positioned mCursor.
			String uuid = mCursor
					.getString(mCursor.getColumnIndex("news_doc_uuid"));
			boolean isExist = dbHelper
					.getNewsFavoriteState(uuid, mClassId);
			if (isExist) {
				showToast(R.string.favorite_exist);
			} else {
				// 插入fav表格
				String sql = "insert into "
						+ HospitalDataBase.NewsFavoriteTableName
						+ " select * from " + HospitalDataBase.NewsTableName
						+ " where news_doc_uuid=? and news_col_id = ?";
				// The uuid and column id fill the two placeholders in order.
				dbHelper.doSql(sql, new String[] {
						uuid, mClassId });
				showToast(R.string.favorite_sucess);
			}
			dbHelper.close();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void bindData(Cursor cursor) {
		// Only the template is loaded here; the article's fields reach the page later, through the
		// getters called by page script.
		if (show1) {
			javaScript1.setCursor(cursor);
			mDetail1.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		} else {
			javaScript2.setCursor(cursor);
			mDetail2.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}
	}

	public class MyJavaScript {
		private Cursor cursor;

		public void setCursor(Cursor c) {
			cursor = c;
		}

		@JavascriptInterface
		public String getBody() {
			// Reads the row the cursor is on when the page calls it, not when bindData ran. It
			// returns an empty string for a null or closed cursor or a null content value;
			// otherwise the content gets "</font>" appended.
			return cursor==null||cursor.isClosed()||cursor.isNull(cursor
					.getColumnIndex("content"))?"":
					new StringBuilder().append(cursor.getString(cursor
							.getColumnIndex("content")))
					.append("</font>").toString();
		}

		public String getMore() {
			if (cursor == null) {
				return "";
			}
			
			return "";
		}

		public String getMoreBody() {
			if (cursor == null) {
			}
			return "";
		}

		public String getReplyBoard() {
			if (cursor == null) {
			}
			return "";
		}

		public String getReplyCount() {
			if (cursor == null) {
			}
			return "";
		}

		@JavascriptInterface
		public String getSource() {
			// Follows the same null and closed guards as getBody, reading the "author" column.
			return cursor==null||cursor.isClosed()||cursor.isNull(cursor
					.getColumnIndex("author"))?"":cursor.getString(cursor
							.getColumnIndex("author"));
		}

		@JavascriptInterface
		public String getTime() {
			return cursor==null||cursor.isClosed()||cursor.isNull(cursor
					.getColumnIndex("news_doc_createtime"))?"":cursor.getString(cursor
							.getColumnIndex("news_doc_createtime"));
		}

		@JavascriptInterface
		public String getTitle() {
			return cursor==null||cursor.isClosed()||cursor.isNull(cursor
					.getColumnIndex("news_doc_title"))?"":cursor.getString(cursor
							.getColumnIndex("news_doc_title"));
		}

		public int hasNext() {
			if (cursor == null) {
			}
			return 0;
		}

		public void showBigPic(int index) {
			if (cursor == null) {
			}
		}

		public void toLink(int index) {
			if (cursor == null) {
			}
		}

		public void toRelative(int index) {
			if (cursor == null) {
			}
		}

		public void triggerFullScreen() {
			if (cursor == null) {
			}
		}
	}

	protected void LoadData() {
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		// The left control moves forward to the next row, and the right control moves back.
		case R.id.slide_to_left:
			toNextPage();
			break;
		case R.id.slide_to_right:
			toPrevPage();
			break;
		}
	}

	private void toNextPage() {
		mPageLeft.clearFocus();
		// The index is advanced first and restored if the move fails. For example, with 5 rows at
		// index 4, moving to 5 fails, a toast appears and the cursor goes back to row 4.
		mCurrentPos++;
		if (mCursor.moveToPosition(mCurrentPos)) {
			mCursor.moveToPosition(mCurrentPos);
			// show1 is flipped before binding so the new row loads into the hidden view, which
			// showNext then slides in.
			show1 = !show1;
			bindData(mCursor);
			mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.slide_left_in));
			mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.slide_left_out));
			mViewFlipper.showNext();
		} else {
			showToast(R.string.newspage_endlist);
			mCursor.moveToPosition(--mCurrentPos);
		}
	}

	private void toPrevPage() {
		mPageRight.clearFocus();
		// This mirrors toNextPage: at index 0, moving to -1 fails, the end-of-list toast appears
		// and the index goes back to 0.
		mCurrentPos--;
		if (mCursor.moveToPosition(mCurrentPos)) {
			mCursor.moveToPosition(mCurrentPos);
			show1 = !show1;
			bindData(mCursor);
			mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.slide_right_out));
			mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.slide_right_in));
			mViewFlipper.showPrevious();
		} else {
			showToast(R.string.newspage_headlist);
			mCursor.moveToPosition(++mCurrentPos);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling counts only when vertical travel is at most 120 pixels. A leftward drag of more
		// than 80 pixels goes forward, and a rightward one goes back. For example, x going from
		// 300 to 150 gives 150, which is more than 80, so the next page is shown.
		if (((int) Math.abs(e1.getY() - e2.getY())) <= 120) {
			//纵向偏移不超过限制时才处理横向滑动
			if (e1.getX() - e2.getX() > 80.0F) {
				//向左滑动的距离超过最小距离时
				toNextPage();
			} else if (e1.getX() - e2.getX() < -80.0F) {
				//向右滑动的距离超过最小距离时
				toPrevPage();
			}
		}
		// Returning false means the WebView's touch listener does not consume the event, so the
		// WebView still receives it.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
