// Stand-in for the Google AdMob SDK's com.google.ads.c (AdRequest.ErrorCode, obfuscated name).
package com.google.ads;

public enum c {
}
