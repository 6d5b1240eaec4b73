/*
 * Stand-in for the Casee ad SDK's ad view, an ad service that is not rebuilt here: it holds only
 * what MainActivity names, the class and its AdListener with the four callbacks, and shows no ads.
 */
package com.casee.adsdk;

public class CaseeAdView {

	public interface AdListener {
		void onReceiveAd(CaseeAdView adView);

		void onFailedToReceiveAd(CaseeAdView adView);

		void onReceiveRefreshAd(CaseeAdView adView);

		void onFailedToReceiveRefreshAd(CaseeAdView adView);
	}
}
