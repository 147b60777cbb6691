// Stand-in for the virtual-app engine's FakeKeepAliveService: a sticky started service that keeps
// the server process alive.
package com.pelvorix.vbox.client.stub;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FakeKeepAliveService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
