/*
 * Receives geofence transition intents. On entry it starts location updates in the shared
 * PunchFragment, and on exit it stops them. An error in the event, or any transition other than
 * enter or exit, is reported to the user with a short toast.
 */
package com.zalsatix.bms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zalsatix.bms.ui.punch.PunchFragment;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            GeofenceStatusCodes.getStatusCodeString(geofencingEvent.getErrorCode());
            Toast.makeText(context, "geofence error.", Toast.LENGTH_SHORT).show();
            return;
        }

        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            // A transition that arrives while no shared PunchFragment exists is dropped without
            // notice.
            if (PunchFragment.getSharedInstance() != null)
                PunchFragment.getSharedInstance().startLocationUpdates("GeofenceBroadcastReceiver->35");

        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            if (PunchFragment.getSharedInstance() != null)
                PunchFragment.getSharedInstance().stopLocationUpdates();
        } else {
            Toast.makeText(context, "geofence event error.", Toast.LENGTH_SHORT).show();
        }
    }
}
