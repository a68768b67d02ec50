/*
 * Runs a settings screen: SettingView inflates a list, fills it with one of three entry sets
 * chosen by switchPage, and SettingAdapter draws each entry as either an in-row switch or a row
 * that opens a dialog. Setting values are read and written through settingModel, a presenter that
 * initPresenter wires to a shared-preferences store, while clearing actions call
 * BrowserDataManager and PlayHistoryManager directly. Clicks are routed by each row's pref key to
 * a toggle, an option dialog, a confirmation dialog or a return to SettingActivity. The shared
 * items list and the adapter's selectedPosition decide what every row shows, so each change to
 * either is followed by notifyDataSetChanged. switchPage or reloadItems must be called before the
 * list shows anything, because items stays null until then.
 */
package com.android.letv.browser.setting.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.browser.BrowserDataManager;
import com.android.letv.browser.common.app.BaseApplication;
import com.android.letv.browser.common.modules.property.SharePreferenceProperties;
import com.android.letv.browser.common.modules.umenglog.UmengLogEventAnalysisManager;
import com.android.letv.browser.common.utils.DevicesInfo;
import com.android.letv.browser.useragent.UserAgentSettings;
import com.android.letv.browser.dialog.ButtonDialog;
import com.android.letv.browser.playhistory.PlayHistoryManager;
import com.android.letv.browser.setting.SettingActivity;
import com.android.letv.browser.setting.SettingContract;
import com.android.letv.browser.setting.presenter.SettingPresenterImpl;
import com.android.letv.browser.setting.store.SharedPrefsSettingStore;
import com.android.letv.browser.controller.BrowserController;
import com.android.letv.browser.upgrade.UpgradeAbility;
import com.android.letv.browser.view.CommonToast;
import com.android.letv.browser.view.LetvFullscreenDialog;
import com.android.letv.browser.view.SelectView;
import com.android.letv.browser.view.TwoPartSelectView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the SelectView callbacks so every switch row the adapter builds can report a change
 * straight back here; the upgrade callback has an empty body.
 */
