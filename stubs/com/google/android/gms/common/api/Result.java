// Stand-in for Google Play services, written for this project.
package com.google.android.gms.common.api;

/**
 * The outcome of a call; every result says whether it succeeded.
 */
public interface Result {
    Status getStatus();
}
