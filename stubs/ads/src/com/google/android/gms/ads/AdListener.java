// Stand-in for Google Mobile Ads' listener (no ad service here).
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}
