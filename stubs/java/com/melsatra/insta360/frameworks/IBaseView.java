/*
 * Stand-in for the maker's frameworks library: the view side of a screen's view/presenter pair.
 */
package com.melsatra.insta360.frameworks;

import android.content.Context;

public interface IBaseView<P> {

    void setPresenter(P presenter);

    Context getContext();
}
