/*
 * Lists every Language as a SelectionSettingItem and switches the app to the one tapped.
 * buildItemList fills mItemList and mLanguages side by side, so a click position maps straight to
 * its Language. getAppLanguage decides which row is checked and whether a tap changes anything:
 * the stored choice if it is a valid Language name, else LanguageManager's current language. A new
 * choice is stored, applied to the Resources and the JVM default locale, and the task is restarted
 * at the main activity before this page finishes.
 */
package com.melsatra.insta360evo.setting.language;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.setting.SettingAdapter;
import com.melsatra.insta360evo.setting.item.SelectionSettingItem;
import com.melsatra.insta360evo.setting.item.SettingItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's language: one row per language the app is offered in, each named in its own language
 * and in the current one, with the language in use checked. Choosing another language keeps it
 * (under {@link #KEY_APP_LANGUAGE}), switches the app's resources to it and opens the main screen
 * again from scratch, so every screen shows in the new language.
 */
public class SettingSelectionActivity extends FrameworksActivity {

    /** The name of the Language the person chose; absent while the app follows the phone. */
    public static final String KEY_APP_LANGUAGE = "setting_app_language";

    private HeaderBar mHeaderBar;
    private TextView mTvDesc;
    private RecyclerView mRecyclerView;
    private SettingAdapter mAdapter;
    /**
     * mItemList and mLanguages are parallel: index i of each belongs to the same language, which
     * onLanguageClicked relies on.
     */
    private final List<SettingItem> mItemList = new ArrayList<>();
    private final List<Language> mLanguages = new ArrayList<>();

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingSelectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_setting_selection);
        mHeaderBar = findViewById(R.id.setting_selection_activity_headerBar);
        mTvDesc = findViewById(R.id.setting_selection_activity_desc_tv);
        mRecyclerView = findViewById(R.id.setting_selection_activity_recycler_view);

        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_language_switch));
        mTvDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_language_selection_desc));

        mAdapter = new SettingAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        buildItemList();
        mAdapter.setDataList(mItemList);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The language chosen in the app, or the one LanguageManager derives from the phone.
     */
    private static Language getAppLanguage() {
        // A null default marks a missing key, which sends the lookup to LanguageManager below.
        String stored = SharedPreferenceUtils.getString(KEY_APP_LANGUAGE, null);
        if (stored != null) {
            try {
                return Language.valueOf(stored);
            } catch (IllegalArgumentException ignored) {
                // A language no longer offered: follow the phone.
            }
        }
        return LanguageManager.getInstance().getCurrentLanguage();
    }

    private void buildItemList() {
        mItemList.clear();
        mLanguages.clear();
        Language current = getAppLanguage();
        // The locale the current resources use; the secondary text names each language in it.
        Locale displayLocale = getResources().getConfiguration().locale;
        Language[] languages = Language.values();
        for (int i = 0; i < languages.length; i++) {
            Language language = languages[i];
            Locale locale = language.getLocale();
            SelectionSettingItem item = new SelectionSettingItem();
            // Each language is named in its own locale; for example Locale.FRENCH gives
            // "français", capitalized to "Français", and under an English display locale the
            // secondary text reads "French".
            item.setPrimaryText(capitalize(locale.getDisplayName(locale), locale));
            item.setSecondaryText(capitalize(locale.getDisplayName(displayLocale), displayLocale));
            item.setChecked(language == current);
            // Every row but the last draws a separator line.
            item.setLineVisible(i < languages.length - 1);
            item.setOnItemClickListener(this::onLanguageClicked);
            mItemList.add(item);
            mLanguages.add(language);
        }
    }

    /**
     * Upper-cases only the first character, with the rules of the given locale; null and empty
     * strings come back unchanged.
     */
    private static String capitalize(String text, Locale locale) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(locale) + text.substring(1);
    }

    private void onLanguageClicked(int position) {
        // Positions outside the list are ignored.
        if (position < 0 || position >= mLanguages.size()) {
            return;
        }
        Language language = mLanguages.get(position);
        // Tapping the language already in use stores nothing and restarts nothing.
        if (language == getAppLanguage()) {
            return;
        }
        // Stored as the enum name, which getAppLanguage turns back with Language.valueOf.
        SharedPreferenceUtils.setString(KEY_APP_LANGUAGE, language.name());
        applyLocale(language.getLocale());

        // The cast holds because buildItemList adds only SelectionSettingItem rows.
        for (int i = 0; i < mItemList.size(); i++) {
            ((SelectionSettingItem) mItemList.get(i)).setChecked(i == position);
        }
        mAdapter.notifyDataSetChanged();

        // Every screen is built again, so all of them read the strings of the new language.
        Class<? extends Activity> mainActivity = FrameworksApplication.getInstance().getMainActivityClass();
        // Without a main activity class the page only finishes; the new locale is still applied
        // and stored.
        if (mainActivity != null) {
            Intent intent = new Intent(this, mainActivity);
            // CLEAR_TASK with NEW_TASK removes the task's existing activities, so none built with
            // the old strings stays on the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    @SuppressWarnings("deprecation")
    private void applyLocale(Locale locale) {
        Locale.setDefault(locale);
        for (Resources resources : new Resources[]{FrameworksApplication.getInstance().getResources(), getResources()}) {
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
