/*
 * Implements IPhoneStatManager. It answers one-off queries about permissions, airplane mode,
 * location, network and screen state, and it turns system broadcasts and a settings observer into
 * change callbacks. addStatusListener reads the listener's action bit mask and registers only the
 * broadcasts, and the wifi_scan_always_enabled observer, that the set bits ask for. Each incoming
 * event becomes a small change type that postChange queues on a lazily built handler, which maps
 * it back to the matching bit and calls the listener after a one-second debounce. The receiver,
 * the observer and the handler all read the listener field, and removeStatusListener clears it and
 * undoes both registrations.
 */
package com.amap.location.signal.impl.a;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.amap.location.signal.impl.manu.XiaomiDimLocator;
import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.status.IPhoneStatManager;
import com.amap.location.support.signal.status.PhoneStatListener;
import com.amap.location.support.util.ManuUtil;

import org.json.JSONObject;

public class d implements IPhoneStatManager {
    private final String TAG = "systemphnprd";
    /**
     * Set by addStatusListener and nulled by removeStatusListener. The receiver and the handler
     * both check it for null before calling it, because events can still arrive after removal.
     */
    private PhoneStatListener listener;
    /**
     * Stays null until the first change is posted. postChange builds it exactly once.
     */
    private volatile AmapHandler handler;

    /**
     * receiverRegistered is true while broadcastReceiver is registered and observerRegistered while
     * settingsObserver is registered. They let a repeat registration undo the earlier one first.
     */
    private boolean receiverRegistered = false;
    private boolean observerRegistered = false;

