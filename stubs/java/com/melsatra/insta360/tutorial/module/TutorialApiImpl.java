/*
 * Stand-in for the maker's tutorial module: the tutorial API. No tutorial service is reached; the
 * module only keeps the app's side of it.
 */
package com.melsatra.insta360.tutorial.module;

import com.melsatra.insta360.tutorial.ITutorialApi;
import com.melsatra.insta360.tutorial.ITutorialDependency;

public class TutorialApiImpl implements ITutorialApi {

    private final ITutorialDependency mTutorialDependency;

    public TutorialApiImpl(ITutorialDependency tutorialDependency) {
        mTutorialDependency = tutorialDependency;
    }
}
