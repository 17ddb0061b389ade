package com.google.analytics.tracking.android;

/**
 * Stand-in for the Google Analytics v3 Tracker: the app only holds one, so it has no members.
 */
public class Tracker {
}
