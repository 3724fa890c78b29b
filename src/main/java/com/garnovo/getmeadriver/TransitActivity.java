/*
 * Shows a booked trip to the rider and follows it until the driver's details arrive. The activity
 * reads the wallet balance and starts location updates. Each fix then asks GetMyRiderTask for the
 * report on this job's OTP and draws the driver on the map. The report sets the driver's phone and
 * fee, which the call, pay and direct-pay buttons later read. Each button handler runs a task and
 * waits for its result before updating the text views. Once six fixes have been handled, the next
 * fix closes the activity.
 */
package com.garnovo.getmeadriver;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.payumoney.core.PayUmoneySdkInitializer;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransitActivity extends FragmentActivity implements LocationListener, OnMapReadyCallback {  
	
	public static final String Savedotp = "null";	
	/**
	 * The "ZUXTRAGODRIVERS" preference store supplies the rider's phone and currency and holds the
	 * "Savedotp" entry that cancelling or paying clears.
	 */
	SharedPreferences sharedpreferences;
	String fromplace=null;
	String toplace=null;
	String fromlat=null;
	String fromlng=null;
	String tolat=null;
	String tolng=null;
	String distance=null;
	/**
	 * Stays "0" until a rider report sets it from "deliveryfees", and is the amount named in the
	 * direct-pay message.
	 */
	String payment="0";
	String vtype=null;
	String orderdesc=null;
	/**
	 * Job OTP taken from the launching intent; every server task in this activity receives it.
	 */
	String otp=null;
	String currency=null;
	String riderreportstring=null;
	String mymobile=null;
	/**
	 * Counts the fixes handled by onLocationChanged, which is incremented after the work for that
	 * fix is done.
	 */
	int fixcount=0;
	/**
	 * The call-permission request below also uses code 0.
	 */
	private static final int MY_PERMISSIONS_ACCESS_COARSE_LOCATION = 0; 
	private static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 1; 

	private GoogleMap mMap;
	private PayUmoneySdkInitializer.PaymentParam mPaymentParams;
	private static LatLng currentLatLng;
	private static LatLng destinationLatLng;

	TextView txt1;
	TextView txt2;
	TextView txt3;
	TextView txt4;
	TextView txt5;
	TextView txtotp;
  

	RatingBar rating;
	EditText firstInputField;
	EditText secondInputField;
	EditText thirdInputField;
	EditText fourthInputField;
	EditText fifthInputField;

	String address;
	Button cancelButton;
	Button callButton;
	Button payButton;
	Button payDirectButton;

	String fnm;
	String lnm;
	/**
	 * The driver's phone, null until a rider report with at least one entry is parsed, so the call
	 * button does nothing and the pay button skips its transfer before then.
	 */
	String mobile; 
	String email1;
	LinearLayout paywindow;   
	AppPreference mAppPreference;      
	LocationManager locationmanager;
	Location location;
	/**
	 * Builds the screen, shows the current wallet balance, wires the four buttons, starts loading
	 * the map and starts location updates if a location permission is already held.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transit);
		sharedpreferences = getSharedPreferences("ZUXTRAGODRIVERS", Context.MODE_PRIVATE);
		otp = getIntent().getStringExtra("otp");
		System.out.println("OTP FROM INTENT " + otp); 

        txt1=findViewById(R.id.txt1);
        txt2=findViewById(R.id.txt2);
		txt3=findViewById(R.id.txt3);
		txtotp=findViewById(R.id.txtotp);
		txt1.setText("Waiting For Driver Response .. ");
		txt2.setText("Waiting For Driver Details .. ");
		txtotp.setText("OTP "+otp);
 		rating = findViewById(R.id.ratingBar);
		rating.setNumStars(5);
		firstInputField = findViewById(R.id.txt4);
		secondInputField = findViewById(R.id.txt5);
		mymobile=sharedpreferences.getString("Savedphone", null);
		currency=sharedpreferences.getString("Savedcurrency", null);

		try {
            // The wallet task is called with 0 as its third argument, and its string result is
            // parsed as the balance; a non-numeric result throws NumberFormatException, which
            // neither catch handles.
            int riderbalance = Integer.parseInt(  new AddToWalletTask().execute(mymobile,otp,0,email1).get());

            System.out.println("GOT WALLET BALANCE "+riderbalance +" ZUX ");
            txt3.setText(" WALLET BALANCE "+riderbalance +" Zux ");
        } catch (ExecutionException e) {
             System.out.println("GOT WALLET ERROR "+e  );
            e.printStackTrace();
        } catch (InterruptedException e) {
             System.out.println("GOT WALLET ERROR "+e  );
            e.printStackTrace();
        }
		paywindow = findViewById(R.id.paywindow);

		cancelButton = findViewById(R.id.button);
		callButton=findViewById(R.id.button2);
		payButton = findViewById(R.id.button3);
       payDirectButton=findViewById(R.id.buttonp);
		// Kept hidden until getRiderReport makes it visible on receiving a driver.
		payDirectButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				SharedPreferences.Editor editor = sharedpreferences.edit();
				float ratingc = rating.getRating();
				// A rating of 0 means no star was chosen, so the job is not cancelled until the
				// rider rates.
				if (ratingc==0.0){
					Toast.makeText(TransitActivity.this, "Please Provide A Rating", Toast.LENGTH_LONG).show();
           		}
				else{

					try {
						// The final argument is 0 here and 1 in the direct-pay handler; otherwise
						// the two calls are the same.
						int cancelmetask = Integer.parseInt( new CancelTask().execute(mymobile,otp,ratingc, 0).get());
						System.out.println("GOT cancel job "+cancelmetask  );
					    // Runs only after the task returned a numeric result; a failure skips
					    // clearing the stored OTP.
					    editor.putString("Savedotp", null );
					    editor.commit();
						txt3.setText("THIS JOB HAS BEEN CANCELLED. CREATE A NEW JOB");
					} catch (ExecutionException e) {
						System.out.println("cancel job ERROR "+e  );
						e.printStackTrace();
					} catch (InterruptedException e) {
						System.out.println("cancel job ERROR "+e  );
						e.printStackTrace();
					}
				}
            }});
		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("CALLING FROM TRANSIT "+mobile);
				if(mobile!=null)
				{
					// The intent is built before the check but only started when CALL_PHONE is
					// already granted.
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mobile));
					if (ActivityCompat.checkSelfPermission(TransitActivity.this,
							android.Manifest.permission.CALL_PHONE)
							!= PackageManager.PERMISSION_GRANTED) {
						System.out.println("CALL PERMISSION NOT THERE");
						// When a rationale is due, a toast tells why before the request. The handler returns
						// either way, so the user must tap again once the permission is granted.
						// It shares request code 0 with the coarse-location request.
						if (ActivityCompat.shouldShowRequestPermissionRationale(TransitActivity.this, Manifest.permission.CALL_PHONE))
							Toast.makeText(TransitActivity.this, "Please Allow Calls To The Driver", Toast.LENGTH_LONG).show();
						ActivityCompat.requestPermissions(TransitActivity.this,
								new String[]{Manifest.permission.CALL_PHONE},
								MY_PERMISSIONS_ACCESS_COARSE_LOCATION);
						System.out.println("PERMISSION GRANTED"+MY_PERMISSIONS_ACCESS_COARSE_LOCATION);
						return;
					}
					startActivity(callIntent);
				}

			}});
		payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Re-reads the store so the payer phone is current when the tap happens.
				sharedpreferences = getSharedPreferences("ZUXTRAGODRIVERS", Context.MODE_PRIVATE);

				String payerphone=sharedpreferences.getString("Savedphone", null);
				try {
					int riderbalance = Integer.parseInt(  new AddToWalletTask().execute(mymobile,otp,0,email1).get());

					System.out.println("GOT WALLET BALANCE "+riderbalance +" ZUX ");
					// The refreshed balance goes to txt2 here, while onCreate writes it to txt3.
					txt2.setText(" WALLET BALANCE "+riderbalance +" Zux ");
				} catch (ExecutionException e) {
					System.out.println("GOT WALLET ERROR "+e  );
					e.printStackTrace();
				} catch (InterruptedException e) {
					System.out.println("GOT WALLET ERROR "+e  );
					e.printStackTrace();
				}
			   String toaccno = firstInputField.getText().toString();
				String topayment = secondInputField.getText().toString();
				System.out.println("PAYING FROM WALLET "+payerphone+" to "+mobile+" otp= "+otp +" "+toaccno+" "+topayment);
				// EditText text converted with toString is never null, so empty account or amount
				// fields still reach the transfer task.
				if(payerphone!=null && mobile!=null&&otp!=null&&toaccno!=null&&topayment!=null) {
					try {
				        // The task gets payer, driver phone, OTP, account and amount, in that
				        // order, and its result is parsed as the balance shown afterwards. Any
				        // failure, including a bad number, only shows a toast and leaves the
				        // stored OTP in place.
				        int transferred = Integer.parseInt(  new PayFromWalletTask().execute(payerphone,mobile,otp,toaccno,topayment).get());

						 SharedPreferences.Editor editor = sharedpreferences.edit();
						editor.putString("Savedotp", null );
						editor.commit();
						txt3.setText("PAYMENT DONE !! WALLET BALANCE"+transferred);
					}
					catch (Exception e){
						Toast.makeText(TransitActivity.this, "Payment Failed", Toast.LENGTH_LONG).show();
 					}
				}
            }});
		payDirectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = sharedpreferences.edit();
				float ratingc = rating.getRating();
				if (ratingc==0.0){
					Toast.makeText(TransitActivity.this, "Please Provide A Rating", Toast.LENGTH_LONG).show();
           		}
				else{

					try {
						int cancelmetask = Integer.parseInt( new CancelTask().execute(mymobile,otp,ratingc,1).get());
						System.out.println("GOT cancel job "+cancelmetask  );
						editor.putString("Savedotp", null );
						editor.commit();
					    // Only "USD" and "INR" produce a message; with any other currency code,
					    // txt3 keeps its previous text.
					    if(currency.equals("USD"))
							txt3.setText("PAY US$"+payment+" DIRECTLY TO THE DRIVER");
						if(currency.equals("INR"))
							txt3.setText("PAY RS"+payment+" DIRECTLY TO THE DRIVER");
					} catch (ExecutionException e) {
						System.out.println("cancel job ERROR "+e  );
						e.printStackTrace();
					} catch (InterruptedException e) {
						System.out.println("cancel job ERROR "+e  );
						e.printStackTrace();
					}
				}
			}});

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// onMapReady fills mMap later, so code that draws must handle the time before the map is
		// ready.
		mapFragment.getMapAsync(this);
		// Get LocationManager object from System Service LOCATION_SERVICE
		locationmanager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The updates start only if at least one of the two location permissions is held;
		// otherwise both are requested, and onRequestPermissionsResult starts the updates after a
		// grant.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)


				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					MY_PERMISSIONS_ACCESS_FINE_LOCATION);
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
					MY_PERMISSIONS_ACCESS_COARSE_LOCATION);
		} else {
			startLocationUpdates();
			// A network fix saved earlier, kept in the field; it may be null if the provider has
			// none.
			location = locationmanager.getLastKnownLocation("network");

		}
   }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A location permission granted in the dialog starts the updates that onCreate could not.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && permissions[0].contains("LOCATION"))
			startLocationUpdates();
	}

	/** GPS needs the fine permission; coarse alone uses the network provider. */
	private void startLocationUpdates() {
		// Asks for fixes at most once every 60000 ms, with a minimum distance of 0 so the time
		// limit alone sets the pace.
		locationmanager.requestLocationUpdates(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ? "gps" : "network", 60000, 0, this);
	}

	@Override
	protected void onDestroy() {
		// Stops the location callbacks so no fix arrives for a destroyed activity.
		locationmanager.removeUpdates(this);
		super.onDestroy();
	}

	/**
	 * Each fix is also the polling step: it fetches the rider report for the OTP, applies it and
	 * then centres the map on the rider's own position.
	 */
	@Override
	public void onLocationChanged(Location location) {
		currentLatLng =new LatLng(location.getLatitude(), location.getLongitude());

		Location locationA = new Location("locationA");
		locationA.setLatitude(currentLatLng.latitude);
		locationA.setLongitude(currentLatLng.longitude);


		System.out.println("GET RIDER  CALLED");
		// With one fix every 60 s, this is true from the seventh fix (counter at 6).
		if(fixcount>5) {
			finish();
			return;
		}
		try {
			 // Kept in a field so that if the task fails, the report from the previous fix is
			 // parsed again below.
			 riderreportstring = new GetMyRiderTask().execute(otp).get();
			txt1.setText("Waiting For Driver Response .. ");
			getRiderReport(riderreportstring);
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
            System.out.println("Get Rider Error"+e);

		}

		// Runs even after a failed fetch; on the first fix that leaves the string null, so the
		// JSONObject constructor fails and getRiderReport's catch absorbs it.
		getRiderReport(riderreportstring);

		// mMap stays null until onMapReady has run, so early fixes skip drawing.
		if (mMap != null) {
			mMap.addMarker(new MarkerOptions().position(currentLatLng).title(" ME  ").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
			mMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
			// This runs after getRiderReport's zoom 5 on the driver, so the camera ends on the
			// rider's own marker at zoom 10.
			mMap.animateCamera(CameraUpdateFactory.zoomTo(10));
		}
		fixcount++;
	}



	@Override
	public void onProviderDisabled(String provider) { }

	@Override
	public void onProviderEnabled(String provider) { }

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) { }
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;

		// Add a marker in Sydney and move the camera
		LatLng sydney = new LatLng(-34, 151);
		mMap.addMarker(new MarkerOptions().position(sydney).title("Marker in Sydney"));
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sydney, 10.0f));

	}

	/**
	 * Expects an object whose "riders" array holds driver entries. For each entry it updates the
	 * texts, shows the action buttons and adds a red marker. getJSONArray throws JSONException
	 * when the key is missing or not an array, and that exception, like any other here, is only
	 * logged.
	 */
	private void getRiderReport(String riderreportString) {
		try {

			System.out.println("SEARCHING RIDERS..");
            JSONObject objectr = new JSONObject(riderreportString);
            JSONArray riders = objectr.getJSONArray( "riders");
	        System.out.println("jsonObject array 2");
			if (riders == null) {
				System.out.println("jsonObject array 2 null");
				System.out.println("Waiting For Rider Confirmation .. ");
			}
			else {
				// Each entry overwrites mobile and payment, so with two drivers the second one's
				// phone and fee are what the buttons use.
				for (int i = 0; i < riders.length(); i++) {
					JSONObject object = riders.getJSONObject(i);

					String orderlist = object.getString("orderlist");
					String driveruid = object.getString("uid");
					String driverstatus= object.getString("status");
					String drivername = object.getString("fnm");
					 mobile = object.getString("mobile");

					// These locals shadow the fields of the same names, so the fields keep their
					// null values.
					String fromlat = object.getString("lat");
					String fromlng = object.getString("lng");
					payment = object.getString("deliveryfees");
					String vtype = object.getString("vtype");

					txt1.setText("Processing ..");
					callButton.setVisibility(View.VISIBLE);
					cancelButton.setVisibility(View.VISIBLE);
					System.out.println("Rider "+drivername+" on your way.. Ph: "+mobile);
					txt1.setText("Driver "+drivername+" Interested.. Ph: "+mobile);
					txt2.setText(orderlist);
					payDirectButton.setVisibility(View.VISIBLE);


					// A coordinate that is not a number throws here and the outer catch ends the
					// loop, leaving earlier entries applied.
					LatLng riderLatLng = new LatLng( Double.parseDouble(fromlat),  Double.parseDouble(fromlng));
					Location locationA = new Location("Rider "+drivername);
					MarkerOptions riderOptions = new MarkerOptions().position(riderLatLng).title("Driver "+drivername).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
					// Throws while mMap is still null; the outer catch stops the loop after the
					// text and button updates for that entry.
					mMap.addMarker(riderOptions);

					mMap.moveCamera(CameraUpdateFactory.newLatLng(riderLatLng));
					mMap.animateCamera(CameraUpdateFactory.zoomTo(5));
					System.out.println("Rider "+fnm+" on your maP");
				}
			}



		} catch (Exception e) {
			System.out.println("GET RIDER Report Error"+e.getMessage());

		}

	}

}
