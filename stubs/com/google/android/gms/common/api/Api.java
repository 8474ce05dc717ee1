// Stand-in for Google Play services, written for this project.
package com.google.android.gms.common.api;

/**
 * Names a service a client is built for (Drive.API, Wearable.API). It holds nothing: every stand-in
 * service works on any client.
 */
public final class Api {
}
