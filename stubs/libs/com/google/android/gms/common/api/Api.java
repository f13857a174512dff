// Stand-in for Google Play services (com.google.android.gms.common.api), which no registry serves: only the members Caldavan calls.
package com.google.android.gms.common.api;

/** An API a GoogleApiClient can be built with, known by its name. */
public final class Api {
	private final String name;

	public Api(String name) {
		this.name = name;
	}
}
