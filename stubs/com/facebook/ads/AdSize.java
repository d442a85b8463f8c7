// Stand-in for Facebook Audience Network (com.facebook.ads): banner sizes.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
