// Stand-in for Google Play services' Feature (com.google.android.gms.common.Feature): a named,
// versioned API feature, as built by app.availability.FeatureCreator.
package com.google.android.gms.common;

public class Feature {
    private final String name;
    private final int oldVersion;
    private final long version;

    public Feature(String name, int oldVersion, long version) {
        this.name = name;
        this.oldVersion = oldVersion;
        this.version = version;
    }
}
