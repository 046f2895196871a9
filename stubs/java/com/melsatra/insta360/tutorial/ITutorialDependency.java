/*
 * Stand-in for the maker's tutorial module: what the tutorial module asks of the app. With no
 * tutorial service, it asks nothing.
 */
package com.melsatra.insta360.tutorial;

public interface ITutorialDependency {
}
