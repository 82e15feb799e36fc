package pl.zenteno.android.speedometer2.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import org.greenrobot.eventbus.EventBus;

import unnamed.LocationEvent;
import unnamed.LocationIntents;
import unnamed.LogUtils;

/**
 * Receiver odbierający powiadomienia o nowej lokalizacji.
 * <p>
 * Wykorzystano EventBus do przekazywania wyników.
 */

public class LocationReceiver extends  BroadcastReceiver{

    public static final String LOG_TAG =  LogUtils.makeLogTag("LocationReceiver");

    /**
     * Metoda, która przechwytuje <code>Intent</code> z lokalizacją.
     * <p>
     * Jeśli <code>Intent</code> zawiera lokalizację, jest ona wysyłana jako {@link LocationEvent}
     * przez EventBus.
     *
     * @param context kontekst receivera
     * @param intent odebrany <code>Intent</code>
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // hasLocation is called here just for the debug log and again for the check below.
        LogUtils.logDebug(LOG_TAG, "onReceive " + LocationIntents.hasLocation(intent));
        // Intents without a location are ignored, so this receiver posts a LocationEvent only when
        // the intent carries one.
        if(LocationIntents.hasLocation(intent)){

             Location location = LocationIntents.of(intent).getLocation();

            // Posted on the default bus, so only subscribers registered there receive the
            // location.
            EventBus.getDefault().post(new LocationEvent(location));
            LogUtils.logInfo(LOG_TAG, "Location Received: speed = "+ location.getSpeed() +
            " accuracy: " +  location.getAccuracy());

        }

    }
}
