/*
 * Stand-in for the maker's frameworks library: marks an activity whose screen orientation the
 * framework leaves alone (others are kept in portrait by FrameworksActivity).
 */
package com.melsatra.insta360.frameworks.ui.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NoOrientationControl {
}
