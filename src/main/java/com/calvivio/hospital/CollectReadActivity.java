/*
 * Shows saved favorite news items one at a time in two WebViews inside a ViewFlipper, so the
 * reader can page through the favorites cursor by swiping or tapping the arrow buttons. onResume
 * queries the favorites provider, moves the cursor to the index passed in the intent and calls
 * bindData. bindData hands the cursor to the active frame's MyJavaScript object and reloads the
 * shared HTML template, and the page reads title, author, time and body through that "news"
 * bridge. Each page turn moves the shared cursor, flips show1 and animates the flipper. The
 * options menu copies the current row into the favorites table when it is not already there.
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

public class CollectReadActivity extends BaseActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener {

	/**
	 * Row index of mCursor now on screen. toNextPage and toPrevPage change it by one and undo the
	 * change when the cursor has no row there.
	 */
	int mCurrentPos = 0;
	ImageView mCollectBtn;
	/**
	 * Chooses the frame bindData loads: true means mDetail1, false means mDetail2. It is flipped
	 * before each page turn, so new content goes into the frame the flipper is about to show.
	 */
	boolean show1 = true;
	ViewFlipper mViewFlipper;
	WebView mDetail1;
	WebView mDetail2;
	MyJavaScript javaScript1;
	MyJavaScript javaScript2;
	LinearLayout mLoading1;
	LinearLayout mLoading2;
	LinearLayout mOriginal_loadingbar;
	LinearLayout mLoadingError;
	Cursor mCursor = null;
	String mClassId = null;
	/**
	 * Not assigned anywhere in this class; the text size comes from the stored position read in
	 * onCreate.
	 */
	int fontsize;
	ImageView mPageLeft;
	ImageView mPageRight;

	static String html; // getBody()方法将在这个网页模板中插入内容。
	static {
		// Runs once, when the class is first loaded, so every instance shares one template string
		// read from the assets file.
		if (html == null) {
			html = FileUtility.readStringfromFile(FileUtility
					.getAssetsFileStream(
							ActivityManager.getInstance()
									.getApplicationContext(), "newspage.html"),
					"utf-8");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_page_content);
		initCommonCtrl(true);
		mViewFlipper = (ViewFlipper) findViewById(R.id.webview_flipper);
		/* initialize the first frame. */
		View rootLayout = findViewById(R.id.new_frame_1);
		mDetail1 = (WebView) rootLayout.findViewById(R.id.detail_page_webview);
		mLoading1 = (LinearLayout) rootLayout
				.findViewById(R.id.content_loadding);
		/* initialize the second frame. */
		rootLayout = findViewById(R.id.new_frame_2);
		mDetail2 = (WebView) rootLayout.findViewById(R.id.detail_page_webview);
		mLoading2 = (LinearLayout) rootLayout
				.findViewById(R.id.content_loadding);
		// The stored position defaults to 2. Positions 0, 1, 2 and 3 map to LARGEST, LARGER,
		// NORMAL and SMALLER; any other value keeps NORMAL.
		int fontSizePos = SharePreferenceHelper.getSharepreferenceInt(mContext,
				HospitalContant.NewsPref,
				HospitalContant.NewsBrowserFontSizePositionPrefKey,
				2);
		WebSettings.TextSize textSize = WebSettings.TextSize.NORMAL;
		switch (fontSizePos) {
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
		// Both frames get the same settings and their own bridge object, so each page reads from
		// whatever cursor its frame was last given.
		mDetail1.getSettings().setJavaScriptEnabled(true);
		mDetail1.getSettings().setTextSize(textSize);
		javaScript1 = new MyJavaScript();
		// mCursor is still null at this point, so the bridge getters return empty strings until
		// bindData supplies the cursor.
		javaScript1.setCursor(mCursor);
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
		// Tapping the error view reloads the current cursor into the active frame.
		mLoadingError.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				bindData(mCursor);
			}

		});
		// Each WebView has its own detector. Both report to this activity, and onFling turns
		// horizontal swipes into page turns.
		detector1 = new GestureDetector(this);
		detector2 = new GestureDetector(this);
		mDetail1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return detector1.onTouchEvent(event);
			}
		});
		mDetail2.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return detector2.onTouchEvent(event);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor comes from managedQuery in onResume and may still be null if that never ran.
		if (this.mCursor != null)
			this.mCursor.close();
		System.gc(); // 主动进行一次垃圾收集，尽快释放内存。
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuid = item.getItemId();
		switch (menuid) {
		case R.id.menu_favorite:
			// mCursor must be on a valid row here, because its news_doc_uuid identifies the item
			// to check and to copy.
			HospitalDataBase db = HospitalDataBase.getInstance(mContext);
			boolean result = db
					.getNewsFavoriteState(
							mCursor.getString(mCursor
									.getColumnIndex("news_doc_uuid")),
							this.mClassId);
			if (result) {
				showToast(R.string.favorite_exist);
			} else {
				// Copies every column of the matching news row into the favorites table. This
				// relies on both tables having the same column layout and order.
				String sql = "insert into " + HospitalDataBase.NewsFavoriteTableName
					+ " select * from "+HospitalDataBase.NewsTableName+" where news_doc_uuid=? and news_col_id = ?";
				db.doSql(sql, new String[] { mCursor.getString(mCursor
						.getColumnIndex("news_doc_uuid")),this.mClassId });
				showToast(R.string.favorite_sucess);
			}
			// The database handle is closed after each menu action, so it is fetched again each
			// time.
			db.close();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Loading the template makes the page call back through the "news" bridge, which reads the
	 * cursor's current row. The cursor must therefore already be moved to the wanted position
	 * before this call.
	 */
	protected void bindData(Cursor cursor) {
		if (show1) {
			javaScript1.setCursor(cursor);
			mDetail1.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		} else {
			javaScript2.setCursor(cursor);
			mDetail2.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}
	}

	protected void LoadData() {

	}

	public class MyJavaScript {
		private Cursor cursor;

		public void setCursor(Cursor c) {
			this.cursor = c;
		}

		@JavascriptInterface
		public String getBody() {
			// Returns an empty string when the cursor is missing, closed or has a null content
			// column, so the page never gets null.
			if (cursor == null || cursor.isClosed() || cursor.isNull(cursor.getColumnIndex("content")))
				return "";
			// A closing font tag is added after the stored content.
			return new StringBuilder(cursor.getString(cursor.getColumnIndex("content"))).append("</font>")
					.toString();
		}

		public int hasNext() {
			if (this.cursor == null) {
				return 0;
			}
			return 0;
		}

		public String getMoreBody() {
			if (this.cursor == null) {
				return "";
			}
			return "";
		}

		public String getMore() {
			if (this.cursor == null) {
				return "";
			}
			return "";
		}

		public String getReplyCount() {
			if (this.cursor == null) {
				return "";
			}
			return "";
		}

		public String getReplyBoard() {
			if (this.cursor == null) {
				return "";
			}
			return "";
		}

		@JavascriptInterface
		public String getSource() {
			// Returns empty text when the cursor is unusable or the author column is null.
			return cursor == null || cursor.isClosed() || cursor.isNull(cursor.getColumnIndex("author")) ? "" : cursor
					.getString(cursor.getColumnIndex("author"));
		}

		@JavascriptInterface
		public String getTime() {
			return cursor == null || cursor.isClosed() || cursor.isNull(cursor.getColumnIndex("news_doc_createtime")) ? "" : cursor
					.getString(cursor.getColumnIndex("news_doc_createtime"));
		}

		@JavascriptInterface
		public String getTitle() {
			return cursor == null || cursor.isClosed() || cursor.isNull(cursor.getColumnIndex("news_doc_title")) ? "" : cursor
					.getString(cursor.getColumnIndex("news_doc_title"));
		}

		public void toLink(int index) {
			if (this.cursor == null) {
				return;
			}
		}

		public void showBigPic(int index) {
			if (this.cursor == null) {
				return;
			}
		}

		public void toRelative(int index) {
			if (this.cursor == null) {
				return;
			}
		}

		public void triggerFullScreen() {
			if (this.cursor == null) {
				return;
			}
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		// The left arrow advances to the next row and the right arrow goes back.
		if (id == R.id.slide_to_left) {
			toNextPage();
		} else if (id == R.id.slide_to_right) {
			toPrevPage();
		}
	}

	private void toNextPage() {
		mPageLeft.clearFocus();
		// Example: with five rows at position 4, the position becomes 5, moveToPosition fails, the
		// end-of-list toast shows and the position returns to 4.
		mCurrentPos++;
		if (mCursor.moveToPosition(mCurrentPos)) {
			mCursor.moveToPosition(mCurrentPos);
			// Flipped before bindData so the content loads into the hidden frame, which showNext
			// then slides in.
			show1 = !show1;
			bindData(mCursor);
			mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.slide_left_in));
			mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.slide_left_out));
			mViewFlipper.showNext();
		} else {
			showToast(R.string.newspage_endlist);
			mCurrentPos--;
		}
	}

	private void toPrevPage() {
		mPageRight.clearFocus();
		// At position 0 the position becomes -1, moveToPosition fails, the head-of-list toast
		// shows and the position returns to 0.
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
			mCurrentPos++;
		}
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// 横向滑动翻页，纵向偏移过大则忽略
		if ((int) Math.abs(e1.getY() - e2.getY()) <= 120) {
			if (e1.getX() - e2.getX() > 80) {
				toNextPage();
			} else if (e1.getX() - e2.getX() < -80) {
				toPrevPage();
			}
		}
		// Returning false leaves the touch unconsumed, so the WebView still scrolls normally.
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	private GestureDetector detector1;
	private GestureDetector detector2;

	@Override
	protected void onResume() {
		super.onResume();
		// The favorites query and starting position are set up only once per new intent, not on
		// every resume.
		if (isNewIntent) {
			isNewIntent = false;
			if (mTop_main_text != null) {
				Bundle bundle = this.getIntent().getExtras();
				mTop_main_text.setText(bundle.getString("title"));
				mCursor = managedQuery(HospitalContentProvider.FAVORITE_CONTENT_URI,
						null, null, null, null);
				mCurrentPos = bundle.getInt("index");
				// If the passed index has no row, nothing is loaded and both frames stay empty.
				if(mCursor.moveToPosition(mCurrentPos))
					bindData(mCursor);
			}
		}
	}
}
