/*
 * Stand-in for the device maker's framework interface android.app.usage.IUsageStatsWatcher (a
 * callback the usage-stats service calls when a component resumes or pauses), which no served
 * package holds. The maker's register/unregister members on IUsageStatsManager are Stub.register
 * and Stub.unregister; whatever stands in for the system reports a resume with Stub.reportResume.
 */
package android.app.usage;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface IUsageStatsWatcher extends IInterface {
    void noteResumeComponent(ComponentName resumeComponent, Intent intent) throws RemoteException;

    void notePauseComponent(ComponentName pauseComponent) throws RemoteException;

    abstract class Stub extends Binder implements IUsageStatsWatcher {
        /** The watchers registered with the usage-stats service. */
        private static final List<IUsageStatsWatcher> sWatchers = new ArrayList<>();

        public Stub() {
            attachInterface(this, "android.app.usage.IUsageStatsWatcher");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static void register(IUsageStatsManager usageStats, IUsageStatsWatcher watcher)
                throws RemoteException {
            synchronized (sWatchers) {
                if (!sWatchers.contains(watcher)) {
                    sWatchers.add(watcher);
                }
            }
        }

        public static void unregister(IUsageStatsManager usageStats, IUsageStatsWatcher watcher)
                throws RemoteException {
            synchronized (sWatchers) {
                sWatchers.remove(watcher);
            }
        }

        /** Tells every registered watcher that component resumed, started by intent. */
        public static void reportResume(ComponentName component, Intent intent) throws RemoteException {
            List<IUsageStatsWatcher> watchers;
            synchronized (sWatchers) {
                watchers = new ArrayList<>(sWatchers);
            }
            for (IUsageStatsWatcher watcher : watchers) {
                watcher.noteResumeComponent(component, intent);
            }
        }
    }
}
