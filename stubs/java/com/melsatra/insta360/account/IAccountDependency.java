/*
 * Stand-in for the maker's account module: what the account module asks of the app. Since
 * sign-in is not rebuilt, it asks nothing.
 */
package com.melsatra.insta360.account;

public interface IAccountDependency {
}
