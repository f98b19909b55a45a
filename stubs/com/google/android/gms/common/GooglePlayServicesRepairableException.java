// Stand-in for Google Play services' exception for services that need repair (not served here).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
