package com.melsatra.insta360evo.view.popupwindow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360evo.R;

/**
 * A popup strip holding one horizontal row of options, of which one is marked as selected.
 */
public abstract class OptionListPopupWindow<T> extends BasePopupWindow {

    protected final RecyclerView mRecyclerView;
    private final OptionRecyclerAdapter<T> mAdapter;

    protected OptionListPopupWindow(OptionRecyclerAdapter<T> adapter) {
        super(R.layout.popup_option_list);
        mAdapter = adapter;
        mRecyclerView = (RecyclerView) findViewById(R.id.popup_option_list_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Marks value as the selected option and scrolls it into view. A value the list does not hold
     * leaves no option marked.
     */
    public void setValue(T value) {
        mAdapter.setSelectedValue(value);
        int position = mAdapter.indexOf(value);
        if (position >= 0) {
            mRecyclerView.scrollToPosition(position);
        }
    }
}
