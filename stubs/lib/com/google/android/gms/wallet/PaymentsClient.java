// Stand-in for com.google.android.gms.wallet.PaymentsClient (play-services-wallet is not served):
// the app only declares a field of this type.
package com.google.android.gms.wallet;

public class PaymentsClient {
}
