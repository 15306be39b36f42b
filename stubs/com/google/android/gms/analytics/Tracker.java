/*
 * Stand-in for Google Analytics' Tracker: SlowRenju only keeps it, so it has no members.
 */
package com.google.android.gms.analytics;

/**
 * Empty, unlike the real Tracker.
 */
public class Tracker {
}
