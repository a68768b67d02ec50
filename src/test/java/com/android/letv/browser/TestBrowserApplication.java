package com.android.letv.browser;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of binding the app's own services, which Robolectric only records: as Android
 * does, a bind to a service of this package creates it once and hands its binder to the
 * connection on the main thread. Robolectric uses this class in place of the manifest's
 * BrowserApplication (its "Test" + name rule) in every test that runs the app as the manifest
 * names it, and in the start command.
 */
public class TestBrowserApplication extends BrowserApplication {

    private final Map<String, Service> services = new HashMap<>();

    @Override
    public boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
        final ComponentName component = intent.getComponent();
        if (component == null || !getPackageName().equals(component.getPackageName())) {
            return super.bindService(intent, connection, flags);
        }
        Service service = services.get(component.getClassName());
        if (service == null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                service = Robolectric.buildService(type, intent).create().get();
            } catch (ClassNotFoundException e) {
                return false;
            }
            services.put(component.getClassName(), service);
        }
        final IBinder binder = service.onBind(intent);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connection.onServiceConnected(component, binder);
            }
        });
        return true;
    }
}
