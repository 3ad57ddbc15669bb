/*
 * Gives the app's FragmentActivity screens shared behaviour. onCreate and onDestroy register and
 * unregister each screen with ActivityManager, which exit uses to close them all. Subclasses set
 * their content view first, then call initCommonCtrl and initFragment, which look up ids in it.
 * The dialog helpers check isFinishing, so late callbacks show no windows on a closing activity.
 */
package com.calvivio.hospital;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.commonframework.util.ActivityManager;
import com.calvivio.hospital.activity.CMActitvity;

/**
 * Base of the app's screens. It sets no content view, so subclasses may call
 * requestWindowFeature before super.onCreate. It wires the shared title bar (layout head),
 * shows toasts, a progress dialog and simple alert dialogs.
 */
public class BaseActivity extends FragmentActivity {

	/** This activity. */
	protected Context mContext;
	/** Title text of the title bar; null until initCommonCtrl. */
	protected TextView mTop_main_text;
	/** Back button of the title bar: finishes this activity. */
	protected ImageView mImageBack;
	/** Home button of the title bar: goes back to CMActitvity. */
	protected ImageView mImageHome;
	/**
	 * True after onCreate and after each onNewIntent. Subclasses read and clear it in onResume
	 * to load the intent's data once.
	 */
	protected boolean isNewIntent = true;

	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so that anonymous listeners can refer to this activity as a Context.
		mContext = this;
		isNewIntent = true;
		// Each screen is pushed here and popped in onDestroy, so ActivityManager's list matches
		// the live activities.
		ActivityManager.getInstance().pushActivity(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent would keep returning the first intent, and subclasses
		// reading it in onResume would see stale extras.
		setIntent(intent);
		isNewIntent = true;
	}

	@Override
	protected void onDestroy() {
		// Dismissing first stops a showing dialog from outliving the activity's window.
		dismissProgress();
		ActivityManager.getInstance().popActivity(this);
		super.onDestroy();
	}

	/**
	 * Finds the title bar of the content view (R.id.title, R.id.back, R.id.home). With
	 * showButton true, back finishes this activity and home returns to CMActitvity, clearing
	 * the activities above it; with false both buttons are hidden.
	 */
	protected void initCommonCtrl(boolean showButton) {
		// Must run after setContentView; a view missing from the layout stays null and is skipped
		// below.
		mTop_main_text = (TextView) findViewById(R.id.title);
		mImageBack = (ImageView) findViewById(R.id.back);
		mImageHome = (ImageView) findViewById(R.id.home);
		if (mImageBack != null) {
			if (showButton) {
				mImageBack.setVisibility(View.VISIBLE);
				mImageBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			} else {
				mImageBack.setVisibility(View.GONE);
			}
		}
		if (mImageHome != null) {
			if (showButton) {
				mImageHome.setVisibility(View.VISIBLE);
				mImageHome.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, CMActitvity.class);
						// CLEAR_TOP finishes the screens above an existing CMActitvity, and
						// SINGLE_TOP hands it the intent through onNewIntent instead of creating
						// it again.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
					}
				});
			} else {
				mImageHome.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Puts the fragment into the container R.id.simple_fragment of the content view
	 * (layout doctorlist_layout).
	 */
	protected void initFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace removes any fragment already in the container, so calling this again swaps the
		// content.
		ft.replace(R.id.simple_fragment, fragment);
		// commit is asynchronous and throws if called after the activity has saved its state.
		ft.commit();
	}

	public void showToast(String msg) {
		if (!isFinishing()) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void showToast(int resId) {
		if (!isFinishing()) {
			Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
		}
	}

	/** Shows the loading dialog, unless it already shows or the activity is finishing. */
	public void showProgress() {
		if (isFinishing()) {
			return;
		}
		// Created once and reused, so repeated calls never stack dialogs.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
			// Cancelable, so back hides it; a later dismissProgress then finds it not showing and
			// does nothing.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage("正在加载...");
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/** Hides the loading dialog; does nothing when none shows. */
	public void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/** Shows a message with one OK button that closes the dialog. */
	public void showAlertDialog(String msg) {
		if (isFinishing()) {
			return;
		}
		new AlertDialog.Builder(this).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", null).create().show();
	}

	/** Shows a message with a positive and a negative button and their listeners. */
	public void showAlertDialog(String msg, String okText, String cancelText,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		if (isFinishing()) {
			return;
		}
		new AlertDialog.Builder(this).setTitle("提示").setMessage(msg)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener).create().show();
	}

	/** Asks whether to quit; OK finishes all activities through ActivityManager. */
	protected void exit() {
		showAlertDialog("确定要退出掌上医院吗？", "确定", "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The dialog is dismissed first, so it is not left attached when exit
						// closes the activities.
						ActivityManager.getInstance().exit();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Drops the fragment that a FragmentPagerAdapter kept at this position of the pager when it
	 * was made for another "_id" than the one now there, so the adapter makes the page anew.
	 */
	protected void dropKeptPage(ViewGroup pager, int position, Object id) {
		// FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>, so
		// this finds the one it kept for that page.
		Fragment kept = getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + pager.getId() + ":" + position);
		// id is compared with equals against the fragment's "_id" string argument. Example: a page
		// kept for "7" while the current id is "9" gets removed.
		if (kept != null && !id.equals(kept.getArguments().getString("_id"))) {
			getSupportFragmentManager().beginTransaction().remove(kept).commit();
			// Running the removal at once means the adapter's next instantiateItem finds no
			// fragment under that tag and creates a new one.
			getSupportFragmentManager().executePendingTransactions();
		}
	}
}