    /**
     * Any exception from the content resolver is logged and swallowed, so the caller's cleanup
     * carries on.
     */
    private void unregisterSettingsObserver() {
        try {
            ((Context) AmapContext.getContext()).getContentResolver()
                    .unregisterContentObserver(settingsObserver);
        } catch (Exception e) {
            ALLog.w(TAG, "", e);
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * That exception, like any other, is only logged here.
     */
    private void unregisterBroadcastReceiver() {
        try {
            ((Context) AmapContext.getContext()).unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            ALLog.w(TAG, "", e);
        }
    }

    /**
     * The Handler is bound when the instance is constructed: to the work looper's Android looper
     * if one exists at that moment, otherwise to the main looper. onChange runs on that thread and
     * posts change type 7, which the handler delivers as bit 128.
     */
    private ContentObserver settingsObserver = new ContentObserver(new Handler(
            (AmapContext.getWorkLooper() != null) ? (Looper) AmapContext.getWorkLooper()
                    .getAndroidLooperObject() : Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            postChange(7, null);
        }
    };

    @Override
    public boolean addStatusListener(PhoneStatListener statusListener, AmapLooper looper) {
        // The listener is stored before any registration, so it stays set even when nothing gets
        // registered and the method returns false.
        this.listener = statusListener;
        // Each bit of the mask selects a group of broadcasts. For example, a mask of 5 (1 | 4)
        // adds the two location actions and CONNECTIVITY_ACTION. Bit 128 is handled separately
        // below as a settings observer.
        long action = statusListener.getAction();
        IntentFilter filter = new IntentFilter();

        if ((action & 1L) == 1L) {
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            filter.addAction(LocationManager.MODE_CHANGED_ACTION);
        }
        if ((action & 2L) == 2L) {
            filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        }
        if ((action & 4L) == 4L) {
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        if ((action & 8L) == 8L) {
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE);
        }
        if ((action & 16L) == 16L) {
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        }
        if ((action & 32L) == 32L) {
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
        }
        if ((action & 64L) == 64L) {
            filter.addAction(Intent.ACTION_SHUTDOWN);
        }
        if ((action & 256L) == 256L) {
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        }

        // Earlier registrations are undone first, so after a repeat call the receiver ends up
        // registered with only the new filter.
        if (receiverRegistered) {
            unregisterBroadcastReceiver();
        }

        if (observerRegistered) {
            unregisterSettingsObserver();
        }

        boolean canListener = false;
        // Bit 128 watches the global wifi_scan_always_enabled setting. notifyForDescendants is
        // false, so only that exact URI triggers the observer.
        if ((action & 128L) == 128L) {
            try {
                ((Context) AmapContext.getContext())
                        .getContentResolver()
                        .registerContentObserver(
                                Settings.Global
                                        .getUriFor("wifi_scan_always_enabled"),
                                false,
                                settingsObserver);
                observerRegistered = true;
                canListener = true;
            } catch (Exception e) {
                ALLog.w(TAG, "", e);
            }
        }
        // When no matching bits are set, the filter is empty and no receiver is registered.
        if (filter.countActions() > 0) {
            try {
                // API 34 and later require an explicit export flag when registering a receiver.
                // RECEIVER_EXPORTED lets broadcasts from outside the app reach this one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    ((Context) AmapContext.getContext())
                            .registerReceiver(broadcastReceiver, filter, Context.RECEIVER_EXPORTED);

                }else{
                    ((Context) AmapContext.getContext()).registerReceiver(broadcastReceiver, filter);
                }
                receiverRegistered = true;
                canListener = true;
            } catch (Exception e) {
                ALLog.w(TAG, "", e);
            }
        }
        // True if at least one of the two registrations succeeded. A failure in one does not stop
        // the other.
        return canListener;
    }

    @Override
    public boolean hasCoarseLocationPermission() {
        // Each permission query returns whatever c.a reports for the named manifest permission.
        return com.amap.location.signal.impl.b.c.a(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    public boolean hasFineLocationPermission() {
        return com.amap.location.signal.impl.b.c.a(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public boolean hasLocationPermission() {
        // True when either fine or coarse location is reported. Fine is checked first and
        // short-circuits the coarse check.
        return com.amap.location.signal.impl.b.c.a(Manifest.permission.ACCESS_FINE_LOCATION) ||
                com.amap.location.signal.impl.b.c.a(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    public boolean hasReadPhoneStatePermission() {
        return com.amap.location.signal.impl.b.c.a(Manifest.permission.READ_PHONE_STATE);
    }

    @Override
    public boolean hasStoragePermission() {
        return com.amap.location.signal.impl.b.c.a(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public boolean isActiveNetworkMetered() {
        return com.amap.location.signal.impl.b.e.c().isActiveNetworkMetered();
    }

    @Override
    public boolean isAirplaneModeOn() {
        ContentResolver resolver =
                ((Context) AmapContext.getContext()).getContentResolver();
        // Defaults to 0, so any failure to read the setting (logged below) reports airplane mode
        // as off.
        int isAirPlaneOpen = 0;
        try {
            isAirPlaneOpen =
                    Settings.Global.getInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0);
        } catch (SecurityException e) {
            ALLog.w(TAG, "", e);
        } catch (Throwable e) {
            ALLog.w(TAG, "", e);
        }
        return isAirPlaneOpen != 0;
    }

    @Override
    public boolean isLocationDim() {
        boolean isDim = false;
        // Only the first matching vendor branch runs. Its result is ORed with
        // isApproximateLocationOnly(), so an approximate-only grant on Android 12+ reports dim on
        // every vendor.
        if (ManuUtil.isXiamo()) {
            isDim = XiaomiDimLocator.c();
        } else if (ManuUtil.isVivo()) {
            isDim = com.amap.location.signal.impl.manu.d.b();
        } else if (ManuUtil.isHuawei()) {
            isDim = com.amap.location.signal.impl.manu.b.b();
        } else if (com.amap.location.signal.impl.manu.a.d()) {
            isDim = com.amap.location.signal.impl.manu.a.b();
        }

        return isDim || isApproximateLocationOnly();
    }

    @Override
    public boolean isLocationOn() {
        try {
            // API 28 and later ask isLocationEnabled directly. Older releases first read the
            // secure LOCATION_MODE setting and, unless it is off, require the GPS or the network
            // provider to be enabled.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return com.amap.location.signal.impl.b.e.a().isLocationEnabled();
            }
            if (Settings.Secure.getInt(((Context) AmapContext.getContext()).getContentResolver(),
                    Settings.Secure.LOCATION_MODE, 0) == Settings.Secure.LOCATION_MODE_OFF) {
                return false;
            } else {
                return com.amap.location.signal.impl.b.e.a().isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                        com.amap.location.signal.impl.b.e.a().isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception e) {
            // Any exception is logged and the method falls through to false, treating location as
            // off.
            ALLog.d(e);
        }
        return false;
    }

    @Override
    public boolean removeStatusListener(PhoneStatListener statusListener) {
        // Unregisters the broadcast receiver and the settings observer if registered, and drops
        // the listener. The method always returns true.
        if (receiverRegistered) {
            unregisterBroadcastReceiver();
            receiverRegistered = false;
        }
        if (observerRegistered) {
            unregisterSettingsObserver();
            observerRegistered = false;
        }
        listener = null;
        return true;
    }

    @Override
    public boolean isScreenOn() {
        return com.amap.location.signal.impl.b.e.e().isInteractive();
    }

    // On Android 12+ a grant of only approximate location counts as a dimmed location.
    private boolean isApproximateLocationOnly() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && !com.amap.location.signal.impl.b.c.a(Manifest.permission.ACCESS_FINE_LOCATION)
                && com.amap.location.signal.impl.b.c.a(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private BroadcastReceiver broadcastReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Broadcasts that arrive with no listener, for instance after
                    // removeStatusListener, are ignored.
                    if (intent == null || listener == null) {
                        return;
                    }

                    // Each broadcast maps to an internal change type, which postChange() debounces
                    // before it reaches the listener.
                    if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction()) ||
                            LocationManager.MODE_CHANGED_ACTION.equals(intent.getAction())) {
                        postChange(1, null);
                    } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
                        postChange(2, null);
                    } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                        postChange(3, null);
                    } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(
                            intent.getAction())
                            || WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE.equals(
                            intent.getAction())) {
                        postChange(4, null);
                    } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(
                            intent.getAction())) {
                        postChange(5, null);
                    } else if (Intent.ACTION_SCREEN_ON.equals(
                            intent.getAction()) ||
                            Intent.ACTION_SCREEN_OFF.equals(
                                    intent.getAction())) {
                        postChange(6, null);
                    } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                        // A missing EXTRA_STATE reads as 0, which matches neither state checked
                        // below.
                        int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);

                        // Transitional states such as STATE_TURNING_ON are skipped, so one toggle
                        // yields a single change once the adapter settles.
                        if (bluetoothState == BluetoothAdapter.STATE_ON ||
                                bluetoothState == BluetoothAdapter.STATE_OFF) {
                            postChange(8, null);
                        }
                    } else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                        // Shutdown bypasses postChange and calls the listener at once with bit 64,
                        // on the receiver's thread and with no debounce.
                        listener.onChange(64, null);
                    }
                }
            };


    // Repeated changes of one type are collapsed and delivered one second later on the work looper.
    private void postChange(int changeType, Object data) {
        // The handler is created on the first change rather than at construction. The class lock
        // keeps two threads from both creating it, and the volatile field lets the unlocked check
        // see only a fully built handler.
        if (handler == null) {
            synchronized (d.class) {
                if (handler == null) {
                    createHandler();
                }
            }
        }

        // Clearing pending messages of this type first is what collapses a burst. For example,
        // three connectivity broadcasts 200 ms apart leave a single message, sent one second after
        // the last, so the listener sees one onChange(4).
        handler.removeMessages(changeType);
        // The change type travels as the message's what and data as obj. arg1 and arg2 are 0 and
        // ignored by handleMessage.
        handler.sendMessageDelayed(changeType, 0, 0, data, 1000);
    }

    private void createHandler() {
        // The handler runs on the work looper, so every listener callback except shutdown arrives
        // on that thread.
        handler = AmapContext.getHandlerThreadManager()
                .createHandler(AmapContext.getWorkLooper(), new OnHandleMessage() {
                    @Override
                    public void handleMessage(int what, int arg1, int arg2, Object obj) {
                        // The listener receives obj only when obj is a JSONObject, and null
                        // otherwise. Every sender in this class passes null.
                        ALLog.i(TAG, "phone state changed:" + what);
                        // A change still pending when the listener was removed is dropped.
                        if (listener == null) {
                            return;
                        }

                        // Internal change types map back to the listener's bit values: 1 to 1, 2
                        // to 2, 3 to 4, 4 to 8, 5 to 16, 6 to 32, 7 to 128 and 8 to 256. For
                        // example, a debounced screen change (type 6) arrives as onChange(32L),
                        // and bit 64 never passes through here.
                        switch (what) {
                            case 1:
                                listener.onChange(1L,
                                        (obj instanceof JSONObject) ? (JSONObject) obj : null);
                                break;

                            case 2:
                                listener.onChange(2L,
                                        (obj instanceof JSONObject) ? (JSONObject) obj : null);
                                break;

                            case 3:
                                listener.onChange(4L,
                                        (obj instanceof JSONObject) ? (JSONObject) obj : null);
                                break;

                            case 4:
                                listener.onChange(8L,
                                        (obj instanceof JSONObject) ? (JSONObject) obj : null);
                                break;

                            case 5:
                                listener.onChange(16L,
                                        (obj instanceof JSONObject) ? (JSONObject) obj : null);
                                break;

                            case 6:
                                listener.onChange(32L,
                                        (obj instanceof JSONObject) ? (JSONObject) obj : null);
                                break;
                            case 8:
                                listener.onChange(256L,
                                        (obj instanceof JSONObject) ? (JSONObject) obj : null);
                                break;
                            case 7:
                                listener.onChange(128L,
                                        (obj instanceof JSONObject) ? (JSONObject) obj : null);
                                break;
                            // Any other type is dropped without a callback.
                            default:
                                break;
                        }
                    }
                });
    }

    @Override
    public int getProcessImportance() {
        // Both overloads return -1 for any input.
        return -1;
    }

    @Override
    public int getProcessImportance(String processName) {
        return -1;
    }
}
