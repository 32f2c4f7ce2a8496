package com.google.android.vending.licensing;

/*
 * Stand-in for the License Verification Library's com.google.android.vending.licensing.Policy:
 * the reason code a licence check answers with (NOT_LICENSED, the only answer here).
 */
public interface Policy {
	int NOT_LICENSED = 0x0231;
}
