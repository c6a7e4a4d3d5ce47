package com.google.ads;

/**
 * Stand-in for the legacy AdMob SDK's AdRequest (an ad service, not served by Maven Central):
 * an empty request that AdView.loadAd accepts.
 */
public class AdRequest {
}