public class SettingView extends RelativeLayout implements SettingContract.ContextHolder,
        UpgradeAbility.UpgradeListener, SelectView.AWSWListener, SelectView.IMouseSpeedListener,
        SelectView.TextSizeListener, SelectView.OnSelectListener {
    private ListView settingList;
    private RelativeLayout listContainer;
    /**
     * Single list shared by all three loaders: each clears and refills it, and SettingAdapter
     * reads it by position, so it holds only the current page's entries.
     */
    private List<SettingEntry> items;
    /**
     * Presenter that holds the persisted setting values; it stays null until initPresenter runs.
     */
    private SettingContract.View2 settingModel;
    private SettingAdapter adapter;

    public ListView getSettingList() {
        return settingList;
    }

    /**
     * initList runs before initPresenter, which works because items is still null, so the adapter
     * reports zero rows and getView never reaches the null settingModel.
     */
    public SettingView(SettingActivity activity) {
        super(activity);

        this.activity = activity;
        this.context = activity;

        initList();
        initPresenter();
    }

    private SettingActivity activity;
    private Context context;
    /**
     * Positions of the on and off choices inside a two-state SelectView; setupSelectView, onSelect
     * and the video full-screen click handler all map booleans to and from these.
     */
    private static int onIndex = 0;
    private static int offIndex = 1;

    /**
     * Links presenter and store in both directions before publishing the presenter as
     * settingModel, so the store can call back into the presenter from its first use.
     */
    private void initPresenter() {
        SettingPresenterImpl settingPresenter = new SettingPresenterImpl();
        SharedPrefsSettingStore storeImpl = new SharedPrefsSettingStore();
        settingPresenter.setHost(this);
        settingPresenter.setStore(storeImpl);
        storeImpl.setPresenter(settingPresenter);
        this.settingModel = settingPresenter;
    }

    /**
     * 初始化ListView
     */
    private void initList() {
        // Passing this as the root attaches the layout to this view and returns this view, so the
        // lookups below search its new children.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_preference, this);
        listContainer = (RelativeLayout) view.findViewById(R.id.list_view);
        settingList = (ListView) view.findViewById(R.id.settingList);
        // Mirrors the list's selection into the adapter highlight only while the list holds focus,
        // so selection changes made while focus is elsewhere light up no row.
        settingList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (settingList.hasFocus()) {
                    adapter.setSelectedPosition(position);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Gaining focus highlights the first row, matching focusFirstItem's setSelection(0);
        // losing it sets -1, a position no row has, which clears the highlight.
        settingList.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    adapter.setSelectedPosition(0);
                } else {
                    adapter.setSelectedPosition(-1);
                }
            }
        });
        // Rows are routed by pref key: non-switch rows refresh, open an option dialog, return to
        // the activity or ask for confirmation; switch rows advance their SelectView one step and
        // log an event.
        settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view instanceof TwoPartSelectView) {
                    final TwoPartSelectView item_selectView = (TwoPartSelectView) view;
                    if (!item_selectView.getIsSwitcher()) {
                        if ("download".equals(item_selectView.getPrefKey())) {
                            settingModel.refresh();
                        } else if ("mouse_sensitivity".equals(item_selectView.getPrefKey())
                                || "text_size".equals(item_selectView.getPrefKey())) {
                            showOptionDialog(item_selectView.getTitle(), item_selectView.getContetnID(),
                                    item_selectView.getPrefKey());
                        } else if ("change_ua".equals(item_selectView.getPrefKey())) {
                            showOptionDialog(item_selectView.getTitle(), item_selectView.getContetnID(),
                                    item_selectView.getPrefKey());
                        } else if ("page_size".equals(item_selectView.getPrefKey())) {
                            // returnResult is called before finish, so it runs while the activity
                            // is still alive.
                            activity.returnResult();
                            activity.finish();
                        } else {
                            // Every other non-switch key, such as the clear-data entries, goes
                            // through a confirmation dialog that ends in performClear.
                            showConfirmDialog(item_selectView.getTitle(), item_selectView.getPrefKey());
                        }
                    } else {
                        final SelectView selectView = (SelectView) item_selectView
                                .findViewById(R.id.selectView);
                        if ("videofullscreen".equals(selectView.getKey())) {
                            // The position is read before selectNext moves it: 0 stores false and
                            // 1 stores true, the reverse of the mapping onSelect uses, and any
                            // other position stores false.
                            int index = selectView.getSelectPosition();
                            //保存切换后的状态
                            boolean isVideoFullScreen = false;
                            if (index == onIndex) {
                                isVideoFullScreen = false;
                            } else if (index == offIndex) {
                                isVideoFullScreen = true;
                            }
                            SharePreferenceProperties.set("setvideofullscreen", isVideoFullScreen);
                        }
                        selectView.selectNext();
                        logEventForKey(item_selectView.getPrefKey());
                    }
                }
            }
        });
        adapter = new SettingAdapter();
        settingList.setAdapter(adapter);
    }

    /**
     * Maps a switch row's pref key to an analytics event name; both ad-block keys log the same
     * event and a key with no match logs nothing.
     */
    private void logEventForKey(String prefkey) {
        if ("all_nevershow".equals(prefkey)) {
            UmengLogEventAnalysisManager.logEvent(getContext(), "setting_full_screen", null, null);
        } else if ("incognito_mode".equals(prefkey)) {
            UmengLogEventAnalysisManager.logEvent(getContext(), "setting_incognito", null, null);
        } else if (prefkey.equals("videofullscreen")) {
            UmengLogEventAnalysisManager.logEvent(getContext(), "setting_video_fullscreen", null,
                    null);
        } else if (prefkey.equals("adblock")) {
            UmengLogEventAnalysisManager.logEvent(getContext(), "setting_adblock_mode", null, null);
        } else if (prefkey.equals("adblock_open_source")) {
            UmengLogEventAnalysisManager.logEvent(getContext(), "setting_adblock_mode", null, null);
        } else if (prefkey.equals("start_livetv")) {
            UmengLogEventAnalysisManager.logEvent(getContext(), "setting_start_livetv", null, null);
        } else if (prefkey.equals("baidu_default_setting")) {
            UmengLogEventAnalysisManager.logEvent(getContext(), "setting_use_baidu_player", null, null);
        } else if (prefkey.equals("virtual_mouse")) {
            UmengLogEventAnalysisManager.logEvent(getContext(), "setting_virtual_mouse", null, null);
        }
    }

    /**
     * The stored user-agent index is used directly as an array index, so it must be smaller than
     * the length of the contetnID array; -1 is the custom user agent.
     */
    private void setUaText(TextView sentiveText, int contetnID) {
        int index = UserAgentSettings.getInstance().getUserAgentIndex();
        if (index == -1) {
            sentiveText.setText(R.string.user_defined);
            return;
        }
        String[] optionList = context.getResources().getStringArray(contetnID);
        sentiveText.setText(optionList[index]);
    }

    /**
     * Stores the level through the presenter and, only when asked, posts the toast to the current
     * thread's looper so it shows after the current message, such as the dialog click, has
     * finished.
     */
    private void setSensitivity(int arg1, boolean isNeedTips) {
        settingModel.setMode(arg1);
        if (isNeedTips) {
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    CommonToast.makeText(context, R.string.sensitivity_setting_succeed,
                            0).show();
                }
            });
        }
    }

    /**
     * Same pattern as setSensitivity but stores a text-size name; both callers follow it with
     * applyTextSize so the stored value takes effect.
     */
    private void setTextSizeOption(String value, boolean isNeedTips) {
        settingModel.setTitle(value);
        if (isNeedTips) {
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    CommonToast.makeText(context, R.string.sensitivity_setting_succeed,
                            0).show();
                }
            });
        }
    }

    private void clearPlayHistory() {
        PlayHistoryManager manager = new PlayHistoryManager(getContext());
        manager.clearAll();
    }

    /**
     * 清除数据
     */
    private void showConfirmDialog(String title, final String prefKey) {
        // Builds a two-button dialog whose first button runs performClear for the row's key and
        // then closes, and whose second button only closes; the row title is used as the message.
        final ButtonDialog dialog = new ButtonDialog(getContext());
        dialog.setContentView(R.layout.letv_dialog);
        dialog.setButtonType(3);
        dialog.setFocusButton(1);
        dialog.setFirstButtonText(getContext().getResources().getString(R.string.ok));
        dialog.setSecondButtonText(getContext().getResources().getString(R.string.cancel));
        dialog.setFirstClickListener(new ButtonDialog.FirstClickListener() {
            @Override
            public void onClick(View v) {
                performClear(prefKey);
                dialog.dismiss();
            }
        });
        dialog.setSecondClickListener(new ButtonDialog.SecondClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setDialogMessage(title);
        dialog.show();
    }

    /**
     * 根据Key入口清除数据
     */
    private void performClear(String key) {
        // Dispatches on the pref key; clear-all covers cache, cookies, history and live TV data
        // but not form data, passwords, play history or geolocation grants, and the form data,
        // play history and geolocation branches show no toast.
        BrowserDataManager dataManager = BrowserDataManager.getInstance();
        if ("privacy_clear_cache".equals(key)) {
            dataManager.clearCache();
            CommonToast.makeText(context,
                    context.getResources().getString(R.string.setting_finish_clear),
                    1).show();
            UmengLogEventAnalysisManager.logEvent(getContext(), "setting_clear_cache", null, null);
        } else if ("privacy_clear_cookies".equals(key)) {
            dataManager.clearCookies();
            CommonToast.makeText(context,
                    context.getResources().getString(R.string.setting_finish_clear),
                    1).show();
            UmengLogEventAnalysisManager.logEvent(getContext(), "setting_clear_cookies", null, null);
        } else if ("privacy_clear_history".equals(key)) {
            dataManager.clearHistory();
            CommonToast.makeText(context,
                    context.getResources().getString(R.string.setting_finish_clear),
                    1).show();
            UmengLogEventAnalysisManager.logEvent(getContext(), "setting_clear_history", null, null);
        } else if ("privacy_clear_form_data".equals(key)) {
            dataManager.clearFormData();
        } else if ("privacy_clear_passwords".equals(key)) {
            dataManager.clearPasswords();
            CommonToast.makeText(context,
                    context.getResources().getString(R.string.setting_finish_clear),
                    1).show();
        } else if ("reset_default_preferences".equals(key)) {
            // After the reset, the presenter's values are cleared and switchPage(12) rebuilds the
            // advanced page, which loads it without the two optional rows that reloadItems adds.
            dataManager.resetPreferences();
            settingModel.clear();
            switchPage(12);
            UmengLogEventAnalysisManager.logEvent(getContext(), "setting_reset_default_preferences",
                    null, null);
        } else if ("clear_play_recording_history".equals(key)) {
            clearPlayHistory();
        } else if ("privacy_clear_geolocation_access".equals(key)) {
            dataManager.clearGeolocationAccess();
        } else if ("reset_livetv_data".equals(key)) {
            resetLiveTv();
            CommonToast.makeText(context,
                    context.getResources().getString(R.string.setting_finish_clear),
                    1).show();
            UmengLogEventAnalysisManager.logEvent(getContext(), "setting_reset_live_data", null,
                    null);
        } else if ("privacy_clear_all".equals(key)) {
            // Same steps as the separate cache, cookies, history and live TV branches, but with a
            // single toast and its own event.
            dataManager.clearCache();
            dataManager.clearCookies();
            dataManager.clearHistory();
            resetLiveTv();
            CommonToast.makeText(context,
                    context.getResources().getString(R.string.setting_finish_clear),
                    1).show();
            UmengLogEventAnalysisManager.logEvent(getContext(), "setting_clear_all_cache", null, null);
        }
    }

    /**
     * 展示Dialog
     */
    private void showOptionDialog(String titile, int contentID, final String prefKey) {
        // checkedItem starts at 0 and is replaced by the stored value for the three dialog keys;
        // for change_ua it can be -1, the custom user agent.
        int checkedItem = 0;
        if ("mouse_sensitivity".equals(prefKey)) {
            checkedItem = settingModel.getMode();
        } else if ("text_size".equals(prefKey)) {
            checkedItem = settingModel.getCount();
        } else if ("change_ua".equals(prefKey)) {
            checkedItem = UserAgentSettings.getInstance().getUserAgentIndex();
        }

        LetvFullscreenDialog dialog = new LetvFullscreenDialog(context,
                LetvFullscreenDialog.ButtonStyle.NO_BUTTON, false, "change_ua".equals(prefKey));
        dialog.setSettingsListener(adapter);
        dialog.setTitle(titile);
        // Choices come from the row's string array; the listener maps the chosen index per key and
        // then refreshes the list so the row's summary text shows the new value.
        dialog.setChoices(context.getResources().getStringArray(contentID), checkedItem,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        if ("mouse_sensitivity".equals(prefKey)) {
                            // The index is stored one lower than chosen: picking choice 2 stores
                            // level 1 through setMode.
                            setSensitivity(arg1 - 1, true);
                            UmengLogEventAnalysisManager.logEvent(getContext(),
                                    "setting_mouse_sensitivity", null, null);
                        } else if ("text_size".equals(prefKey)) {
                            // Index 0 maps to SMALLER, 1 to NORMAL and 2 to LARGER; any other
                            // index falls back to NORMAL, so index 5 stores NORMAL.
                            String option = "NORMAL";
                            if (arg1 == 0) {
                                option = "SMALLER";
                            } else if (arg1 == 1) {
                                option = "NORMAL";
                            } else if (arg1 == 2) {
                                option = "LARGER";
                            }
                            setTextSizeOption(option, true);
                            BrowserDataManager.getInstance().applyTextSize();
                            UmengLogEventAnalysisManager.logEvent(getContext(),
                                    "setting_text_size", null, null);
                        } else if ("change_ua".equals(prefKey)) {
                            Log.i("TEST", "设置ＵＡ index == arg1 值== " + arg1);
                            // The chosen index is stored as-is, which is why setUaText can use it
                            // directly as an array index.
                            UserAgentSettings.getInstance().setUserAgentIndex(arg1);
                            UmengLogEventAnalysisManager.logEvent(getContext(), "setting_change_ua",
                                    null, null);
                        }
                        Log.i("TEST", "刷新列表");
                        // Rebuilds every row, and getView reads the values fresh, so the summary
                        // text picks up the new choice.
                        adapter.notifyDataSetChanged();
                    }
                });
        dialog.show();
    }

    private void resetLiveTv() {
        // isVisible is sampled before show() is called; only when it was already true does the
        // method look for the start_livetv row on screen, step its switch once and stop at that
        // first match.
        boolean isFirstShow = settingModel.isVisible();

        settingModel.show();


        if (!isFirstShow || settingList == null) {
            return;
        }
        // Walks the list's child views by index up to getCount and returns at the first row keyed
        // start_livetv.
        for (int i = 0; i < settingList.getCount(); i++) {
            TwoPartSelectView selectView = (TwoPartSelectView) settingList.getChildAt(i);
            if ("start_livetv".equals(selectView.getPrefKey())) {
                if (settingList.getChildAt(i) instanceof TwoPartSelectView) {
                    ((SelectView) settingList.getChildAt(i).findViewById(R.id.selectView))
                            .selectNext();
                }
                return;
            }
        }
    }

    private void setupSelectView(SelectView selectView) {
        String key = selectView.getKey();

        // An empty key leaves the view's position untouched. Four keys default to off when nothing
        // is stored and every other key defaults to on.
        if (!TextUtils.isEmpty(key)) {
            boolean isChecked = false;
            if (key.equals("all_nevershow") || key.equals("start_livetv")
                    || key.equals("incognito_mode")
                    || key.equals("baidu_default_setting"))
                isChecked = (Boolean) settingModel.getValue(key, false);
            else
                isChecked = (Boolean) settingModel.getValue(key, true);

            // A true value selects onIndex (0) and false selects offIndex (1), the same mapping
            // onSelect writes back.
            if (isChecked) {
                selectView.setSelectPosition(onIndex);
            } else {
                selectView.setSelectPosition(offIndex);
            }
        }
    }

    /**
     * The stored mode is used directly as an index into the row's string array, so it must lie
     * between 0 and the array length minus one.
     */
    private void setSensitivityText(TextView sentiveText, int contetnID) {
        int index = settingModel.getMode();
        String[] optionList = context.getResources().getStringArray(contetnID);
        sentiveText.setText(optionList[index]);
    }

    /**
     * As with the sensitivity text, the stored count is a direct array index and must be below the
     * array length.
     */
    private void setTextSizeText(TextView textSize, int contetnID) {
        int index = settingModel.getCount();
        String[] optionList = context.getResources().getStringArray(contetnID);
        textSize.setText(optionList[index]);
    }

    /**
     * Unlike the boolean switches, the decoder row's position comes straight from getPage, the
     * value onSelectedPosition writes.
     */
    public void setHW_SW(SelectView selectView) {
        selectView.setSelectPosition(settingModel.getPage());
    }

    public void focusFirstItem() {
        // Posted so the selection and focus request run after the current message rather than in
        // the middle of it.
        settingList.post(new Runnable() {
            @Override
            public void run() {
                settingList.setSelection(0);
                settingList.requestFocus();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Delete returns false without passing the event down, so no child ever receives it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            return false;
        }

        // Up on the first row and every Right press are consumed so focus stays in the list; Left
        // on key-down clears the highlight and hands focus back through activity.restoreFocus, and
        // its key-up is consumed too. All other keys get the default dispatch.
        if (settingList.getSelectedItemPosition() == 0
                && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            if(event.getAction()==KeyEvent.ACTION_DOWN){
                adapter.setSelectedPosition(-1);
                activity.restoreFocus();
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {

        } else {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    @Override
    public void onUpgradeStatusChanged(boolean isNewVersion) {

    }

    @Override
    public void onSelect(SelectView view, int index) {
        // Maps the switch position to a boolean: onIndex 0 stores true, offIndex 1 stores false,
        // and any other index stores false, all under the SelectView's key.
        boolean isFullScreen = false;

        if (index == onIndex) {
            isFullScreen = true;
        } else if (index == offIndex) {
            isFullScreen = false;
        }
        settingModel.putValue(view.getKey(), isFullScreen);
    }

    @Override
    public void onMouseSpeedChanged(SelectView view, int arg1) {
        // Same one-lower mapping as the dialog but without a toast, so arg1 3 stores 2.
        setSensitivity(arg1 - 1, false);
    }

    /**
     * Same index-to-name mapping as the text-size dialog, stored without a toast and then applied.
     */
    @Override
    public void onTextSizeChanged(SelectView view, int arg1) {
        String option = "NORMAL";
        if (arg1 == 0) {
            option = "SMALLER";
        } else if (arg1 == 1) {
            option = "NORMAL";
        } else if (arg1 == 2) {
            option = "LARGER";
        }
        setTextSizeOption(option, false);
        BrowserDataManager.getInstance().applyTextSize();

    }

    @Override
    public void onSelectedPosition(int position) {
        // Writes the decoder position that setHW_SW reads back each time the row is rebuilt.
        settingModel.setPage(position);
    }

    @Override
    public Context getAppContext() {
        // Returns the application context, while getActivityContext returns the hosting activity.
        return BaseApplication.getApplication();
    }

    @Override
    public Context getActivityContext() {
        return context;

    }

    // 10：常规，11：清除数据，12：高级，13：关于
    public void switchPage(int currentPage) {
        // Codes other than 10 to 13 change nothing but still refresh the list; page 13 hides the
        // list and leaves the previous items in place.
        switch (currentPage) {
            case 10:
                listContainer.setVisibility(View.VISIBLE);
                loadGeneralItems();
                break;
            case 11:
                listContainer.setVisibility(View.VISIBLE);
                loadClearItems();
                break;
            case 12:
                listContainer.setVisibility(View.VISIBLE);
                loadAdvancedItems(false);
                break;
            case 13:
                listContainer.setVisibility(View.GONE);
                break;
        }
        // Guard needed because a first call with 13 never creates items.
        if (adapter != null && items != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the advanced page with the ad-block and player-type rows appended, giving six entries
     * instead of four.
     */
    public void reloadItems() {
        loadAdvancedItems(true);
        if (adapter != null && items != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadClearItems() {
        // Each loader reuses the shared list rather than replacing it, so the adapter keeps
        // reading the same object.
        if (items == null) {
            items = new ArrayList<SettingEntry>();
        } else if (items.size() != 0) {
            items.clear();
        }
        // Fields as SettingAdapter reads them: title is the label, checked marks a switch row,
        // position is the choices array id, width and height are the normal and focused icon ids,
        // and description is the pref key that drives click routing.
        SettingEntry entry = new SettingEntry();
        entry.title = getResources().getString(R.string.setting_clear_all);
        entry.checked = false;
        entry.width = R.drawable.ic_set_delete_normal;
        entry.height = R.drawable.ic_set_delete_focus;
        entry.icon = getResources().getString(R.string.pref_privacy_clear_cache_dlg);
        entry.description = "privacy_clear_all";
        items.add(entry);

        entry = new SettingEntry();
        entry.title = getResources().getString(R.string.pref_privacy_clear_cache);
        entry.checked = false;
        entry.width = R.drawable.icon_page;
        entry.height = R.drawable.icon_page_focus;
        entry.icon = getResources().getString(R.string.pref_privacy_clear_cache_dlg);
        entry.description = "privacy_clear_cache";
        items.add(entry);

        entry = new SettingEntry();
        entry.title = getResources().getString(R.string.clear_livetv_data);
        entry.checked = false;
        entry.width = R.drawable.icon_live1;
        entry.height = R.drawable.icon_live1_focus;
        entry.description = "reset_livetv_data";
        items.add(entry);

        entry = new SettingEntry();
        entry.title = getResources().getString(R.string.pref_privacy_clear_history);
        entry.checked = false;
        entry.icon = getResources().getString(R.string.pref_privacy_clear_history_dlg);
        entry.width = R.drawable.icon_history1;
        entry.height = R.drawable.icon_history1_focus;
        entry.description = "privacy_clear_history";
        items.add(entry);

        entry = new SettingEntry();
        entry.title = getResources().getString(R.string.pref_privacy_clear_cookies);
        entry.checked = false;
        entry.width = R.drawable.icon_cookies;
        entry.height = R.drawable.icon_cookies_focus;
        entry.icon = getResources().getString(R.string.pref_privacy_clear_cookies_dlg);
        entry.description = "privacy_clear_cookies";
        items.add(entry);


    }

    private void loadGeneralItems() {
        // Rows with checked set become in-row switches; text_size is the only dialog row on this
        // page.
        if (items == null) {
            items = new ArrayList<SettingEntry>();
        } else if (items.size() != 0) {
            items.clear();
        }
        SettingEntry entry = new SettingEntry();
        entry.key = getResources().getString(R.string.fullscreen_mode);
        entry.title = getResources().getString(R.string.fullscreen_mode);
        entry.checked = true;
        entry.position = R.array.switch_value;
        entry.width = R.drawable.fullscreen_icon;
        entry.height = R.drawable.fullscreen_icon_focus;
        entry.description = "all_nevershow";
        items.add(entry);

        entry = new SettingEntry();
        entry.title = getResources().getString(R.string.setting_notrace);
        entry.checked = true;
        entry.position = R.array.switch_value;
        entry.width = R.drawable.icon_yinshen_default;
        entry.height = R.drawable.icon_yinshen_focus;
        entry.description = "incognito_mode";
        items.add(entry);


        entry = new SettingEntry();
        entry.title = getResources().getString(R.string.set_text_size);
        entry.checked = false;
        entry.width = R.drawable.icon_zitidaxiao_default;
        entry.height = R.drawable.icon_zitidaxiao_focus;
        entry.position = R.array.switch_text_size_value;
        entry.icon = getResources().getString(R.string.set_text_size);
        entry.description = "text_size";
        items.add(entry);

        // The play-mode row exists only on API level 20 and above when the DevicesInfo device
        // check passes, so the positions of the rows after it shift by one depending on the
        // device.
        if (Build.VERSION.SDK_INT > 19 && DevicesInfo.isLetvDevice()) {
            entry = new SettingEntry();
            entry.key = getResources().getString(R.string.settings_play_mode);
            entry.title = getResources().getString(R.string.settings_play_mode);
            entry.checked = true;
            entry.position = R.array.switch_play_mode_value;
            entry.width = R.drawable.play_mode_icon;
            entry.height = R.drawable.play_mode_icon_focus;
            entry.description = "videofullscreen";
            items.add(entry);
        }

        entry = new SettingEntry();
        entry.title = getResources().getString(R.string.start_livetv_after_launch_ifacetvbrowser);
        entry.checked = true;
        entry.position = R.array.switch_value;
        entry.width = R.drawable.icon_qidongzhibo_default;
        entry.height = R.drawable.icon_qidongzhibo_focus;
        entry.description = "start_livetv";
        items.add(entry);

        entry = new SettingEntry();

        entry.title = getResources().getString(R.string.reset_sw_hw_setting);
        entry.checked = true;
        // This switch uses the decode choices and is drawn through setHW_SW instead of a stored
        // boolean.
        entry.position = R.array.decode_value;
        entry.width = R.drawable.icon_jiema_default;
        entry.height = R.drawable.icon_jiema_focus;
        entry.description = "baidu_default_setting";
        items.add(entry);
    }

    private void loadAdvancedItems(boolean isAdView) {
        // mouse_sensitivity and change_ua open option dialogs, virtual_mouse is a switch, and the
        // reset row goes through the confirmation dialog.
        if (items == null) {
            items = new ArrayList<SettingEntry>();
        } else if (items.size() != 0) {
            items.clear();
        }

        SettingEntry entry = new SettingEntry();
        entry.title = getResources().getString(R.string.sensitivity_of_mouse_settings);
        entry.checked = false;
        entry.width = R.drawable.ic_stock_sensibility_normal;
        entry.height = R.drawable.ic_stock_sensibility_focus;
        entry.position = R.array.switch_speed_value;
        entry.icon = getResources().getString(R.string.mouse_setting);
        entry.description = "mouse_sensitivity";
        entry.key = getResources().getString(R.string.sensitivity_of_mouse_settings);
        items.add(entry);

        entry = new SettingEntry();
        entry.title = getResources().getString(R.string.change_ua);
        entry.checked = false;
        entry.width = R.drawable.icon_biaoshi_default;
        entry.height = R.drawable.icon_biaoshi_focus;
        entry.position = R.array.useragents;
        entry.icon = getResources().getString(R.string.change_ua);
        entry.description = "change_ua";
        items.add(entry);

        entry = new SettingEntry();
        entry.key = getResources().getString(R.string.virtual_mouse);
        entry.title = getResources().getString(R.string.virtual_mouse);
        entry.checked = true;
        entry.position = R.array.switch_value;
        entry.width = R.drawable.icon_mouse_default;
        entry.height = R.drawable.icon_mouse_focus;
        entry.description = "virtual_mouse";
        items.add(entry);

        entry = new SettingEntry();
        entry.key = getResources().getString(R.string.pref_extras_reset_default_summary);
        entry.title = getResources().getString(R.string.pref_extras_reset_default);
        entry.checked = false;
        entry.width = R.drawable.reset_icon;
        entry.height = R.drawable.reset_icon_focus;
        entry.description = "reset_default_preferences";
        items.add(entry);

        // Only reloadItems passes true; switchPage and the reset flow build the shorter list.
        if (isAdView) {
            entry = new SettingEntry();
            entry.title = getResources().getString(R.string.ad_block);
            entry.checked = true;
            entry.position = R.array.switch_value;
            entry.width = R.drawable.icon_interception_default;
            entry.height = R.drawable.icon_interception_focus;
            entry.description = "adblock_open_source";
            items.add(entry);
            entry = new SettingEntry();
            entry.title = "播放器类型";
            entry.checked = true;
            entry.position = R.array.player_type;
            entry.width = R.drawable.icon_interception_default;
            entry.height = R.drawable.icon_interception_focus;
            entry.description = "player_type";
            items.add(entry);
        }
    }

    /**
     * Draws items and keeps its own highlighted row, separate from the ListView selection; -1
     * means no row is highlighted.
     */
    public class SettingAdapter extends BaseAdapter {
        private int selectedPosition = -1;

        @Override
        public int getCount() {
            // A null list yields zero rows, which keeps getView from running before any page is
            // loaded.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Row data is read from items inside getView rather than through getItem, which
            // returns null here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Every highlight change rebuilds all visible rows, because getView is where the focus
         * state is applied.
         */
        public void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is built on every call and convertView is ignored, so each row
            // re-reads its current value from the presenter whenever the list is notified.
            TwoPartSelectView selectView = new TwoPartSelectView(context);
            selectView.setTitle(items.get(position).title);
            selectView.setIsSwitcher(items.get(position).checked);
            selectView.setSelectViewArrayId(items.get(position).position);
            selectView.setIconRescource(items.get(position).width);
            selectView.setFocusIconResource(items.get(position).height);
            selectView.setPrefKey(items.get(position).description);
            //选择框
            if (selectView.getIsSwitcher()) {
                // The decoder row reads its position from getPage and reports through the AWSW
                // listener; every other switch reads a stored boolean and reports through
                // onSelect.
                if ("baidu_default_setting".equals(selectView.getPrefKey())) {
                    final SelectView selectViews = (SelectView) selectView
                            .findViewById(R.id.selectView);
                    setHW_SW(selectViews);
                    selectViews.setAWSWListener(SettingView.this);
                } else {
                    SelectView selectViews = (SelectView) selectView.findViewById(R.id.selectView);
                    setupSelectView(selectViews);
                    selectViews.setOnSelectListener(SettingView.this);
                }
            }
            //列表框
            else {
                // Dialog rows show their current choice as summary text beside the title; the
                // mouse row also registers onSelect on its SelectView.
                if ("mouse_sensitivity".equals(selectView.getPrefKey())) {
                    TextView sentiveText = (TextView) selectView.findViewById(R.id.text);
                    sentiveText.setVisibility(View.VISIBLE);
                    sentiveText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            context.getResources().getDimension(R.dimen.select_view_20px));
                    sentiveText.setTextColor(context.getResources().getColor(R.color.suggest_color));
                    setSensitivityText(sentiveText, selectView.getContetnID());
                    SelectView selectViews = (SelectView) selectView.findViewById(R.id.selectView);
                    selectViews.setOnSelectListener(SettingView.this);
                } else if ("text_size".equals(selectView.getPrefKey())) {
                    TextView textSize = (TextView) selectView.findViewById(R.id.text);
                    textSize.setVisibility(View.VISIBLE);
                    textSize.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            context.getResources().getDimension(R.dimen.select_view_20px));
                    textSize.setTextColor(context.getResources().getColor(R.color.alpha_40_white));
                    setTextSizeText(textSize, selectView.getContetnID());
                } else if ("change_ua".equals(selectView.getPrefKey())) {
                    TextView sentiveText = (TextView) selectView.findViewById(R.id.text);
                    sentiveText.setVisibility(View.VISIBLE);
                    sentiveText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            context.getResources().getDimension(R.dimen.select_view_20px));
                    sentiveText.setTextColor(context.getResources().getColor(R.color.alpha_40_white));
                    setUaText(sentiveText, selectView.getContetnID());
                }
            }

            //选中状态

            if (selectedPosition == position) {
                // Matching selectedPosition is what draws the highlight, so -1 leaves every row
                // unfocused.
                selectView.setFocusState(true);
            } else {
                selectView.setFocusState(false);
            }

            // The height is a dimension resource passed through dpToPx, while the width wraps its
            // content.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    LayoutParams.WRAP_CONTENT, BrowserController.dpToPx(context, (int) context.getResources()
                    .getDimension(R.dimen.two_part_selectview_83px)));
            selectView.setLayoutParams(layoutParams);
            return selectView;
        }
    }
}
