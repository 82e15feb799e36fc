/*
 * Handles taps on push notifications and home-screen shortcuts, then closes itself. onResume reads
 * the launching intent's action and looks for a matching branch. Each branch reads its extras and
 * sends one click record, built by prepareSendData and passed through sendRecords. It then opens
 * the target: a web page, a store link, an SMS composer or a call URI. No content view is set, and
 * every path ends in finish(). The fields hold per-launch state: onCreate resets them and onResume
 * fills them. Launch failures are logged, never rethrown.
 */
package pl.zenteno.android.smartpush;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import pl.zenteno.android.InAppWebView;

import unnamed.LogUtils;
import unnamed.DeviceInfo;
import unnamed.LifecycleTracker;
import unnamed.StatsSender;

public class SmartNotificationActionActivity extends Activity {
	public static final String TAG = LogUtils.makeLogTag("SmartNotificationActionActivity");

	/**
	 * Intent being launched for the current action; the web branches replace it with a plain
	 * ACTION_VIEW intent when the first launch attempt throws.
	 */
	public Intent i;
	public Bundle extras;
	public String instanceId;
	/**
	 * Value of the big_picture_button extra; in the notification branches a non-null value
	 * replaces "N" as the record's source field.
	 */
	public String bigPictureButton;
	public int campaignId;
	/**
	 * Chooses how web URLs open: 0 shows InAppWebView with inapp_like_browser_view true. It is
	 * also the default when the extra is missing. 1 shows InAppWebView with false, and any other
	 * value hands the URL to an external ACTION_VIEW handler.
	 */
	public int browserType;
	/**
	 * Click time from formatDate, taken once per onResume and shared by whichever branch runs.
	 */
	public String timestamp;

	public StatsSender tracker;
	
