/*
 * Stand-in for the maker's frameworks library: the presenter side of a screen's view/presenter
 * pair, started when its view is ready and destroyed with it.
 */
package com.melsatra.insta360.frameworks;

public interface IBasePresenter {

    void start();

    void destroy();
}
