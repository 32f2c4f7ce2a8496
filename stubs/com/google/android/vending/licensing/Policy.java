package com.google.android.vending.licensing;

/*
 * Stand-in for the License Verification Library's com.google.android.vending.licensing.Policy:
 * the reason codes a licence check answers with.
 */
public interface Policy {
	int LICENSED = 0x0100;
	int NOT_LICENSED = 0x0231;
	int RETRY = 0x0123;
}
