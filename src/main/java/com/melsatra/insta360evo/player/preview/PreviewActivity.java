/*
 * The launcher packs the works as id arrays; onCreate resolves them back through WorkFactory into
 * mWorkList, which backs the pager's pages in order. The picks live in mSelectedIds as plain ids.
 * toggleSelected changes them for the current page, and updateUI refreshes the counter and the
 * pick box after each toggle or page change. Only the picks are saved across recreation; the list
 * itself is rebuilt from the intent each time. Every exit goes through finishWithResult, which
 * orders the picks by page.
 */
package com.melsatra.insta360evo.player.preview;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.model.work.WorkFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The album's full-screen preview while works are being picked: one work's picture at a time
 * (a video shows its cover), swiping to the others of the list, with a box to pick or unpick the
 * one shown. It always returns RESULT_OK with the picked works (KEY_SELECTED_WORK_IDS, in the
 * list's order), the work last shown (KEY_WORK_ID) and the caller's referer (KEY_REFERER),
 * whether it is left by the back arrow or the back key.
 */
public class PreviewActivity extends FrameworksActivity {

    private static final Logger sLogger = Logger.getLogger(PreviewActivity.class);

    public static final String KEY_WORK_ID = "key_work_id";
    public static final String KEY_SELECTED_WORK_IDS = "key_selected_work_ids";
    public static final String KEY_REFERER = "key_referer";
    /**
     * Kept private: only launchForResult writes it and onCreate reads it, as the ids of the pages
     * to swipe through.
     */
    private static final String KEY_WORK_IDS = "key_work_ids";

    /**
     * Page order comes from this list; when it stays empty, the activity finishes at once.
     */
    private final List<IWork> mWorkList = new ArrayList<>();
    /**
     * Can hold ids that are not among the pages, for example picks whose works could not be
     * resolved; these are kept and still returned.
     */
    private final List<Integer> mSelectedIds = new ArrayList<>();

    private ViewPager mViewPager;
    private TextView mIndexTextView;
    private TextView mSelectTextView;

    /**
     * workId: the work to show first; workList: the works to swipe through (the work alone when
     * null); selectedList: those picked so far; referer: the caller's own code, handed back.
     */
    public static void launchForResult(FrameworksActivity activity, int workId, List<IWork> workList,
                                       List<IWork> selectedList, int requestCode, int referer) {
        Intent intent = new Intent(activity, PreviewActivity.class);
        intent.putExtra(KEY_WORK_ID, workId);
        // Ids, not works, travel in the intent; a null list is sent as an empty array.
        intent.putExtra(KEY_WORK_IDS, toIds(workList));
        intent.putExtra(KEY_SELECTED_WORK_IDS, toIds(selectedList));
        intent.putExtra(KEY_REFERER, referer);
        activity.startActivityForResult(intent, requestCode);
    }

    private static int[] toIds(List<IWork> works) {
        if (works == null) {
            return new int[0];
        }
        int[] ids = new int[works.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = works.get(i).getId();
        }
        return ids;
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setFullScreen(true);
        setContentView(R.layout.activity_preview);

        int workId = getIntent().getIntExtra(KEY_WORK_ID, -1);
        int[] workIds = getIntent().getIntArrayExtra(KEY_WORK_IDS);
        if (workIds != null && workIds.length > 0) {
            // Works gone since the album listed them are left out.
            mWorkList.addAll(WorkFactory.get(workIds));
        }
        // Looked up on its own and used only when the list gave no works; it is added only when
        // found.
        IWork work = WorkFactory.get(workId);
        if (mWorkList.isEmpty() && work != null) {
            mWorkList.add(work);
        }
        // Saved state comes before the intent, so picks made before the activity was recreated are
        // not lost.
        int[] selectedIds = savedInstanceState != null ? savedInstanceState.getIntArray(KEY_SELECTED_WORK_IDS)
                : getIntent().getIntArrayExtra(KEY_SELECTED_WORK_IDS);
        if (selectedIds != null) {
            for (int id : selectedIds) {
                mSelectedIds.add(id);
            }
        }
        // With nothing to show, it returns at once with the picks; mViewPager is still null, so
        // finishWithResult falls back to the intent's work id.
        if (mWorkList.isEmpty()) {
            sLogger.e("preview: no work " + workId);
            finishWithResult();
            return;
        }

        mViewPager = findViewById(R.id.preview_activity_pager);
        mIndexTextView = findViewById(R.id.preview_activity_index);
        mSelectTextView = findViewById(R.id.preview_activity_select);
        findViewById(R.id.preview_activity_back).setOnClickListener(v -> finishWithResult());
        mSelectTextView.setOnClickListener(v -> toggleSelected());

        mViewPager.setAdapter(new PreviewPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateUI();
            }
        });
        // Falls back to the first page when workId is not among the works.
        int index = 0;
        for (int i = 0; i < mWorkList.size(); i++) {
            if (mWorkList.get(i).getId() == workId) {
                index = i;
                break;
            }
        }
        // Jumps without a scroll animation. updateUI is then called directly rather than waiting
        // for a page change to be reported.
        mViewPager.setCurrentItem(index, false);
        updateUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the picks are saved; the work list is rebuilt from the intent.
        outState.putIntArray(KEY_SELECTED_WORK_IDS, getSelectedIdsInListOrder());
    }

    private IWork getCurrentWork() {
        return mWorkList.get(mViewPager.getCurrentItem());
    }

    private void toggleSelected() {
        // Boxed on purpose, so remove(Object) removes this id rather than treating it as
        // remove(int index); a failed remove means it was not picked, so it is added.
        Integer id = getCurrentWork().getId();
        if (!mSelectedIds.remove(id)) {
            mSelectedIds.add(id);
        }
        updateUI();
    }

    private void updateUI() {
        FrameworksStringUtils strings = FrameworksStringUtils.getInstance();
        // The counter is 1-based; for example, the third of five works shows 3 and 5.
        mIndexTextView.setText(strings.getString(R.string.preview_activity_index, mViewPager.getCurrentItem() + 1, mWorkList.size()));
        boolean selected = mSelectedIds.contains(getCurrentWork().getId());
        mSelectTextView.setSelected(selected);
        mSelectTextView.setText(strings.getString(selected ? R.string.preview_activity_selected : R.string.preview_activity_select));
    }

    private int[] getSelectedIdsInListOrder() {
        // Picks among the pages come first, in page order; picks not on any page follow, in
        // picking order. Example: pages 5, 7, 9 and picks 9, 3, 5 give 5, 9, 3.
        List<Integer> ids = new ArrayList<>();
        for (IWork work : mWorkList) {
            if (mSelectedIds.contains(work.getId())) {
                ids.add(work.getId());
            }
        }
        for (Integer id : mSelectedIds) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra(KEY_SELECTED_WORK_IDS, getSelectedIdsInListOrder());
        // After the early finish in onCreate there is no pager, so the id given in the intent is
        // returned instead.
        data.putExtra(KEY_WORK_ID, mViewPager != null && !mWorkList.isEmpty() ? getCurrentWork().getId()
                : getIntent().getIntExtra(KEY_WORK_ID, -1));
        // 0 when the caller passed no referer.
        data.putExtra(KEY_REFERER, getIntent().getIntExtra(KEY_REFERER, 0));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Ends like the back arrow; super is not called, so the usual cancel result never replaces
        // RESULT_OK.
        finishWithResult();
    }

    @Override
    protected boolean launchMainActivityOnFinish() {
        // The album that opened it is still there under it.
        return false;
    }

    /** The picture of a work: a photo itself, a video's cover (its first frame without one). */
    private static String getPictureUrl(IWork work) {
        // A video with a cover shows the cover; otherwise the first url is used, and the thumbnail
        // url when there are no urls.
        if (work.isVideo() && work.isThumbnailExist() && !TextUtils.isEmpty(work.getThumbnailUrl())) {
            return work.getThumbnailUrl();
        }
        String[] urls = work.getUrls();
        return urls != null && urls.length > 0 ? urls[0] : work.getThumbnailUrl();
    }

    private class PreviewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mWorkList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is its ImageView.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = (ImageView) LayoutInflater.from(container.getContext())
                    .inflate(R.layout.item_preview_activity_page, container, false);
            String url = getPictureUrl(mWorkList.get(position));
            if (!TextUtils.isEmpty(url)) {
                // An empty url leaves the page blank.
                Glide.with(PreviewActivity.this).load(url).fitCenter().into(imageView);
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View view = (View) object;
            // Clears any Glide load still bound to the removed view.
            Glide.clear(view);
            container.removeView(view);
        }
    }
}
