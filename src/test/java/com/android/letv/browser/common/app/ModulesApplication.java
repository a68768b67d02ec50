package com.android.letv.browser.common.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.android.letv.browser.common.modules.IModule;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;

/**
 * The app's BaseApplication (modules, preferences, activity list) without the browser's own start
 * (BrowserApplication is not built yet): for tests of the parts that reach the app through
 * BaseApplication.getApplication(). The download module's service is bound to the library's own
 * service, which Robolectric does not create by itself.
 */
public class ModulesApplication extends BaseApplication {
    @Override
    public void onCreate() {
        Class<FileDownloadService.SeparateProcessService> service = FileDownloadService.SeparateProcessService.class;
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, service),
                Robolectric.buildService(service).create().get().onBind(new Intent()));
        super.onCreate();
    }

    @Override
    public void onPrepareModule(Context context, IModule module) {
    }
}
