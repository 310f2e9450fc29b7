/*
 * Keeps the push registrations an app has made so they can be sent again to the BaseServiceHelper
 * later. A registration is made either by numeric pushId with a status or by command string, and
 * is stored in a concurrent map under a composite key. autoRegisterPush walks that map and
 * forwards each entry to the matching registerPush overload on the helper. Register and unregister
 * here only update the map and do not call the helper.
 */
package com.tencent.qphone.base.util;

import android.os.RemoteException;
import android.util.Log;

import com.tencent.qphone.base.remote.IBaseActionListener;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppPushInfo {
	private static final String tag = "AppPushInfo";
	/**
	 * Keyed by getPushInfoKey, which omits the listener. Removal instead matches on equals,
	 * which uses uin, pushId and pushCmd.
	 */
	ConcurrentHashMap<String, PushInfo> pushInfos = new ConcurrentHashMap<String, PushInfo>();
	BaseServiceHelper helper;
	boolean popVerify=false;
	public AppPushInfo(BaseServiceHelper helper) {
		this.helper=helper;
	}

	public void registerPush(String uin, long pushId,int iStatus,
			IBaseActionListener pushCallbacker) throws RemoteException {
		PushInfo info = new PushInfo(uin, pushId, pushCallbacker);
		info.iStatus = iStatus;
		// The first registration for a key wins. For example uin 10001, pushId 5, status 0 and an
		// empty command give "10001_5_0_", so a later registration with the same values is dropped.
		if (pushInfos.containsKey(info.getPushInfoKey()) == false) {
			pushInfos.putIfAbsent(info.getPushInfoKey(), info);
		}

	}


	public void unRegisterPush(String uin, long pushId,
			IBaseActionListener pushCallbacker) throws RemoteException {
		// equals ignores both the listener and iStatus. This removes one stored entry with the
		// same uin and pushId and an empty command, whatever its status or callback, and does
		// nothing if none matches.
		PushInfo info = new PushInfo(uin, pushId, pushCallbacker);
		// entries are keyed by string, so match the stored value instead
		pushInfos.values().remove(info);

	}
	
	/**
	 * Command-based entries keep pushId 0 and iStatus 0, so the key becomes the uin, "_0_0_" and
	 * the command.
	 */
	public void registerPush(String uin, String pushCmd,
			IBaseActionListener pushCallbacker) {
		PushInfo info = new PushInfo(uin, pushCmd, pushCallbacker);
		if (pushInfos.containsKey(info.getPushInfoKey()) == false) {
			pushInfos.putIfAbsent(info.getPushInfoKey(), info);
		}


	}

	public void unRegisterPush(String uin, String pushCmd,
			IBaseActionListener pushCallbacker) {
		PushInfo info = new PushInfo(uin, pushCmd, pushCallbacker);
		pushInfos.values().remove(info);

	}
	protected void autoRegisterPush(){
		// ConcurrentHashMap iterators are weakly consistent, so registrations changed during the
		// walk do not throw but may or may not be seen.
		Iterator<Map.Entry<String, PushInfo>> it=pushInfos.entrySet().iterator();
		while (it.hasNext()) {
			PushInfo info=it.next().getValue();
			try {
				if(info!=null){
					// Entries with an empty or null command are replayed through the pushId
					// overload; all others go through the command overload.
					if (info.pushCmd==null|| info.pushCmd.length()==0) {
						helper.registerPush(info.uin, info.pushId,info.iStatus,
								info.pushCallbacker);
					}else{
						helper.registerPush(info.uin, info.pushCmd,
								info.pushCallbacker);
					}
				}
			} catch (RemoteException e) {
				Log.e(tag, "msfSdk autoRegisterPush error", e);
			}

		}

	}
	class PushInfo {
		String uin;
		long pushId;
		/**
		 * Defaults to empty, so pushId registrations end their key with "_" and compare equal to
		 * other pushId entries on this field.
		 */
		String pushCmd="";
		int iStatus;
		IBaseActionListener pushCallbacker;

		public PushInfo(String uin, long pushId,
				IBaseActionListener pushCallbacker) {
			this.uin = uin;
			this.pushCallbacker = pushCallbacker;
			this.pushId = pushId;
		}

		public PushInfo(String uin, String pushCmd,
				IBaseActionListener pushCallbacker) {
			this.uin = uin;
			this.pushCallbacker = pushCallbacker;
			this.pushCmd = pushCmd;
		}

		
		public String getPushInfoKey(){
			// A null pushCmd is concatenated as the text "null".
			return uin+"_"+pushId+"_"+iStatus+"_"+pushCmd;
		}

		@Override
		public String toString() {
			return "uin:" + uin + " pushId:" + pushId + " pushCmd:" + pushCmd
					+ " pushCallbacker:" + pushCallbacker;
		}

		@Override
		public int hashCode() {
			// Hashes the same three fields that equals compares, leaving out iStatus and the
			// callback, so the two stay consistent.
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((pushCmd == null) ? 0 : pushCmd.hashCode());
			result = prime * result + (int) (pushId ^ (pushId >>> 32));
			result = prime * result + ((uin == null) ? 0 : uin.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			PushInfo other = (PushInfo) obj;
			if (pushCmd == null) {
				if (other.pushCmd != null)
					return false;
			} else if (!pushCmd.equals(other.pushCmd))
				return false;
			if (pushId != other.pushId)
				return false;
			if (uin == null) {
				if (other.uin != null)
					return false;
			} else if (!uin.equals(other.uin))
				return false;
			return true;
		}

	}
}
