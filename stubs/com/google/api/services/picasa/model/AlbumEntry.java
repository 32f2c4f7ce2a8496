package com.google.api.services.picasa.model;

/*
 * Stand-in for the Picasa Web Albums client's model AlbumEntry: an album of the user feed; its first
 * link is the album's feed.
 */
public class AlbumEntry extends Entry {
}
