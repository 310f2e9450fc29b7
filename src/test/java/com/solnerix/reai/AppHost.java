package com.solnerix.reai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import backend.BackendStandIn;

import com.solnerix.reai.ui.MainActivity;
import com.tencent.qphone.base.BasicConst;
import com.tencent.qphone.base.remote.SignInServiceStandIn;
import com.tencent.qphone.base.util.PackageUtil;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The host's part of a run, as a device would give it: the backend stand-in on loopback with the
 * app's server setting pointed at it, the sign-in app installed with its service bound, and a
 * location fix. The app itself then starts from its manifest.
 */
public class AppHost {
	public static final double LON = 116.4074, LAT = 39.9042; // 北京市 东城区

	static BackendStandIn backend;
	static final SignInServiceStandIn signIn = new SignInServiceStandIn();

	public static BackendStandIn backend() throws Exception {
		if (backend == null) {
			backend = BackendStandIn.start(0);
			System.setProperty("reai.server", "http://127.0.0.1:" + backend.getPort());
		}
		return backend;
	}

	/** Installs the sign-in app and binds its service; signs in as account when a login asks. */
	public static void installSignIn(String account) {
		installSignIn(account, PackageUtil.CORE_SIGN);
	}

	/** The same, the app carrying the signature sign. */
	public static void installSignIn(String account, String sign) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo pi = new PackageInfo();
		pi.packageName = BasicConst.MAIN_SERVICE;
		pi.versionCode = PackageUtil.CORE_VERSION;
		pi.signatures = new Signature[] { new Signature(sign) };
		ShadowPackageManager spm = shadowOf(app.getPackageManager());
		spm.removePackage(BasicConst.MAIN_SERVICE);
		spm.installPackage(pi);
		ComponentName cn = new ComponentName(BasicConst.MAIN_SERVICE, SignInServiceStandIn.class.getName());
		spm.addServiceIfNotPresent(cn);
		spm.addIntentFilterForService(cn, new IntentFilter(BasicConst.MAIN_SERVICE));
		signIn.setAccount(account);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(BasicConst.MAIN_SERVICE).setPackage(BasicConst.MAIN_SERVICE), cn, signIn);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + BasicConst.MAIN_SERVICE)));
		idle();
	}

	/** Gives the device a GPS fix at (LON, LAT). */
	public static void giveLocation() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(LON);
		l.setLatitude(LAT);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	/** Starts the backend, installs the sign-in app, gives a location and launches MainActivity past the splash. */
	public static MainActivity launch() throws Exception {
		backend();
		installSignIn("10001");
		giveLocation();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		giveLocation();
		return c.get();
	}

	/** Lets the replies still on their way reach this test's screens, not the next test's. */
	public static void drain() throws Exception {
		for (int quiet = 0; quiet < 5;) {
			Thread.sleep(100);
			quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			idle();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper, its clock going on (animations such as the result list's flip run),
	 * until the condition holds (the backend answers on other threads).
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (Boolean.TRUE.equals(condition.call()))
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}
}
