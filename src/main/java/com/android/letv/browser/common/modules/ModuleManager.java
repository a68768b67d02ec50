package com.android.letv.browser.common.modules;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One instance per module class. A module is made on first ask through its (often private)
 * no-argument constructor and set up once with the application context.
 */
public class ModuleManager {

    private static ModuleManager sInstance;

    private final Map<Class<?>, IModule> mModules = new LinkedHashMap<Class<?>, IModule>();
    private Context mContext;

    private ModuleManager() {
    }

    public static synchronized ModuleManager asInstance() {
        if (sInstance == null) {
            sInstance = new ModuleManager();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public synchronized IModule getModule(Class<? extends IModule> cls) {
        IModule module = mModules.get(cls);
        if (module == null) {
            try {
                Constructor<? extends IModule> constructor = cls.getDeclaredConstructor();
                constructor.setAccessible(true);
                module = constructor.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create module " + cls.getName(), e);
            }
            mModules.put(cls, module);
            module.setup(mContext);
        }
        return module;
    }
}
