/*
 * Calls /payfromwallet through ServerTask; arguments go by position as payer, driver, otp,
 * account, amount.
 */
package com.garnovo.getmeadriver;

/**
 * Moves an amount from the payer's wallet to the driver's for a job; answers the payer's new
 * balance.
 */
public class PayFromWalletTask extends ServerTask {
	public PayFromWalletTask() {
		super("/payfromwallet", "payer", "driver", "otp", "account", "amount");
	}
}
