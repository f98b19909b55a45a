// Stand-in for Google Play services' exception for a device without them (not served here).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
