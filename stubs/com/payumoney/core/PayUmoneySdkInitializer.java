// Stand-in for the PayUmoney billing SDK, which no registry serves: the screen only declares a field
// of PaymentParam's type.
package com.payumoney.core;

public class PayUmoneySdkInitializer {
	public static class PaymentParam {
	}
}
