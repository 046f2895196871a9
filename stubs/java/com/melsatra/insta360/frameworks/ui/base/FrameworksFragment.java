/*
 * Stand-in for the maker's frameworks library: the base of the app's fragments, with the same
 * creation and destruction hooks and EventBus subscription as FrameworksActivity.
 */
package com.melsatra.insta360.frameworks.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class FrameworksFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateByFragment(savedInstanceState);
        EventSubscription.register(this);
    }

    protected void onCreateByFragment(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
        EventSubscription.unregister(this);
        onDestroyByFrameworks();
        super.onDestroy();
    }

    protected void onDestroyByFrameworks() {
    }
}
