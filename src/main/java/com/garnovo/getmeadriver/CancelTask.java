/*
 * Calls /cancel through ServerTask; callers must pass phone, otp, rating and direct in exactly
 * this order.
 */
package com.garnovo.getmeadriver;

/**
 * Cancels the rider's job (direct 0), or marks it paid directly to the driver (direct 1), with a
 * rating; answers 1, or 0 when there is no such job.
 */
public class CancelTask extends ServerTask {
	public CancelTask() {
		super("/cancel", "phone", "otp", "rating", "direct");
	}
}
