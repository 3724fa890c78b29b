/*
 * Calls /getmyrider through ServerTask with a single argument, the job's OTP.
 */
package com.garnovo.getmeadriver;

/**
 * Asks for the rider report of the job with this OTP: the drivers who answered it, as JSON.
 */
public class GetMyRiderTask extends ServerTask {
	public GetMyRiderTask() {
		super("/getmyrider", "otp");
	}
}
