// Stand-in for Google Play services, written for this project.
package com.google.android.gms.common.api;

/**
 * An access scope a client asks for (Drive.SCOPE_FILE). There is no account here, so it grants
 * nothing and holds nothing.
 */
public final class Scope {
}
