/*
 * Stand-in for the device maker's framework: the binder callback the multi-window service calls
 * with minimize and arrange-state updates.
 */
package android.sec.multiwindow.impl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMultiWindowServiceCallback extends IInterface {
    void onMinimizeUpdate(float x, float y) throws RemoteException;

    void onArrangeStateUpdate(int state) throws RemoteException;

    abstract class Stub extends Binder implements IMultiWindowServiceCallback {
        private static final String DESCRIPTOR = "android.sec.multiwindow.impl.IMultiWindowServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
