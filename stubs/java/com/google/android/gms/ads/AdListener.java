/* Stand-in for Google Mobile Ads' AdListener: only the event that the app listens for. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
