// Stand-in for Audience Network (audience-network-sdk), public API: an ad.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
