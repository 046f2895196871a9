package com.melsatra.insta360evo.app.dependency;

import com.melsatra.insta360.account.IAccountDependency;

/**
 * The app's side of the account module. Sign-in is not part of this app, so the module asks
 * nothing of it.
 */
public class AccountDependencyImpl implements IAccountDependency {
}
