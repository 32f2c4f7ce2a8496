package com.google.android.vending.licensing;

/*
 * Stand-in for the License Verification Library's
 * com.google.android.vending.licensing.ServerManagedPolicy: a plain holder of its context and
 * obfuscator. It caches no licence response, so it never allows access on its own.
 */

import android.content.Context;

public class ServerManagedPolicy implements Policy {
	private final Context context;
	private final AESObfuscator obfuscator;

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
		this.context = context;
		this.obfuscator = obfuscator;
	}
}
