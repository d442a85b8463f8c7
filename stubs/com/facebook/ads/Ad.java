// Stand-in for Facebook Audience Network (com.facebook.ads): an ad unit. No ads are served here.
package com.facebook.ads;

public interface Ad {
}
