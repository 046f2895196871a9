package com.melsatra.insta360evo.app.dependency;

import com.melsatra.insta360.tutorial.ITutorialDependency;

/**
 * The app's side of the tutorial module, which asks nothing of the app.
 */
public class TutorialDependencyImpl implements ITutorialDependency {
}
