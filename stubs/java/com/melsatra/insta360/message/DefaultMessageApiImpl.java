/*
 * Stand-in for the maker's message module: the default message API. No message service is
 * reached; the module only keeps the app's side of it.
 */
package com.melsatra.insta360.message;

public class DefaultMessageApiImpl implements IMessageApi {

    private final IMessageDependency mMessageDependency;

    public DefaultMessageApiImpl(IMessageDependency messageDependency) {
        mMessageDependency = messageDependency;
    }
}
