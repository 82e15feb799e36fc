/*
 * Shows a floating speed readout over other apps from a service-owned window. onCreate adds the
 * inflated layout to the WindowManager and wires its gestures: a long press arms dragging, moves
 * then reposition the window, a plain tap opens MainActivity, and the cancel icon stops the
 * service. The service listens on the EventBus for LocationUpdateEvent to redraw up to three speed
 * digits. It also listens for LocationServiceStatusEvent 503, which BackgroundLocationService
 * posts when it is destroyed, and stops itself on it. onDestroy unregisters from the EventBus and
 * removes the window.
 */
package pl.zenteno.android.speedometer2.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import pl.zenteno.android.speedometer2.R;
import pl.zenteno.android.speedometer2.activities.MainActivity;
import pl.zenteno.android.speedometer2.views.CustomTextView;

import unnamed.LocationServiceStatusEvent;
import unnamed.LocationUpdateEvent;
import unnamed.LogUtils;
import unnamed.SpeedCalculator;

public class SpeedOverlayWindow extends Service {

    public WindowManager windowManager;
    public LinearLayout overlayLayout;
    public View speedView;
    /**
     * Set by a long press and cleared by the finger lift that ends the drag. While it is true,
     * moves drag the window and taps do not open the app.
     */
    public boolean dragEnabled = false;

    public static final String TAG = LogUtils.makeLogTag(SpeedOverlayWindow.class);

    @Override
    public void onCreate() {
        super.onCreate();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // WindowManager from the application context. The same instance removes the view again in
        // onDestroy.
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        overlayLayout = new LinearLayout(this);
        final LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        overlayLayout.setLayoutParams(linearLayoutParams);

        final WindowManager.LayoutParams overlayParams;

        // From API 26 on, overlays must use TYPE_APPLICATION_OVERLAY, while earlier versions use
        // TYPE_PRIORITY_PHONE. FLAG_NOT_FOCUSABLE lets key input go to the app underneath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            overlayParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            overlayParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        // With CENTER gravity, x and y are offsets from the screen center, so 0,0 starts the
        // widget in the middle of the screen.
        overlayParams.gravity = Gravity.CENTER;
        overlayParams.x = 0;
        overlayParams.y = 0;

        View mainOverlayView = ((LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_overlay_view, null);

        // The speed holder is kept so that updateSpeed can look up the digit views on every
        // update.
        speedView = mainOverlayView.findViewById(R.id.llSpeedHolder);

        overlayLayout.addView(mainOverlayView);

        // From here on the window stays on screen until onDestroy removes it.
        windowManager.addView(overlayLayout, overlayParams);

        // The start positions are captured at ACTION_DOWN and used for every move of that gesture.
        overlayLayout.setOnTouchListener(new View.OnTouchListener() {
            private double touchRawX;
            private double touchRawY;
            private double startX;
            private double startY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = overlayParams.x;
                        startY = overlayParams.y;
                        touchRawX = event.getRawX();
                        touchRawY = event.getRawY();
                        // Returning false lets the view see the press as well, which long-click
                        // and click detection need.
                        return false;

                    case MotionEvent.ACTION_UP:
                        // Consuming the lift that ends a drag keeps the view from turning that
                        // lift into a click.
                        if (dragEnabled) {
                            dragEnabled = false;
                            return true;
                        }
                        return false;

                    case MotionEvent.ACTION_MOVE:
                        if (dragEnabled) {
                            // The window follows the finger's total raw offset. Example: start x
                            // 0, press at rawX 500, move to 560, and x becomes 60.
                            overlayParams.x = (int) (startX + (event.getRawX() - touchRawX));
                            overlayParams.y = (int) (startY + (event.getRawY() - touchRawY));
                            windowManager.updateViewLayout(overlayLayout, overlayParams);
                            return true;
                        }
                        return false;
                }
                return false;
            }
        });

        overlayLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                dragEnabled = true;
                // Returning false leaves the event unconsumed. Only the flag matters here.
                return false;
            }
        });

        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second guard, so that a drag never launches the app.
                if (!dragEnabled) {
                    Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                    // NEW_TASK is required when starting an activity from a non-activity context.
                    mainIntent.addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getApplicationContext().startActivity(mainIntent);
                }
            }
        });

        // The cancel icon ends only this overlay service. Location recording keeps running.
        View stopOverlayWindow = mainOverlayView.findViewById(R.id.ivCancelWidget);

        stopOverlayWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSelf();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Removes the window added in onCreate. Without this, the overlay would stay on screen
        // after the service ends.
        windowManager.removeView(overlayLayout);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound. It only runs when started.
        return null;
    }

    @Subscribe
    public void onEvent(LocationUpdateEvent locationEvent) {

        LogUtils.logDebug(TAG, "OnReceiveLocationEvent");

        updateSpeed(locationEvent.getLocation());
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Subscribe
    public void onEvent(LocationServiceStatusEvent locationServiceStatusEvent) {
        LogUtils.logDebug(TAG, "OnLocationServiceStatusChange");

        // BackgroundLocationService posts status 503 when it is destroyed, so the overlay closes
        // together with it.
        if (locationServiceStatusEvent.status == 503) {
            stopSelf();
        }
    }

    public final void updateSpeed(Location location) {
        if (location != null) {
            // The converted speed is rounded to the nearest whole number before it is displayed.
            int convertedSpeed = (int) Math.round(SpeedCalculator.convertSpeed(location.getSpeed(), 0));
            updateSpeedDigits(convertedSpeed, speedView);
        }
    }

    /**
     * All three digit views are cleared first, so a shorter number leaves no stale leading digits.
     */
    public final void updateSpeedDigits(int speed, View widgetOverlayView) {

        List<CustomTextView> textViewList = new ArrayList<>();
        CustomTextView speedDigit1 = widgetOverlayView.findViewById(R.id.speed_digit_1);
        CustomTextView speedDigit2 = widgetOverlayView.findViewById(R.id.speed_digit_2);
        CustomTextView speedDigit3 = widgetOverlayView.findViewById(R.id.speed_digit_3);

        speedDigit1.setText(null);
        speedDigit2.setText(null);
        speedDigit3.setText(null);

        textViewList.add(speedDigit1);
        textViewList.add(speedDigit2);
        textViewList.add(speedDigit3);

        String speedString = String.valueOf(speed);
        // Values of 999 and above show as 999, because only three digit views exist.
        if (speed >= 999) {
            speedString = "999";
        }
        char[] textDigits = speedString.toCharArray();
        // fill the digit views from the right
        int listCount = 2;
        // Example: a speed of 42 puts "2" in digit 3 and "4" in digit 2, and leaves digit 1 blank.
        for (int i = textDigits.length - 1; i >= 0; i--) {
            textViewList.get(listCount).setText(String.valueOf(textDigits[i]));
            listCount -= 1;
        }
    }
}
