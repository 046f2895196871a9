package com.melsatra.insta360evo.app.dependency;

import com.melsatra.insta360.message.IMessageDependency;

/**
 * The app's side of the message module, which asks nothing of the app.
 */
public class MessageDependencyImpl implements IMessageDependency {
}
