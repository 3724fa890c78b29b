/*
 * Runs ServerTask against /addtowallet, sending phone, otp, amount and email in that order.
 */
package com.garnovo.getmeadriver;

/**
 * Adds an amount to a phone's wallet; answers the balance.
 */
public class AddToWalletTask extends ServerTask {
	public AddToWalletTask() {
		super("/addtowallet", "phone", "otp", "amount", "email");
	}
}
