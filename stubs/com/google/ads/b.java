// Stand-in for the Google AdMob SDK's com.google.ads.b (Ad interface, obfuscated name).
package com.google.ads;

public interface b {
}
