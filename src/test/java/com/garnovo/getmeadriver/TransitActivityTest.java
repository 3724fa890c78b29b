/*
 * Drives TransitActivity under Robolectric against a live AppServer on a free loopback port, which
 * ServerTask finds through the getmeadriver.server property. Each test seeds the rider's shared
 * preferences and opens the activity with an otp extra and a chosen set of granted permissions. It
 * then feeds simulated GPS fixes through fix() and checks the activity's text views, buttons, stub
 * map markers and toasts, along with the server's wallets and jobs. The expected figures, such as
 * rider 500, driver 40 and job 4711's answering driver, rest on the server's data file.
 */
package com.garnovo.getmeadriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import appserver.AppServer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransitActivityTest {
	/**
	 * Must match the data file: RIDER is job 4711's rider with a wallet of 500, and DRIVER is the
	 * driver who answered that job.
	 */
	private static final String RIDER = "9000000001", DRIVER = "9000000002";
	private AppServer server;
	private SharedPreferences prefs;
	private ActivityController<TransitActivity> controller;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system choose a free port, and the port actually bound is then read back
		// for the property.
		server = new AppServer(0);
		// ServerTask reads this property on every call, so it must be set before the activity
		// starts any task.
		System.setProperty("getmeadriver.server", "http://localhost:" + server.http.getAddress().getPort());
		// The file name and keys must be the ones the activity reads; tests later check that the
		// activity removes Savedotp when a job ends.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ZUXTRAGODRIVERS", Context.MODE_PRIVATE);
		prefs.edit().putString("Savedphone", RIDER).putString("Savedcurrency", "USD").putString("Savedotp", "4711").commit();
	}

	@After
	public void stopServer() {
		// Stops with no delay, so each test's server is shut down before the next one creates its
		// own.
		server.http.stop(0);
	}

	/**
	 * Permissions are granted before setup() runs the activity through onCreate to onResume, so
	 * its first check sees them; with none granted, it asks for location instead.
	 */
	private TransitActivity open(String otp, String... granted) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
		// The controller is kept so a test can drive the later lifecycle steps (pause, stop,
		// destroy) on the same activity.
		controller = Robolectric.buildActivity(TransitActivity.class, new Intent().putExtra("otp", otp)).setup();
		return controller.get();
	}

	/** Delivers a GPS fix, the 60 s that the activity asks for after the one before. */
	private void fix(TransitActivity activity, double lat, double lng) {
		// Idling first lets the activity's 60 s request interval pass before the fix arrives.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Stamped with the current wall clock and elapsed clock, so the fix reads as fresh by
		// either one.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
		// Idling again runs whatever the fix posted to the main looper, so results are on screen
		// before the test checks them.
		ShadowLooper.idleMainLooper();
	}

	private TransitActivity openAnsweredJob(String... granted) {
		// In the data file, job 4711 has an answering driver; the first fix is what makes the
		// activity show him.
		TransitActivity activity = open("4711", granted);
		fix(activity, 12.9, 77.5);
		return activity;
	}

	private static GoogleMap map(TransitActivity activity) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.map);
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) fragment).getMapAsync(googleMap -> map[0] = googleMap);
		return map[0];
	}

	@Test
	public void opensWaitingJobWithBalanceAndAsksForLocation() {
		// No permission is granted here, so the activity must ask for coarse location instead of
		// registering for updates.
		TransitActivity activity = open("4711");

		assertEquals("OTP 4711", activity.txtotp.getText().toString());
		assertEquals("Waiting For Driver Response .. ", activity.txt1.getText().toString());
		assertEquals("Waiting For Driver Details .. ", activity.txt2.getText().toString());
		// 500 is RIDER's wallet in the data file; the unit is shown as Zux even though the saved
		// currency is USD.
		assertEquals(" WALLET BALANCE 500 Zux ", activity.txt3.getText().toString());
		assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
				shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// Granting first and then replaying the result, as the system would, must make the
		// activity register itself for network updates.
		activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertTrue(shadowOf(activity.locationmanager).getLocationUpdateListeners("network").contains(activity));
		// A second open, with the permission already granted, must register straight away without
		// asking again.
		activity = open("4711");
		assertTrue(shadowOf(activity.locationmanager).getLocationUpdateListeners("network").contains(activity));
	}

	@Test
	public void mapShowsSydney() {
		GoogleMap map = map(open("4711"));

		assertEquals("Marker in Sydney", map.markers.get(0).title);
		assertEquals(-34, map.target.latitude, 0);
		assertEquals(151, map.target.longitude, 0);
		assertEquals(10, map.zoom, 0);
	}

	@Test
	public void followsDriverAndClosesAfterSixFixes() {
		TransitActivity activity = openAnsweredJob(Manifest.permission.ACCESS_FINE_LOCATION);

		assertEquals("Driver Ravi Interested.. Ph: " + DRIVER, activity.txt1.getText().toString());
		assertEquals("2 boxes of books to the station", activity.txt2.getText().toString());
		assertEquals(View.VISIBLE, activity.callButton.getVisibility());
		assertEquals(View.VISIBLE, activity.cancelButton.getVisibility());
		assertEquals(View.VISIBLE, activity.payDirectButton.getVisibility());
		GoogleMap map = map(activity);
		// Marker 0 is the Sydney marker, the driver's marker comes next, and the rider's own
		// marker is the last one added.
		MarkerOptions driver = map.markers.get(1), me = map.markers.get(map.markers.size() - 1);
		assertEquals("Driver Ravi", driver.title);
		assertEquals(12.9716, driver.position.latitude, 0);
		assertEquals(BitmapDescriptorFactory.HUE_RED, driver.icon.hue, 0);
		assertEquals(" ME  ", me.title);
		assertEquals(77.5, me.position.longitude, 0);
		assertEquals(BitmapDescriptorFactory.HUE_GREEN, me.icon.hue, 0);

		// Fixes two to six; together with the one from openAnsweredJob, six fixes so far must
		// leave the activity open.
		for (int i = 2; i <= 6; i++)
			fix(activity, 12.9, 77.5);
		assertFalse(activity.isFinishing());
		// The seventh fix makes the activity finish.
		fix(activity, 12.9, 77.5);
		assertTrue(activity.isFinishing());
		// Running the remaining lifecycle steps must unregister every location listener.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(activity.locationmanager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void unansweredJobKeepsWaiting() {
		// The server returns an empty riders list for 4712, so after the fix the screen must stay
		// in its waiting state.
		TransitActivity activity = open("4712", Manifest.permission.ACCESS_FINE_LOCATION);
		fix(activity, 12.9, 77.5);

		assertEquals("Waiting For Driver Response .. ", activity.txt1.getText().toString());
		assertEquals(View.GONE, activity.callButton.getVisibility());
		assertEquals(View.GONE, activity.payDirectButton.getVisibility());
	}

	@Test
	public void cancelsJobWithRating() {
		// No fix is delivered, so cancelling has to work before any driver has answered.
		TransitActivity activity = open("4711");
		activity.rating.setRating(3);
		// Rating 3 reaches the server as "3.0", the float's text form, as the assertion below
		// expects.
		activity.cancelButton.performClick();

		assertEquals("cancelled", server.jobs.get("4711").status);
		assertEquals("3.0", server.jobs.get("4711").rating);
		assertNull(prefs.getString("Savedotp", null));
		assertEquals("THIS JOB HAS BEEN CANCELLED. CREATE A NEW JOB", activity.txt3.getText().toString());
	}

	@Test
	public void cancelAndPayDirectRefuseWithoutRating() {
		// The rating is left at 0, so both buttons must only show a toast and send nothing.
		TransitActivity activity = openAnsweredJob(Manifest.permission.ACCESS_FINE_LOCATION);

		for (View button : new View[] {activity.cancelButton, activity.payDirectButton}) {
			// Reset so that each button's toast is checked on its own, not left over from the
			// previous click.
			ShadowToast.reset();
			button.performClick();
			assertEquals("Please Provide A Rating", ShadowToast.getTextOfLatestToast());
		}
		assertEquals("waiting", server.jobs.get("4711").status);
		assertEquals("4711", prefs.getString("Savedotp", null));
	}

	@Test
	public void callsDriverOnceCallPermissionIsGranted() {
		TransitActivity activity = openAnsweredJob(Manifest.permission.ACCESS_FINE_LOCATION);
		// With a rationale due, the first click must request CALL_PHONE rather than place the
		// call.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
		activity.callButton.performClick();

		// Robolectric records the permission request as a started activity; the null that follows
		// shows that no call was started as well.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		// Once the permission is granted, the same click must start ACTION_CALL to the driver's
		// number.
		activity.callButton.performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + DRIVER, call.getDataString());
	}

	@Test
	public void paysDriverFromWallet() {
		TransitActivity activity = openAnsweredJob(Manifest.permission.ACCESS_FINE_LOCATION);
		activity.firstInputField.setText("ACC-7");
		activity.secondInputField.setText("120");
		// Worked numbers: the rider goes from 500 to 500 − 120 = 380 and the driver from 40 + 120
		// = 160; the account is stored on job 4711.
		activity.payButton.performClick();

		assertEquals(" WALLET BALANCE 500 Zux ", activity.txt2.getText().toString());
		assertEquals(380, (int) server.wallets.get(RIDER));
		assertEquals(160, (int) server.wallets.get(DRIVER));
		assertEquals("ACC-7", server.jobs.get("4711").account);
		assertNull(prefs.getString("Savedotp", null));
		assertEquals("PAYMENT DONE !! WALLET BALANCE380", activity.txt3.getText().toString());
	}

	@Test
	public void walletRefusesAmountAboveBalanceOrEmpty() {
		TransitActivity activity = openAnsweredJob(Manifest.permission.ACCESS_FINE_LOCATION);
		activity.firstInputField.setText("ACC-7");

		// 501 is more than the 500 balance and "" does not parse, so the server refuses both; the
		// wallets and the balance text must stay the same and the OTP must be kept.
		for (String amount : new String[] {"501", ""}) {
			activity.secondInputField.setText(amount);
			activity.payButton.performClick();
			assertEquals(500, (int) server.wallets.get(RIDER));
			assertEquals(40, (int) server.wallets.get(DRIVER));
			assertEquals(" WALLET BALANCE 500 Zux ", activity.txt3.getText().toString());
			assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
		}
		assertEquals("4711", prefs.getString("Savedotp", null));
	}

	@Test
	public void paysDriverDirectlyInRidersCurrency() {
		TransitActivity activity = openAnsweredJob(Manifest.permission.ACCESS_FINE_LOCATION);
		activity.rating.setRating(4);
		// Rating 4 is sent as "4.0" with direct 1, which the server records as "paid directly".
		activity.payDirectButton.performClick();

		assertEquals("paid directly", server.jobs.get("4711").status);
		assertEquals("4.0", server.jobs.get("4711").rating);
		assertNull(prefs.getString("Savedotp", null));
		assertEquals("PAY US$150 DIRECTLY TO THE DRIVER", activity.txt3.getText().toString());

		// Only the prefix follows Savedcurrency (USD gives US$, INR gives RS); the server's
		// /cancel does not check the job's status, so the already paid job can be paid directly
		// again.
		prefs.edit().putString("Savedcurrency", "INR").commit();
		activity = openAnsweredJob();
		activity.rating.setRating(4);
		activity.payDirectButton.performClick();
		assertEquals("PAY RS150 DIRECTLY TO THE DRIVER", activity.txt3.getText().toString());
	}
}
