/*
 * Shows a toast through the platform Toast on releases above Nougat. On older releases it inflates
 * a text layout and hands a custom ITransientNotification stub to the system notification service.
 * The notification service binder is fetched from ServiceManager by reflection and cached in a
 * static field. enqueue passes the package name, the ToastWindow and the duration to enqueueToast,
 * which is also looked up by reflection. The service then calls show and hide on the stub; these
 * post to the stub's Handler, so handleShow and removeView attach and detach the view on the
 * thread that built the CustomToast.
 */
package com.pelvorix.vbox.main.util;

import android.annotation.SuppressLint;
import android.app.INotificationManager;
import android.app.ITransientNotification;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.main.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CustomToast {
    /**
     * Created once per CustomToast and reused on every enqueue; enqueue copies view into its
     * nextView each time.
     */
    final ToastWindow toast;
    final Context context;
    /**
     * Passed to enqueueToast unchanged; makeText sets it from the caller's duration argument.
     */
    int duration;
    public View view;

    public CustomToast(Context context) {
        this.context = context;
        this.toast = new ToastWindow();
        // Only the vertical offset and gravity are set here; xOffset and both margins keep their
        // zero defaults.
        this.toast.yOffset = context.getResources().getDimensionPixelSize(R.dimen.toast_y_offset);
        this.toast.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    public void enqueue() {
        // enqueue needs a view, which makeText sets. Calling the constructor and then enqueue
        // directly throws.
        if (this.view == null) {
            throw new RuntimeException("setView must have been called");
        } else {
            INotificationManager service = getNotificationService();
            String pkg = this.context.getPackageName();
            ToastWindow tn = this.toast;
            tn.nextView = this.view;

            try {
                // Pre-O signature, looked up at run time: this branch runs only on old releases.
                service.getClass().getMethod("enqueueToast", String.class, ITransientNotification.class, int.class)
                        .invoke(service, pkg, tn, this.duration);
            } catch (Exception e) {
                // Any failure, including a method missing on newer releases, is swallowed, so the
                // toast simply does not appear.
                ;
            }
        }
    }

    /**
     * Make a standard toast that just contains a text view.
     *
     * @param context The context to use.  Usually your
     *                {@link android.app.Application} or
     *                {@link android.app.Activity} object.
     * @param text    The text to show.  Can be formatted text.
     * @param duration How long to display the message.  Either
     *                {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
     */
    @SuppressLint("InflateParams")
    private static CustomToast makeText(Context context, CharSequence text, int duration) {
        // Inflates the app's transient_notification layout with no parent, writes the text into
        // its message TextView and keeps the duration for enqueue.
        CustomToast result = new CustomToast(context);
        LayoutInflater inflate = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.transient_notification, null);
        TextView tv = (TextView) v.findViewById(R.id.message);
        tv.setText(text);

        result.view = v;
        result.duration = duration;

        return result;
    }

    /**
     * If the binder lookup fails, asInterface yields null and nothing is cached, so the next call
     * tries again. Meanwhile enqueue's reflective call fails inside its own try.
     */
    private static INotificationManager notificationService;

    private static INotificationManager getNotificationService() {
        if (notificationService != null) {
            return notificationService;
        } else {
            notificationService = INotificationManager.Stub.asInterface(getNotificationBinder());
            return notificationService;
        }
    }

    /**
     * Calls the hidden static ServiceManager.getService with the notification service name through
     * reflection. Each reflection failure is printed and null is returned.
     */
    public static IBinder getNotificationBinder() {

        try {
            Class<?> c = Class.forName("android.os.ServiceManager");
            Method getService = c.getDeclaredMethod("getService", String.class);
            if (!getService.isAccessible())
                getService.setAccessible(true);
            return (IBinder) getService.invoke(null, Context.NOTIFICATION_SERVICE);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void showToast(Context context,CharSequence msg, int duration) {
        // SDK_INT above N means API 25 and up. API 24 and lower take the reflective path, whose
        // exceptions are printed rather than thrown.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {//android7以上
            Toast.makeText(context,msg, duration).show();
        } else {
            try {
                makeText(context, msg, duration).enqueue();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static void showToastResId(Context context, int resId, int duration) {
        // A null context is ignored instead of failing on getResources.
        if (context != null) {
            showToast(context, context.getResources().getString(resId), duration);
        }

    }

    /**
     * Acts as the client side of the system toast callback. The notification service calls show
     * and hide on this binder, and both only post work to handler.
     */
    private static class ToastWindow extends ITransientNotification.Stub {

        /**
         * The view attached to the window manager now. handleShow swaps it with nextView, and
         * hideAction clears both.
         */
        View currentView;
        View nextView;
        /**
         * Taken from the view's context on each show and reused by removeView to detach that view.
         */
        WindowManager windowManager;
        private final WindowManager.LayoutParams params =
                new WindowManager.LayoutParams();
        /**
         * Uses the looper of the constructing thread, which must have one; showAction and
         * hideAction run there.
         */
        final Handler handler = new Handler();
        int gravity;
        int xOffset, yOffset;
        float horizontalMargin, verticalMargin;

        final Runnable showAction = new Runnable() {
            @Override
            public void run() {
                ToastWindow.this.handleShow();
            }
        };
        /**
         * Clearing nextView as well means a later show without a new enqueue finds both fields
         * null and adds nothing.
         */
        final Runnable hideAction = new Runnable() {
            @Override
            public void run() {
                ToastWindow.this.removeView();
                ToastWindow.this.nextView = null;
            }
        };

        ToastWindow() {
            this.params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.params.format = PixelFormat.TRANSLUCENT;
            // TYPE_TOAST windows need no activity token. The flags make the window unfocusable and
            // let touches pass through while keeping the screen on.
            this.params.type = WindowManager.LayoutParams.TYPE_TOAST;
            this.params.windowAnimations = R.style.ToastAnimation;
            this.params.setTitle("Toast");
            this.params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }

        /**
         * schedule handleShow into the right thread
         */
        public void show() {
            this.handler.post(this.showAction);
        }

        /**
         * The window token from the binder call is ignored; params carries no token.
         */
        @Override
        public void show(IBinder windowToken) {
            show();
        }

        /**
         * schedule handleHide into the right thread
         */
        @Override
        public void hide() {
            this.handler.post(this.hideAction);
        }

        @SuppressLint("NewApi")
        public void handleShow() {
            // Acts only when a different view is queued, so a repeated show of the same view does
            // nothing.
            if (this.currentView != this.nextView) {
                this.removeView();
                this.currentView = this.nextView;
                // The window manager is taken from the application context when it exists, and
                // from the view's own context when getApplicationContext returns null.
                Context context = this.currentView.getContext().getApplicationContext();
                String pkg = this.currentView.getContext().getPackageName();

                if (context == null) {
                    context = this.currentView.getContext();
                }

                this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Configuration configuration = this.currentView.getContext()
                        .getResources().getConfiguration();
                // Resolves relative START/END gravity against the layout direction, e.g. START in
                // a right-to-left configuration becomes LEFT or RIGHT as the platform maps it.
                int gravity = Gravity.getAbsoluteGravity(this.gravity, configuration.getLayoutDirection());
                this.params.gravity = gravity;

                // Fill gravity on an axis gives weight 1, so the window stretches along that axis.
                if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
                    this.params.horizontalWeight = 1.0F;
                }

                if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
                    this.params.verticalWeight = 1.0F;
                }

                this.params.x = this.xOffset;
                this.params.y = this.yOffset;
                this.params.verticalMargin = this.verticalMargin;
                this.params.horizontalMargin = this.horizontalMargin;
                this.params.packageName = pkg;

                // A view that still has a parent must be detached first, because addView throws
                // for a view that already has one.
                if (this.currentView.getParent() != null) {
                    this.windowManager.removeView(this.currentView);
                }

                // A BadTokenException is printed and the accessibility event is still sent.
                try {
                    this.windowManager.addView(this.currentView, this.params);
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }

                this.sendAccessibilityEvent();
            }

        }

        private void sendAccessibilityEvent() {
            // Announces the toast only when accessibility is enabled.
            // dispatchPopulateAccessibilityEvent adds the view's text to the event before it is
            // sent.
            AccessibilityManager accessibility = getAccessibilityManager(this.currentView.getContext());
            if (accessibility.isEnabled()) {
                AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
                event.setClassName(this.getClass().getName());
                event.setPackageName(this.currentView.getContext().getPackageName());
                this.currentView.dispatchPopulateAccessibilityEvent(event);
                accessibility.sendAccessibilityEvent(event);
            }

        }

        /**
         * Reaches the hidden static AccessibilityManager.getInstance(Context) through reflection
         * and returns null on any reflection failure.
         */
        public AccessibilityManager getAccessibilityManager(Context context) {
            Class<?> c = null;
            try {
                c = Class.forName("android.view.accessibility.AccessibilityManager");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (c != null) {
                try {
                    Method getInstance = c.getDeclaredMethod("getInstance", Context.class);
                    if (!getInstance.isAccessible())
                        getInstance.setAccessible(true);

                    return (AccessibilityManager) getInstance.invoke(null, context);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Clears currentView whether or not it was attached. windowManager is used only for a view
         * with a parent, which handleShow attached after setting windowManager.
         */
        public void removeView() {
            if (this.currentView != null) {
                if (this.currentView.getParent() != null) {
                    this.windowManager.removeView(this.currentView);
                }

                this.currentView = null;
            }

        }
    }
}
