/*
 * Stand-in for the maker's message module: what the message module asks of the app. With no
 * message service, it asks nothing.
 */
package com.melsatra.insta360.message;

public interface IMessageDependency {
}
