/*
 * Builds and sends the app's common intents: an error-message broadcast, the calendar screen for
 * one car, and the main activity returned by the application.
 */
package nl.raltedor.wego.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import nl.raltedor.wego.WeGoApplication;
import nl.raltedor.wego.activities.CarCalendarActivity;
import nl.raltedor.wego.activities.ErrorMessageReceiver;
import nl.raltedor.wego.model.CarResource;

public class IntentUtil {

    public static void broadcast(Context context, String message) {
        Intent i = new Intent(context, ErrorMessageReceiver.class);
        i.putExtra("message", message);
        // The message id is always 0 here; the text travels in "message".
        i.putExtra("messageId", 0);
        context.sendBroadcast(i);
    }

    public static void performShowCarCalendar(Context context, CarResource car) {
        Intent calendarIntent = new Intent(context, CarCalendarActivity.class);
        Bundle params = new Bundle();
        // CarCalendarActivity reads the car from the "resourceId" extra.
        params.putInt("resourceId", car.getId());
        calendarIntent.putExtras(params);

        context.startActivity(calendarIntent);
    }

    public static void performGotoHome(Context context) {
        Intent newIntent = new Intent(context, ((WeGoApplication) context.getApplicationContext()).getMainActivity());
        context.startActivity(newIntent);
    }
}
