package com.google.android.gms.cast;

/*
 * Stand-in for Google Play services' com.google.android.gms.cast.ApplicationMetadata: the type of
 * the receiver application's description that the cast callbacks take; nothing makes or reads one,
 * so it holds nothing.
 */
public final class ApplicationMetadata {
}
