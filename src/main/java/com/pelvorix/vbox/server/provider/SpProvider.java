/*
 * Boots the virtual system's services in the server process and gives other processes a binder for
 * looking those services up by name. init runs from onCreate or from the first call(). It starts
 * the keep-alive service on older platforms and, only in the server process, initializes each
 * service and registers it in ServiceRegistry under a short name. A client calls the provider with
 * method "@" to get the fetcher binder, then asks that binder for services. A name missing from
 * the registry is resolved through getInitServiceByName and registered on the spot.
 */
package com.pelvorix.vbox.server.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pelvorix.vbox.client.core.ClientCore;
import com.pelvorix.vbox.client.stub.FakeKeepAliveService;
import com.pelvorix.vbox.helper.bundle.BinderBundleHelper;
import com.pelvorix.vbox.helper.utils.EditorCommitHelper;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.interfaces.SpProviderServiceFetcher;
import com.pelvorix.vbox.server.ServiceRegistry;
import com.pelvorix.vbox.server.esservice.device.DeviceService;
import com.pelvorix.vbox.server.esservice.accounts.AccountService;
import com.pelvorix.vbox.server.esservice.am.ActivityService;
import com.pelvorix.vbox.server.esservice.am.PackageActivityBridge;
import com.pelvorix.vbox.server.esservice.download.DownloadService;
import com.pelvorix.vbox.server.esservice.notification.NotificationService;
import com.pelvorix.vbox.server.esservice.notification.NotificationServiceInit;
import com.pelvorix.vbox.server.esservice.job.EsJobSchedulerService;
import com.pelvorix.vbox.server.esservice.pm.AppManagerService;
import com.pelvorix.vbox.server.esservice.pm.PackageService;
import com.pelvorix.vbox.server.esservice.pm.UserManagerService;
import com.pelvorix.vbox.server.vs.VirtualStorageService;

import java.util.Random;

public final class SpProvider extends ContentProvider {
    /**
     * Static, so every instance in the process shares it; it is set only after the server-process
     * registrations finish.
     */
    private static boolean initialized = false;
    /**
     * The same fetcher instance is handed to every caller of call("@").
     */
    private final ServiceFetcherStub mServiceFetcher = new ServiceFetcherStub();


    boolean init() {
        if (!initialized) {
            Context context = getContext();

            // Runs before the process check, so the keep-alive start is scheduled in every
            // process. Outside the server process, initialized stays false, so each later call()
            // reaches this again.
            startKeepAliveService(context);

            if (!ClientCore.get().isServerProcess()) {
                return true;
            }
            // PackageService and ActivityService are initialized before they are registered, and
            // the bridge below is attached only once both ActivityService and AppManagerService
            // exist.
            PackageService.init();
            addService("package", PackageService.get());
            ActivityService.init(context);
            addService("activity", ActivityService.get());
            addService("user", UserManagerService.get());
            AppManagerService.init();
            addService("app", AppManagerService.get());
            PackageActivityBridge.attach(ActivityService.get(), AppManagerService.get());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 5.0以上
                addService("job", EsJobSchedulerService.get());
            }
            NotificationServiceInit.init();
            addService("notification", NotificationServiceInit.get());

            AccountService.init();
            addService("account", AccountService.get());
            // App scanning runs after the package, activity, app and account services are
            // registered.
            AppManagerService.get().scanApps();
            DownloadService.init();
            addService("download", DownloadService.get());
            addService("vs", VirtualStorageService.get());
            addService("device", DeviceService.get());
            initialized = true;
        }
        return true;
    }

    /**
     * Maps a short name to a service singleton without touching the registry; an unknown name, or
     * "job" below Lollipop, yields null.
     */
    public static IBinder getInitServiceByName(String name) {
        Binder ibinder = null;
        switch (name) {
            case "app":
                ibinder = AppManagerService.get();
                break;
            case "activity":
                ibinder = ActivityService.get();
                break;
            case "package":
                ibinder = PackageService.get();
                break;
            case "user":
                ibinder = UserManagerService.get();
                break;
            case "job":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // 5.0以上
                    ibinder = EsJobSchedulerService.get();
                }
                break;
            case "notification":
                // This lookup returns NotificationService.get(), whereas init registers
                // NotificationServiceInit.get() under the same name.
                ibinder = NotificationService.get();
                break;
            case "account":
                ibinder = AccountService.get();
                break;
            case "download":
                ibinder = DownloadService.get();
                break;
            case "vs":
                ibinder = VirtualStorageService.get();
                break;
            case "device":
                ibinder = DeviceService.get();
                break;

            default:
                break;
        }
        return ibinder;
    }

    @Override
    public boolean onCreate() {
        // init always returns true, and onCreate reports success regardless.
        init();
        return true;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    private void startKeepAliveService(final Context context) {
        // Only below Android N; the start is posted to the main looper 400 ms later, and a failed
        // start is printed rather than thrown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        context.startService(new Intent(context, FakeKeepAliveService.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 400);
        }
    }

    /**
     * Picks and stores an A/B group on first use, then reads it back on later calls. nextInt(100)
     * % 101 leaves each draw unchanged at 0 to 99, so the sum lies in 0 to 297 and an even sum
     * means A: 10 + 33 + 51 = 94 gives A.
     */
    private boolean getAbTest() {
        boolean ret = true;

        SharedPreferences configs = getContext().getSharedPreferences("A_B_TEST_MMODE", Context.MODE_PRIVATE);
        String current = configs.getString("a_b_test_current", "");
        if (TextUtils.isEmpty(current)) {
            Random random = new Random();

            int sum = 0;
            sum += random.nextInt(100) % (100 + 1);
            sum += random.nextInt(100) % (100 + 1);
            sum += random.nextInt(100) % (100 + 1);

            ret = sum % 2 == 0;

            SharedPreferences.Editor editor = configs.edit();
            editor.putString("a_b_test_current", ret ? "A" : "B");
            EditorCommitHelper.commit(editor);
        } else {
            // Any stored value other than "A" counts as B.
            ret = "A".equals(current);
        }
        EsLog.e("testMOde", " isA:" + ret);
        return ret;
    }

    private void addService(String name, IBinder service) {
        ServiceRegistry.addService(name, service);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Repeats init while the flag is false, which is always the case outside the server
        // process.
        if (!initialized) {
            init();
        }
        Bundle result = null;
        // Only "@" yields a Bundle, which carries the fetcher binder under _ES_|_binder_; every
        // other method gets null.
        if ("@".equals(method)) {
            result = new Bundle();
            BinderBundleHelper.putBinder(result, "_ES_|_binder_", mServiceFetcher);
        }

        return result;
    }

    private class ServiceFetcherStub extends SpProviderServiceFetcher.SpProviderServiceFetcherStub {
        @Override
        public IBinder getService(String name) throws RemoteException {
            IBinder service = null;
            if (name != null) {
                service = ServiceRegistry.getService(name);
                if (service == null) {
                    // A registry miss falls back to the fixed name map. The unqualified addService
                    // here resolves to this stub's own method, which skips a null service, so an
                    // unknown name returns null without being registered.
                    service = SpProvider.getInitServiceByName(name);
                    addService(name, service);
                }
            }
            return service;
        }

        @Override
        public void addService(String name, IBinder service) throws RemoteException {
            // Null names or binders are ignored silently and never reach the registry.
            if (name != null && service != null) {
                ServiceRegistry.addService(name, service);
            }
        }

        @Override
        public void removeService(String name) throws RemoteException {
            if (name != null) {
                ServiceRegistry.removeService(name);
            }
        }
    }
}
