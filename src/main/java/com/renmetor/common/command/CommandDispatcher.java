package com.renmetor.common.command;

import android.content.Context;

import com.altetro.alibs.log.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Commands put off until the launcher has left the foreground: {@link #enqueue} keeps them,
 * {@link #execute()} runs them in order and empties the queue.
 */
public class CommandDispatcher {
    private static final String TAG = CommandDispatcher.class.getSimpleName();
    private static CommandDispatcher instance;

    private final List<Runnable> pending = new ArrayList<Runnable>();

    public static synchronized CommandDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new CommandDispatcher();
        }
        return instance;
    }

    public synchronized void enqueue(Runnable command) {
        pending.add(command);
    }

    public void execute() {
        List<Runnable> commands;
        synchronized (this) {
            commands = new ArrayList<Runnable>(pending);
            pending.clear();
        }
        AppLog.d(TAG, "execute " + commands.size() + " command(s)");
        for (Runnable command : commands) {
            command.run();
        }
    }
}
