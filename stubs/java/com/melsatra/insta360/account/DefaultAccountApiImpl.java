/*
 * Stand-in for the maker's account module: the default account API. Sign-in to the vendor's
 * service is not rebuilt, so nobody is signed in and linking an account tells that it is not
 * available.
 */
package com.melsatra.insta360.account;

import android.content.Context;
import android.widget.Toast;

import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.frameworks.log.Logger;

public class DefaultAccountApiImpl implements IAccountApi {

    private static final Logger sLogger = Logger.getLogger(DefaultAccountApiImpl.class);

    private final IAccountDependency mAccountDependency;

    public DefaultAccountApiImpl(IAccountDependency accountDependency) {
        mAccountDependency = accountDependency;
    }

    @Override
    public boolean isLogined() {
        return LoginUser.getInstance() != null;
    }

    @Override
    public String getAccount() {
        return null;
    }

    @Override
    public void launchBindActivity(Context context) {
        sLogger.d("account linking asked; sign-in is not available");
        if (context != null) {
            Toast.makeText(context, "Signing in to an account is not available in this app", Toast.LENGTH_SHORT).show();
        }
    }
}
