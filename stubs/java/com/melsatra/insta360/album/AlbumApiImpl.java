/*
 * Stand-in for the maker's album module: the album API, built on the app's IAlbumDependency. The
 * module holds the last dependency it was given; its album tabs (AlbumFragment) read works and
 * camera state from it.
 */
package com.melsatra.insta360.album;

import android.support.v4.app.Fragment;

public class AlbumApiImpl implements IAlbumApi {

    private static IAlbumDependency sAlbumDependency;

    public AlbumApiImpl(IAlbumDependency albumDependency) {
        sAlbumDependency = albumDependency;
    }

    /** The app's side of the album, or null before an AlbumApiImpl was made. */
    static IAlbumDependency getAlbumDependency() {
        return sAlbumDependency;
    }

    @Override
    public Fragment createAlbumFragment(IAlbumDependency.AlbumLocation location, IAlbumDependency.AlbumType type) {
        return AlbumFragment.newInstance(location, type);
    }

    @Override
    public void switchAlbum(Fragment albumFragment, IAlbumDependency.AlbumLocation location, IAlbumDependency.AlbumType type) {
        if (albumFragment instanceof AlbumFragment) {
            ((AlbumFragment) albumFragment).switchAlbum(location, type);
        }
    }
}
