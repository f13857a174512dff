// Stand-in for Google Play services (com.google.android.gms.common.api), which no registry serves: only the members Caldavan calls.
package com.google.android.gms.common.api;

public final class Status implements Result {
	public static final int SUCCESS = 0;
	public static final int INTERNAL_ERROR = 8;

	private final int statusCode;
	private final String statusMessage;

	public Status(int statusCode) {
		this(statusCode, null);
	}

	public Status(int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public boolean isSuccess() {
		return statusCode <= 0;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + statusCode + ", message=" + statusMessage + "}";
	}
}
