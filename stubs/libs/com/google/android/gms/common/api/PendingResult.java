// Stand-in for Google Play services (com.google.android.gms.common.api), which no registry serves: only the members Caldavan calls.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/** A result already settled when the call returns: await gives it at once. */
public class PendingResult<R extends Result> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public R await(long time, TimeUnit unit) {
		return result;
	}
}
