// Stand-in for Fabric (io.fabric.sdk.android), which no registry serves: only the members Caldavan calls.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Records the kits it was started with; as the real one, later calls to with() keep the first set. */
public final class Fabric {
	private static Fabric singleton;

	private final List<Kit> kits;

	private Fabric(List<Kit> kits) {
		this.kits = Collections.unmodifiableList(new ArrayList<>(kits));
	}

	public static synchronized Fabric with(Context context, Kit... kits) {
		if (context == null) {
			throw new IllegalArgumentException("Context must not be null.");
		}
		if (singleton == null) {
			singleton = new Fabric(Arrays.asList(kits));
		}
		return singleton;
	}
}