	/**
	 * The pattern yyyyMMddHHmmss gives fourteen digits with no separators, in the default time
	 * zone and locale. A new SimpleDateFormat is built on each call, so no formatter instance is
	 * shared between calls.
	 */
	public final String formatDate(Date start) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		
		return dateFormat.format(start);
	}
	
    // Record format: instanceId;campaignId;timestamp;source#$#
    public final String prepareSendData(String instanceId, int campaignId, String timestamp, String source) {
        // Example: instanceId "abc", campaignId 42, timestamp T and source "N" give
        // "abc;42;T;N#$#". A null instanceId or source is joined as the text "null". No field is
        // escaped, so a ';' inside a value shifts the fields for anything that splits the record.
        return instanceId + ";" + campaignId + ";" + timestamp + ";" + source + "#$#";
    }
    
    /**
     * Each action branch in onResume calls this exactly once, before it tries to open the target.
     * The click is therefore recorded even when the launch later fails.
     */
    public final void sendRecords(String sendData) {
        tracker.send(sendData);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LifecycleTracker.get(this).register(this);

		// Clears per-launch state so a new instance starts with no leftover campaign data;
		// onResume fills these fields again.
		i = null;
		extras = null;
		instanceId = null;
		bigPictureButton = null;
		campaignId = 0;
		timestamp = null;
		browserType = 0;

		LogUtils.logInfo(TAG, "onCreate package: " + this.getApplicationInfo().processName);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Releases the last intent, extras and record fields when the activity is torn down.
		i = null;
		extras = null;
		instanceId = null;
		bigPictureButton = null;
		campaignId = 0;
		timestamp = null;

		LogUtils.logInfo(TAG, "onDestroy");
	}

    @Override
	public void onNewIntent(Intent intent) {
    	// Extras of the new intent are only checked for presence and logged. setIntent is not
    	// called, so a later onResume still reads, through getIntent(), the intent that started
    	// the activity.
    	Bundle extras = intent.getExtras();
    	
		LogUtils.logInfo(TAG, "onNewIntent");
    	
 	   	if (extras != null) {
 		   	LogUtils.logInfo(TAG, "onNewIntent bundle not null!");
 	   	}
    } 

	
	@Override
	public void onResume() {
		super.onResume();

		LogUtils.logInfo(TAG, "onResume");

		// Both values are computed before the action is known, so every branch records the same
		// instance id and timestamp for this resume.
		instanceId = DeviceInfo.getInstanceId(getApplicationContext());
		Calendar mCal = Calendar.getInstance();
		timestamp = formatDate(mCal.getTime());
		Intent localIntent = getIntent();
		String action = localIntent.getAction();
		
	   	if (getIntent() != null) {
			LogUtils.logInfo(TAG, "intent nie null, action = " + action + " dataString:" + getIntent().getDataString());


	   		// An intent without an action matches no branch, so the activity closes without
	   		// sending a record.
	   		if (action == null) {
		    	finish();
		    	return;
	   		}
			
			// Reads campaign_id and browser_type, both defaulting to 0, records the click, then
			// opens notification_web_url according to browserType.
			if (action.equals("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_WEB")) {
				extras = getIntent().getExtras();
		       	if (extras != null) {
					campaignId = extras.getInt("campaign_id", 0);
					browserType = extras.getInt("browser_type", 0);
					LogUtils.logInfo(TAG, "ACTION_WEB browserType=" + browserType);
					
					bigPictureButton = extras.getString("big_picture_button");
					
					// Example: with no big_picture_button extra the record ends ";N#$#". With the
					// extra set to B it ends ";B#$#".
					if ( bigPictureButton == null ) {
						sendRecords(prepareSendData(instanceId, campaignId, timestamp, "N"));
					}
					else {
						sendRecords(prepareSendData(instanceId, campaignId, timestamp, bigPictureButton));
					}
					
					String notification_web_url = extras.getString("notification_web_url");
					
					LogUtils.logInfo(TAG, "url = " + notification_web_url);

					// A null or empty URL leaves the record already sent but opens nothing.
					if (notification_web_url != null) {
			    		if (notification_web_url.length() > 0) {
			    			switch (browserType) {
							case 0:
								i = new Intent(this, InAppWebView.class);
								i.putExtra("REDIRECT_URI", notification_web_url);
								i.putExtra("inapp_like_browser_view", true);
								break;
							case 1:
								i = new Intent(this, InAppWebView.class);
								i.putExtra("REDIRECT_URI", notification_web_url);
								i.putExtra("inapp_like_browser_view", false);
								break;
							default:
								i = new Intent("android.intent.action.VIEW");
								i.setData(Uri.parse(notification_web_url));
								break;
							}

			    			// The flags are added after the switch, so all three browser choices
			    			// get them, including the in-app viewer.
			    			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			    			// Any exception from the first launch falls back to a plain
			    			// ACTION_VIEW of the same URL. On that retry only
			    			// ActivityNotFoundException is caught.
			    			try {
								startActivity(i);
							} catch (Exception e) {
								LogUtils.logError(TAG, "ACTION_WEB startActivity start default system because error: " + e.toString());
								
								i = new Intent("android.intent.action.VIEW");
				    			i.setData(Uri.parse(notification_web_url));
				    			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    			try {
				    				startActivity(i);
				    			} catch (ActivityNotFoundException e2) {
				    				LogUtils.logError(TAG, "ACTION_WEB default system error: " + e2.toString());
				    			}
							}
						}
					}
		       	}

		    	// Reached even when extras were missing, so every outcome of this branch closes
		    	// the activity.
		    	finish();
		    	return;
			}
			else
			if (action.equals("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_MARKET")) {
				// The notification_market_name extra is parsed directly as the URI to view, so it
				// must already be a complete URI string. Any failure while parsing or launching is
				// logged, and the activity still finishes.
				extras = getIntent().getExtras();
		       	if (extras != null) {
					campaignId = extras.getInt("campaign_id", 0);

					bigPictureButton = extras.getString("big_picture_button");
					
					if ( bigPictureButton == null ) {
						sendRecords(prepareSendData(instanceId, campaignId, timestamp, "N"));
					}
					else {
						sendRecords(prepareSendData(instanceId, campaignId, timestamp, bigPictureButton));
					}
					
					String notification_market_name = extras.getString("notification_market_name");
					
					try {
					i = new Intent("android.intent.action.VIEW");
	    			i.setData(Uri.parse(notification_market_name));
	    			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			startActivity(i);
					} catch (Exception e) {
						LogUtils.logError(TAG, "Handle market error: " + e.toString());
					}
		       	}

		    	finish();
		    	return;
			}
			else
			if (action.equals("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_SMS")) {
				// notification_smsto becomes the viewed URI, and sms_body is copied across under
				// the same key so a messaging app can prefill the text. A null body is passed on
				// as null.
				extras = getIntent().getExtras();
		       	if (extras != null) {
					campaignId = extras.getInt("campaign_id", 0);

					bigPictureButton = extras.getString("big_picture_button");
					
					if ( bigPictureButton == null ) {
						sendRecords(prepareSendData(instanceId, campaignId, timestamp, "N"));
					}
					else {
						sendRecords(prepareSendData(instanceId, campaignId, timestamp, bigPictureButton));
					}
					
					String notification_smsto = extras.getString("notification_smsto");
					String sms_body = extras.getString("sms_body");
					
					try {
					i = new Intent("android.intent.action.VIEW");
			    	i.setData(Uri.parse(notification_smsto));
			    	i.putExtra("sms_body", sms_body);
			    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	
						startActivity(i);
					} catch (Exception e) {
						LogUtils.logError(TAG, "Handle sms error: " + e.toString());
					}
		       	}

		    	finish();
		    	return;
			}
			else
			if (action.equals("pl.zenteno.android.mobiempush.ACTION_NOTIFICATION_CLICK2CALL")) {
				// Uses ACTION_VIEW on the number extra rather than a dial action, so the extra
				// must be a full URI, such as a tel: one, for a handler to match.
				extras = getIntent().getExtras();
		       	if (extras != null) {
					campaignId = extras.getInt("campaign_id", 0);

					bigPictureButton = extras.getString("big_picture_button");
					
					if ( bigPictureButton == null ) {
						sendRecords(prepareSendData(instanceId, campaignId, timestamp, "N"));
					}
					else {
						sendRecords(prepareSendData(instanceId, campaignId, timestamp, bigPictureButton));
					}
					
					String notification_call_number = extras.getString("notification_call_number");

					try {
					i = new Intent("android.intent.action.VIEW");
			    	i.setData(Uri.parse(notification_call_number));
			    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	
						startActivity(i);
					} catch (Exception e) {
						LogUtils.logError(TAG, "Handle click2call error: " + e.toString());
					}
		       	}

		    	finish();
		    	return;
			}
            else
            if (action.equals("pl.zenteno.android.mobiempush.ACTION_SHORTCUT_WEB")) {
				// Mirrors the notification web branch but reads shortcut_web_url and always
				// records source "S"; big_picture_button is not consulted.
				extras = getIntent().getExtras();
		       	if (extras != null) {
					campaignId = extras.getInt("campaign_id", 0);
					browserType = extras.getInt("browser_type", 0);
					
					sendRecords(prepareSendData(instanceId, campaignId, timestamp, "S"));

					String shortcut_web_url = extras.getString("shortcut_web_url");
					
					if (shortcut_web_url != null) {
			    		if (shortcut_web_url.length() > 0) {
			    			switch (browserType) {
							case 0:
								i = new Intent(this, InAppWebView.class);
								i.putExtra("REDIRECT_URI", shortcut_web_url);
								i.putExtra("inapp_like_browser_view", true);
								break;
							case 1:
								i = new Intent(this, InAppWebView.class);
								i.putExtra("REDIRECT_URI", shortcut_web_url);
								i.putExtra("inapp_like_browser_view", false);
								break;
							default:
								i = new Intent("android.intent.action.VIEW");
								i.setData(Uri.parse(shortcut_web_url));
								break;
							}

			    			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			    			// Same two-step launch as the notification web branch: any exception
			    			// triggers an ACTION_VIEW retry, which catches only
			    			// ActivityNotFoundException.
			    			try {
								startActivity(i);
							} catch (Exception e) {
								LogUtils.logError(TAG, "ACTION_WEB startActivity start default system because error: " + e.toString());
								
								i = new Intent("android.intent.action.VIEW");
				    			i.setData(Uri.parse(shortcut_web_url));
				    			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    			try {
				    				startActivity(i);
				    			} catch (ActivityNotFoundException e2) {
				    				LogUtils.logError(TAG, "ACTION_WEB default system error: " + e2.toString());
				    			}
							}
						}
					}
		       	}
		       	
		       	finish();
		    	return;
            }
			else
            if (action.equals("pl.zenteno.android.mobiempush.ACTION_SHORTCUT_MARKET")) {
				// The shortcut market, SMS and call branches match their notification
				// counterparts. They differ only in the fixed "S" source and the
				// shortcut_-prefixed extra keys.
				extras = getIntent().getExtras();
		       	if (extras != null) {
					campaignId = extras.getInt("campaign_id", 0);
					
					sendRecords(prepareSendData(instanceId, campaignId, timestamp, "S"));
					
					String shortcut_market_name = extras.getString("shortcut_market_name");
					
					try {
					i = new Intent("android.intent.action.VIEW");
	    			i.setData(Uri.parse(shortcut_market_name));
	    			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			startActivity(i);
					} catch (Exception e) {
						LogUtils.logError(TAG, "Handle market error: " + e.toString());
					}
		       	}

		    	finish();
		    	return;
			}
			else
            if (action.equals("pl.zenteno.android.mobiempush.ACTION_SHORTCUT_SMS")) {
				extras = getIntent().getExtras();
		       	if (extras != null) {
					campaignId = extras.getInt("campaign_id", 0);
					
					sendRecords(prepareSendData(instanceId, campaignId, timestamp, "S"));
					
					String shortcut_smsto = extras.getString("shortcut_smsto");
					String sms_body = extras.getString("sms_body");

					try {
					i = new Intent("android.intent.action.VIEW");
	    			i.setData(Uri.parse(shortcut_smsto));
	    			i.putExtra("sms_body", sms_body);
	    			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			startActivity(i);
					} catch (Exception e) {
						LogUtils.logError(TAG, "Handle sms error: " + e.toString());
					}
		       	}
		       	
		    	finish();
		    	return;
            }
            else
            if (action.equals("pl.zenteno.android.mobiempush.ACTION_SHORTCUT_CLICK2CALL")) {
				extras = getIntent().getExtras();
		       	if (extras != null) {
					campaignId = extras.getInt("campaign_id", 0);
					
					sendRecords(prepareSendData(instanceId, campaignId, timestamp, "S"));
					
					String shortcut_call_number = extras.getString("shortcut_call_number");

					try {
					i = new Intent("android.intent.action.VIEW");
	    			i.setData(Uri.parse(shortcut_call_number));
	    			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			startActivity(i);
					} catch (Exception e) {
						LogUtils.logError(TAG, "Handle click2call error: " + e.toString());
					}
		       	}
		       	
		    	finish();
		    	return;
			}
		}

		// Actions that match no branch end here and finish without sending any record.
		finish();
	}
}
