package com.tencent.qphone.base.remote;

import android.os.RemoteException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the separate sign-in service app that the SDK binds for BasicConst.MAIN_SERVICE
 * (that app is not part of this project). It is the service's binder: a host (a test) registers
 * it for the service intent. It keeps the accounts it has logged in and answers:
 * - baseSdk.app.isStarted: 1000 (ready);
 * - login.auth.ui, login.auth: logs in the uin asked for, or for uin "0" or "" the account set
 *   with setAccount, and answers 1000 with that uin (no account set: RESULT_FAIL);
 * - login.getStatus (synchronous): 1000 only for a uin it has logged in;
 * - login.chgTok: for a logged-in uin, 1000 with attribute "login.chgTok" = [Long 0x80, ticket],
 *   the ticket being fresh random bytes made for that request;
 * - anything else: RESULT_FAIL.
 * Asynchronous replies go, before sendToServiceMsg returns, to the message's own actionListener.
 * A reply carries the request's appId, requestId, uin and command.
 */
public class SignInServiceStandIn extends IBaseService.Stub {
	public static final int RESULT_SUCC = 1000;
	public static final int RESULT_FAIL = 1001;
	public static final long SIG_TYPE_STwxWeb = 0x80;

	private final Set<String> logined = Collections.synchronizedSet(new HashSet<String>());
	private final SecureRandom random = new SecureRandom();
	private volatile String account;

	/**
	 * The account a login without a uin (uin "0") signs in, as a user would pick it.
	 */
	public void setAccount(String uin) {
		this.account = uin;
	}

	public void sendToServiceMsg(ToServiceMsg msg) throws RemoteException {
		String cmd = msg.getServiceCmd();
		FromServiceMsg reply = reply(msg, msg.getUin());
		if ("baseSdk.app.isStarted".equals(cmd)) {
			reply.setMsgResult(RESULT_SUCC);
		} else if ("login.auth.ui".equals(cmd) || "login.auth".equals(cmd)) {
			String uin = msg.getUin();
			if ("0".equals(uin) || "".equals(uin)) {
				uin = account;
			}
			if (uin != null) {
				logined.add(uin);
				reply = reply(msg, uin);
				reply.setMsgResult(RESULT_SUCC);
			}
		} else if ("login.chgTok".equals(cmd) && logined.contains(msg.getUin())) {
			byte[] ticket = new byte[16];
			random.nextBytes(ticket);
			ArrayList<Object> sig = new ArrayList<Object>();
			sig.add(Long.valueOf(SIG_TYPE_STwxWeb));
			sig.add(ticket);
			reply.addAttribute("login.chgTok", sig);
			reply.setMsgResult(RESULT_SUCC);
		}
		msg.actionListener.onActionResult(reply);
	}

	public FromServiceMsg sendSyncToServiceMsg(ToServiceMsg msg) throws RemoteException {
		FromServiceMsg reply = reply(msg, msg.getUin());
		if ("login.getStatus".equals(msg.getServiceCmd()) && logined.contains(msg.getUin())) {
			reply.setMsgResult(RESULT_SUCC);
		}
		return reply;
	}

	private static FromServiceMsg reply(ToServiceMsg msg, String uin) {
		FromServiceMsg reply = new FromServiceMsg(msg.getAppId(), msg.getRequestId(), uin, msg.getServiceCmd());
		reply.setMsgResult(RESULT_FAIL);
		return reply;
	}
}
