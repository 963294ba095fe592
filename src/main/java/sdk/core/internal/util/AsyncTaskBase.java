/*
 * execute chains three steps across two thread hops: onPreExecute on the main looper,
 * doInBackground on a shared cached pool, then onPostExecute posted back to the main looper with
 * the result. The target is fetched again before each step, so a collected target ends the chain
 * at that step.
 */
package sdk.core.internal.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A task for a target held weakly: pre and post on the main thread, the work on a worker. Once the
 * target is gone, the callbacks are skipped.
 */
public abstract class AsyncTaskBase<T, P, R> {

    /**
     * Idle threads are reused and new ones are made as needed, so tasks run in parallel with no
     * order among them.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final WeakReference<T> target;

    protected AsyncTaskBase(T target) {
        this.target = new WeakReference<>(target);
    }

    protected abstract void onPreExecute(T target);

    protected abstract R doInBackground(T target, P... params);

    protected abstract void onPostExecute(T target, R result);

    @SafeVarargs
    public final void execute(P... params) {
        // Posted even from the main thread, so onPreExecute runs after the current message and
        // never inside execute.
        MAIN.post(() -> {
            T before = target.get();
            if (before == null) {
                return;
            }
            onPreExecute(before);
            EXECUTOR.execute(() -> {
                T working = target.get();
                if (working == null) {
                    return;
                }
                // Nothing catches here, so an exception from doInBackground ends on the pool
                // thread and onPostExecute is not called.
                R result = doInBackground(working, params);
                MAIN.post(() -> {
                    T after = target.get();
                    if (after != null) {
                        onPostExecute(after, result);
                    }
                });
            });
        });
    }
}
