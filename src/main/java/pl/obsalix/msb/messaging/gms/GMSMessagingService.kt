package pl.obsalix.msb.messaging.gms

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import unnamed.AnalyticsHub

/**
 * Every callback calls super first, then reports to AnalyticsHub; the hub receives no payload, so
 * all event kinds look alike there.
 */
public class GMSMessagingService : FirebaseMessagingService()
{
    /**
     * Called if the FCM registration token is updated. This may occur if the security of
     * the previous token had been compromised. This is called when the app first runs and a
     * new token for sending messages to your app is generated.
     */
    override fun onNewToken(token: String) {
        // The token itself is not forwarded; only the fact that an event happened is reported.
        super.onNewToken(token)
        AnalyticsHub.instance.onMessagingEvent()
    }

    /**
     * Called when the FCM server deletes pending messages.
     */
    override fun onDeletedMessages() {
        super.onDeletedMessages()
        AnalyticsHub.instance.onMessagingEvent()
    }

    /**
     * Called when message is sent to server.
     */
    override fun onMessageSent(msgId: String) {
        super.onMessageSent(msgId)
        AnalyticsHub.instance.onMessagingEvent()
    }

    /**
     * Called when an error occurs during message sending.
     * msgId String: Reference to a message that is being sent.
     * exception Exception: Describes an error that has occurred.
     */
    override fun onSendError(msgId: String, exception: Exception)
    {
        super.onSendError(msgId, exception)
        AnalyticsHub.instance.onMessagingEvent()
    }

    /**
     * Called when a message is received.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        AnalyticsHub.instance.onMessagingEvent()
    }
}
