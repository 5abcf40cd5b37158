// Stand-in for Google's App Indexing API (a Play services service, not served by Maven Central): names the API only.
package com.google.android.gms.appindexing;

public final class AppIndex {
    public static final Object API = "AppIndex.API";
}
