// Stand-in for the Google AdMob SDK's com.google.ads.e (AdListener interface, obfuscated names).
package com.google.ads;

public interface e {
	// onFailedToReceiveAd(Ad, ErrorCode)
	void a(b ad, c error);
}
