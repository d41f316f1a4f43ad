// Stand-in for the Google AdMob SDK's com.google.ads.d (AdRequest, obfuscated name).
package com.google.ads;

public class d {
}
