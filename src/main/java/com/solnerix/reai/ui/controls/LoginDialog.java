/*
 * Shows a login form filled from the current account record, saves the typed name, hashed password
 * and two option flags back into that record on submit, and then checks them. If the check passes,
 * it starts a login through the engine's MSF helper, passing this dialog's handler as the reply
 * target. Replies arrive as messages in handleMessage on that same handler, which also carries a
 * 60-second timeout task. mProgressDialog is the state they share: it is non-null only between
 * showProgressDialog and removeProgressDialog, and the timeout task tests it. On success the input
 * hashes become the account's succeeded password and the dialog closes.
 */
package com.solnerix.reai.ui.controls;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.solnerix.reai.R;
import com.solnerix.reai.common.AccountStore;
import com.solnerix.reai.common.MD5;
import com.solnerix.reai.common.Tools;
import com.solnerix.reai.common.Util;
import com.solnerix.reai.engine.AppEngine;
import com.solnerix.reai.engine.MSFHelper;

public class LoginDialog extends Dialog implements
		android.view.View.OnClickListener, Handler.Callback {

	private ViewGroup mLayout;
	private ImageView ivClose;

	private EditText etQQ, etPSW;
	private ImageView ivSavePSW, ivAutoLogin;
	private Button btnLoginSubmit;

	private ProgressDialog mProgressDialog;

	/**
	 * Built with this dialog as its callback and bound to the looper of the thread that creates
	 * the dialog. Login replies and the timeout task both go through it, which is why
	 * removeCallbacks here can cancel the task.
	 */
	private final Handler mHandler = new Handler(this);
	/**
	 * Shown instead of any stored password, and compared on submit. A field still equal to it,
	 * including one where the user typed these six characters, leaves the stored hashes and length
	 * untouched.
	 */
	private static final String FAKE_PWD = "******";
	/**
	 * Scheduled 60 s after submit and removed by each login result message handled below. It does
	 * nothing once the progress dialog is gone.
	 */
	private final Runnable timeOutTask = new Runnable() {

		@Override
		public void run() {
			if (mProgressDialog != null) {
				Toast.makeText(getContext(), R.string.login_timeout,
						Toast.LENGTH_SHORT).show();
				removeProgressDialog();
			}
		}
	};

	public LoginDialog(Context context) {
		super(context, R.style.ITODialogStyle);

		mLayout = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.login, null);
		setContentView(mLayout);

		ivClose = (ImageView) mLayout.findViewById(R.id.ivClose);
		ivClose.setOnClickListener(this);

		etQQ = (EditText) mLayout.findViewById(R.id.etQQ);
		etPSW = (EditText) mLayout.findViewById(R.id.etPSW);

		ivSavePSW = (ImageView) mLayout.findViewById(R.id.ivSavePSW);
		ivSavePSW.setOnClickListener(this);

		ivAutoLogin = (ImageView) mLayout.findViewById(R.id.ivAutoLogin);
		ivAutoLogin.setOnClickListener(this);

		btnLoginSubmit = (Button) mLayout.findViewById(R.id.btnLoginSubmit);
		btnLoginSubmit.setOnClickListener(this);

		AppEngine.getInstance().getLoginHelper().getAccountStore();
		AccountStore.AccountInfo currAi = AppEngine.getInstance().getLoginHelper()
				.getCurrentAccountInfo();

		// The two image views act as checkboxes: their selected state is the flag value read back
		// on submit.
		ivAutoLogin.setSelected(currAi.isAutoLogin());
		ivSavePSW.setSelected(currAi.isSavedPwd());
		etQQ.setText(currAi.getName());
		// Only the presence of a succeeded password is shown. For example, a stored non-empty hash
		// puts the placeholder in the field, while a null or zero-length one leaves the field
		// blank.
		byte[] pwd = currAi.getSucceedPwd();
		etPSW.setText((pwd != null && pwd.length > 0) ? FAKE_PWD : "");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// 293 by 289 dp is converted to pixels for the screen density and set each time the dialog
		// starts.
		int width = Tools.dip2px(getContext(), 293);
		int height = Tools.dip2px(getContext(), 289);
		getWindow().setLayout(width, height);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClose:
			dismiss();
			break;
		case R.id.ivSavePSW:
			// Each tap flips the selection, so two taps restore the original value.
			ivSavePSW.setSelected(!ivSavePSW.isSelected());
			break;
		case R.id.ivAutoLogin:
			ivAutoLogin.setSelected(!ivAutoLogin.isSelected());
			break;
		case R.id.btnLoginSubmit:
			AccountStore as = AppEngine.getInstance().getLoginHelper()
					.getAccountStore();
			AccountStore.AccountInfo currAi = AppEngine.getInstance().getLoginHelper()
					.getCurrentAccountInfo();
			String name = etQQ.getText().toString();
			String pwd = etPSW.getText().toString();
			

			// An unknown name starts with an empty succeeded password and no password length, so
			// the previous account's hash does not carry over and a kept placeholder fails the check.
			int idx = as.search(name);
			if (idx < 0) {
				currAi.setSucceedPwd(new byte[0]);
				currAi.setPwdLength((byte) 0);
			}

			// The name is written even when verification later fails, so the current record keeps
			// the typed name.
			currAi.setName(name);
			if (!FAKE_PWD.equals(pwd)) {
				// The cast keeps the low byte of the length, so lengths above 127 wrap to negative
				// values. The record keeps MD5 of the text as inputPwdOne and MD5 of that digest
				// as inputPwd.
				currAi.setPwdLength((byte) pwd.length());
				byte[] inputPwdOne = MD5.toMD5(pwd);
				currAi.setInputPwd(MD5.toMD5(inputPwdOne));
				currAi.setInputPwdOne(inputPwdOne);
			}

			currAi.setSavedPwd(ivSavePSW.isSelected());
			currAi.setAutoLogin(ivAutoLogin.isSelected());

			// Checks the stored length, so a kept placeholder passes using the saved length of a
			// known name.
			boolean pass = verify(currAi.getName(), currAi.getPwdLength(),
					false);

			// MSFLogin receives the raw field text, which is the placeholder itself when the
			// password was left unchanged. The timeout is posted only after the call returns.
			if (pass) {
			    Tools.hideSoftKeyBoard(etPSW);
			    
				showProgressDialog();
				AppEngine.getInstance().getMSFHelper()
						.MSFLogin(mHandler, name, pwd);
				mHandler.postDelayed(timeOutTask, 60000);
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 验证QQ号码及密码的合法性
	 */
	private boolean verify(String name, int pwdLen, boolean silence) {
		// Checks run in a fixed order: empty name, zero length, Util.checkQQNum returning -1, then
		// Util.isQQPsw rejecting the length. Only the first failure is reported, and only when
		// silence is false; later checks are skipped.
		boolean pass = true;

		if (name == null || name.length() == 0) {
			pass = false;

			if (!silence) {
				Animation shake = AnimationUtils.loadAnimation(getContext(),
						R.anim.shake);
				etQQ.startAnimation(shake);

				Tools.showToast(etQQ, Gravity.BOTTOM, R.string.invalided_qq, 0,
						173);
			}
		} else if (pwdLen == 0) {
			pass = false;
			if (!silence) {
				Tools.showToast(etQQ, Gravity.BOTTOM, R.string.login_no_pwd, 0,
						112);

				Animation shake = AnimationUtils.loadAnimation(getContext(),
						R.anim.shake);
				etPSW.startAnimation(shake);
			}

		} else if (Util.checkQQNum(name) == -1) {
			pass = false;
			if (!silence) {
				Tools.showToast(etQQ, Gravity.BOTTOM,
						R.string.login_unknow_invalid, 0,
						50);
			}
		} else if (!Util.isQQPsw(pwdLen)) {
			pass = false;
			if (!silence) {
				Tools.showToast(etQQ, Gravity.BOTTOM,
						R.string.login_unknow_invalid, 0,
						50);
			}
		}

		return pass;
	}

	private void showProgressDialog() {
		// A new dialog replaces the field on every call. Because it cannot be cancelled, the back
		// key cannot close it; only removeProgressDialog does.
		mProgressDialog = new ProgressDialog(getContext());
		mProgressDialog.setMessage(getContext().getString(R.string.login_ing));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	private void removeProgressDialog() {
		// Can be called more than once. Nulling the field is what makes a later timeout task do
		// nothing.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// For MSF_ALREADY_LOGINED and MSF_LOGIN_SUCC, obj holds the account name. For
		// MSF_NORMAL_TIP, MSF_LOGIN_TIMEOUT and MSF_LOGIN_UNKNOWN_ERROR, obj holds a text to show.
		switch (msg.what) {
		case MSFHelper.MSF_ALREADY_LOGINED: // fallthrough
		case MSFHelper.MSF_LOGIN_SUCC: {
			String name = (String) msg.obj;
			AccountStore as = AppEngine.getInstance().getLoginHelper()
					.getAccountStore();
			// If no stored account matches the reported name, an error toast appears and the login
			// dialog stays open.
			AccountStore.AccountInfo ai = as.searchV2(name);
			if (ai == null) {
				Toast.makeText(getContext(), R.string.login_unkown_succ_error,
						Toast.LENGTH_LONG).show();
				removeProgressDialog();
			} else {
				Toast.makeText(getContext(), R.string.login_succ,
						Toast.LENGTH_SHORT).show();
				// Promoting the input hashes means the next time this dialog opens for the
				// account, the password field shows the placeholder.
				ai.setSucceedPwd(ai.getInputPwd());
				ai.setSucceedPwdOne(ai.getInputPwdOne());
				
				removeProgressDialog();
				dismiss();
			}
		}
			mHandler.removeCallbacks(timeOutTask);
			break;
		case MSFHelper.MSF_NORMAL_TIP:
		case MSFHelper.MSF_LOGIN_TIMEOUT: // fallthrough
		case MSFHelper.MSF_LOGIN_UNKNOWN_ERROR: {
			// In these cases obj is cast straight to String, so a non-String obj would throw here.
			String desc = (String) msg.obj;
			Toast.makeText(getContext(), desc, Toast.LENGTH_LONG).show();
			removeProgressDialog();
		}
			mHandler.removeCallbacks(timeOutTask);
			break;
		case MSFHelper.MSG_NEED_VERIFY_CODE: { // need verify code
			Tools.debug("need verfiy code.");
			msg.getData().getString("DESC");
			byte[] pic = msg.getData().getByteArray("PIC");
			// Without a picture an error toast appears. In either branch the progress dialog
			// closes and the timeout is cancelled.
			if (pic != null) {
				BitmapFactory.decodeByteArray(pic, 0, pic.length);
			} else {
				Toast.makeText(getContext(), R.string.login_unkown_succ_error,
						Toast.LENGTH_LONG).show();
			}
			removeProgressDialog();
		}
			mHandler.removeCallbacks(timeOutTask);
			break;
		default:
			break;
		}

		// Returning false also lets Handler's own handleMessage run, and the plain Handler used
		// here does nothing in it.
		return false;
	}

}
