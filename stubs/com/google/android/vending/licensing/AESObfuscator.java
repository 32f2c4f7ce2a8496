package com.google.android.vending.licensing;

/*
 * Stand-in for the License Verification Library's
 * com.google.android.vending.licensing.AESObfuscator: a plain holder of what it was made with.
 * No key is made or used.
 */
public class AESObfuscator {
	private final byte[] salt;
	private final String applicationId;
	private final String deviceId;

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		this.salt = salt;
		this.applicationId = applicationId;
		this.deviceId = deviceId;
	}
}
