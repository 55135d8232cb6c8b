/*
 * Stand-in for the Crashlytics kit that Fabric is started with; it holds nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
