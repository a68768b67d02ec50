package com.android.letv.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part for Context.startService: Robolectric records the services the app starts and
 * runs none. run() hands each recorded start to its service the way Android does, creating the
 * service on its first start (one instance per class and application) and then calling
 * onStartCommand.
 */
public final class StartedServices {
    private static final Map<String, ServiceController<? extends Service>> RUNNING = new HashMap<>();
    private static Application owner;

    private StartedServices() {
    }

    @SuppressWarnings("unchecked")
    public static void run() {
        Application app = RuntimeEnvironment.getApplication();
        if (owner != app) {
            RUNNING.clear();
            owner = app;
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = RUNNING.get(name);
            try {
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    RUNNING.put(name, service);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("started service not found: " + name, e);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }
}
