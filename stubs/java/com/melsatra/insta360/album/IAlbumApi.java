/*
 * Stand-in for the maker's album module: its API to the app, the album tab. The app keeps one
 * (ApiFactory) and shows the tab's fragment.
 */
package com.melsatra.insta360.album;

import android.support.v4.app.Fragment;

import com.melsatra.insta360.frameworks.IApi;

public interface IAlbumApi extends IApi {

    /**
     * A new album tab that opens on that place and kind of works (null: the phone's photos). It
     * lists the works the app's IAlbumDependency gives and opens the player on a tapped one.
     */
    Fragment createAlbumFragment(IAlbumDependency.AlbumLocation location, IAlbumDependency.AlbumType type);

    /** Turns an album tab made by createAlbumFragment to that place and kind (null keeps it). */
    void switchAlbum(Fragment albumFragment, IAlbumDependency.AlbumLocation location, IAlbumDependency.AlbumType type);
}
