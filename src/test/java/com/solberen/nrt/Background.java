/*
 * Lets tests decide when the app's AsyncTasks run. hold routes them into a paused executor. run
 * then alternates between draining that executor and idling the main looper until neither has
 * work. This is needed because a finished task posts onPostExecute to the looper, and the looper
 * may start new tasks.
 */
package com.solberen.nrt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Holds the app's AsyncTasks until run(), which runs them and the main looper until both are idle.
 */
final class Background {

    private static PausedExecutorService tasks;

    static void hold() {
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    static void run() {
        shadowOf(Looper.getMainLooper()).idle();
        // runAll returns how many tasks it ran; zero means the last idle started nothing new.
        while (tasks.runAll() > 0)
            shadowOf(Looper.getMainLooper()).idle();
    }
}
