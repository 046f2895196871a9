/*
 * Stand-in for the maker's album module: what the album asks of the app that hosts it.
 * Called members only.
 */
package com.melsatra.insta360.album;

public interface IAlbumDependency {

    /** Where the works of an album live. */
    enum AlbumLocation {PHONE, CAMERA}

    /** Which kind of works an album list shows. */
    enum AlbumType {PHOTO, VIDEO, BULLET_TIME}
}
