// Stand-in for Google Play services (common): an OAuth scope that sign-in options ask for.
package com.google.android.gms.common.api;

public final class Scope {
}
