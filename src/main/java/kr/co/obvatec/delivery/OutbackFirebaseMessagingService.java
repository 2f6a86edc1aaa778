/*
 * Receives push messages and turns their data payloads into system notifications. Two payload
 * shapes are recognised: title, content, contentType and url build a notification that opens
 * ActivityDelivery, whose checkIntent reads those same extras; title and body go through
 * sendNotification, which opens ActivityMain and may attach pictures downloaded by
 * getBitmapfromUrl. Messages with no sender, no data or neither shape show nothing. onNewToken
 * stores each new registration token in SharedPrefData.
 */
package kr.co.Obvatec.delivery;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import kr.co.Obvatec.ActivityMain;
import kr.co.Obvatec.R;

public class OutbackFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * channelId names the channel sendNotification posts to; the first payload shape posts to
     * fcm_default_channel instead.
     */
    String channelName = "outback_push";
    String channelId = "outback";

    @Override
    public void onCreate() {
        Logger.debug("OutbackFirebaseMessagingService created.....");
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null)
            return;

        if(remoteMessage.getFrom() == null) {
            return;
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.debug("From: " + remoteMessage.getFrom());
            Logger.debug("Message data payload: " + remoteMessage.getData());

            Map<String, String> params = remoteMessage.getData();

            // First shape: all four keys must be present. The extras match what
            // ActivityDelivery.checkIntent expects, and SINGLE_TOP lets an ActivityDelivery
            // already on top take the intent through onNewIntent instead of starting a new
            // instance.
            if(params.containsKey("title") && params.containsKey("content") && params.containsKey("contentType") && params.containsKey("url")) {

                Intent intent = new Intent(this, ActivityDelivery.class);
                intent.putExtra("isFromFCM", true);
                intent.putExtra("url", params.get("url"));
                intent.putExtra("contentType", params.get("contentType"));
                if (params.containsKey("isMember"))
                    intent.putExtra("isMember", params.get("isMember"));
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT means every notification of this shape
                // shares one PendingIntent whose extras are replaced by the newest message; newer
                // Android versions require a mutability flag such as FLAG_IMMUTABLE.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // An empty title falls back to a fixed default title.
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this, "fcm_default_channel")
                                .setSmallIcon(R.drawable.ic_noti_delivery)
                                .setContentTitle(params.get("title").isEmpty() ? "아웃백 딜리버리" : params.get("title"))
                                .setContentText(params.get("content"))
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setVibrate(new long[]{100, 100})
                                .setContentIntent(pendingIntent);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Since android Oreo notification channel is needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel that already exists leaves its importance as first set,
                    // so repeating this for every message changes nothing.
                    NotificationChannel channel = new NotificationChannel("fcm_default_channel",
                            "Channel human readable title",
                            NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);
                }

                // Fixed id 0, so each new notification of this shape replaces the previous one
                // instead of stacking.
                notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
            } else if (params.containsKey("title") && params.containsKey("body")) {

                // Second shape, needing title and body; link, image and icon are optional and stay
                // null when absent.
                String title = params.get("title");
                String message = params.get("body");
                String pushUrl = params.get("link");

                String imageUrl = params.get("image");

                String iconUrl = params.get("icon");

                //log data
                Iterator<String> keys = params.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = params.get(key);
                    Log.i("TEST", key + " = " + value);
                }

                RemoteMessage.Notification notification = remoteMessage.getNotification();
                // A blank title or body in the data falls back to the notification payload's title
                // or body, when the message has one.
                sendNotification(((title == null || title.equals("")) && notification != null ? notification.getTitle() : title)
                        , (message == null || message.equals("")) && notification != null ? notification.getBody() : message
                        , pushUrl, imageUrl, iconUrl);
            }
        }
    }

    /**
     * Builds a notification that opens ActivityMain with PUSH_URL, TITLE and MESSAGE extras. Both
     * the PendingIntent request code and the notification id come from the current time cast to
     * int, so separate messages get separate notifications and keep their own extras.
     */
    private void sendNotification(String title, String message, String pushUrl, String imageUrl, String iconUrl) {

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
        intent.putExtra("PUSH_URL", pushUrl);
        intent.putExtra("TITLE", title);
        intent.putExtra("MESSAGE", message);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId);

        // Messages over 50 characters get expandable big text, but an image replaces that style
        // below, since only the last setStyle call counts.
        if (message.length() > 50) {
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }
        if (imageUrl != null) {
            if (iconUrl != null) {
                // With both URLs, the picture and the expanded large icon are fetched separately;
                // with only an image, one download serves for both.
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(getBitmapfromUrl(imageUrl)).bigLargeIcon(getBitmapfromUrl(iconUrl)))
                        .setSmallIcon(R.drawable.ic_launcher);
            } else {
                Bitmap imageBitmap = getBitmapfromUrl(imageUrl);
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(imageBitmap).bigLargeIcon(imageBitmap))
                        .setSmallIcon(R.drawable.ic_launcher);
            }
        }

        // setLargeIcon fetches imageUrl once more; with a null URL getBitmapfromUrl returns null,
        // so no large icon is shown.
        Notification notification = notificationBuilder
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri)
                .setVibrate(new long[]{100, 100})
                .setLargeIcon(getBitmapfromUrl(imageUrl))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentText(message)
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH));
        }
        try {
            notificationManager.notify((int) System.currentTimeMillis(), notification);
        } catch (Exception e) {
        }
    }

    /**
     * Downloads and decodes an image on the calling thread; any failure, including a null or
     * malformed URL or a stream that cannot be decoded, gives null.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                // Runs after the stream is closed, whether decoding succeeded or threw.
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.i("TEST", e.toString());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onNewToken(String newToken) {
        Logger.debug("NEW Token : " + newToken);
        // Stored under FCM_TOKEN_S; each new token overwrites the previous one.
        SharedPrefData.putString(this, SharedPrefData.FCM_TOKEN_S, newToken);
        super.onNewToken(newToken);
    }
}
