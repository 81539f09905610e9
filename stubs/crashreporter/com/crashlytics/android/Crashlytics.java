// Stand-in for the crash reporter's Crashlytics kit, which no registry here serves. It reports
// nothing; it only lets BaseContext hand a kit to Fabric.with.
package com.crashlytics.android;

/**
 * Declares no members here, unlike the real class, which has static log methods.
 */
public class Crashlytics {
}
