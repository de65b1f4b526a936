// Stand-in for Google Cloud Messaging, which no registry serves: only the type that MainActivity
// declares. Pushes come through Firebase (NrtMessagingService).
package com.google.android.gms.gcm;

/**
 * Unlike the public class, it has no getInstance or register methods.
 */
public class GoogleCloudMessaging {
}
