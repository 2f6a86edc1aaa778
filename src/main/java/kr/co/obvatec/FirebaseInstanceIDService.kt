/*
 * Receives FCM tokens and messages and turns each message into a system notification. Tokens from
 * requestFirebaseInstanceId or onNewToken go into UserInfoDataPool.pushToken. onMessageReceived
 * wraps the notification and data payload in RemoteMessageEntity and hands it to sendNotification.
 * That method builds a notification that opens ActivityMain with the push extras and adds a
 * downloaded image when the URI is absolute. It also creates the channel before posting.
 */
package kr.co.obvatec

import android.content.Context
import android.content.Intent
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kr.co.Obvatec.ActivityMain

/**
 * Intent extra keys. Whatever reads the extras must use these same constants.
 */
val KEY_PUSH_START = "KEY_PUSH_START"
val KEY_PUSH_DATA_URL = "KEY_PUSH_DATA_URL"

/**
 * Fetches the current token asynchronously. On failure it logs, reports to Crashlytics and leaves
 * pushToken unchanged.
 */
fun requestFirebaseInstanceId() {
    FirebaseMessaging.getInstance().token.addOnCompleteListener {
        if (!it.isSuccessful) {
            Log.e(
                "getFirebaseInstanceId",
                "getInstanceId failed", it.exception
            )

            // The task exception is wrapped in a new Throwable before it is recorded.
            it.exception?.let { exception -> FirebaseCrashlytics.getInstance().recordException(Throwable(exception)) }
            return@addOnCompleteListener
        }

        UserInfoDataPool.pushToken = it.result
        Log.e("getFirebaseInstanceId", "NewToken received")
    }
}

class FirebaseInstanceIDService : FirebaseMessagingService() {

    private val TAG = "FirebaseInstanceIDService"

    /*
     * 새로 발급된 FCM 등록 토큰을 저장.
     */
    override fun onNewToken(pushToken: String) {
        super.onNewToken(pushToken)

        // Overwrites any token stored earlier by requestFirebaseInstanceId.
        UserInfoDataPool.pushToken = pushToken

        Log.e(TAG, "onNewToken")
    }

    /*
     * 수신한 메시지로 알림을 표시
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        Log.e(TAG, "onMessageReceived $remoteMessage")

        val noti = remoteMessage.notification
        val data = remoteMessage.data

        val remoteEntity = RemoteMessageEntity(noti, data)
        sendNotification(remoteEntity)
    }

    private fun sendNotification(entity: RemoteMessageEntity) {
        Log.e(TAG, "imageUrl : ${entity.image}")
        Log.e(TAG, "link : ${entity.link}")

        // This value serves as both the PendingIntent request code and the notification id. Since
        // it comes from the current time, later messages usually get their own notification and
        // intent instead of replacing earlier ones. The Long is truncated to Int.
        val id = (System.currentTimeMillis() / 7).toInt()           // 알림의 id

        // RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : 알림 소리
        val channelId = this.getString(R.string.app_name)        // 전달할 알림 채널의 아이디
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // The channel id is the app name string, matching the channel created below on API 26 and
        // later.
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(entity.title)
            .setContentText(entity.content)
            .setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(entity.title).bigText(entity.content))
            .setAutoCancel(true)
            .setSound(soundUri)
            .setWhen(System.currentTimeMillis())
            .setContentIntent(
                PendingIntent.getActivity(
                this@FirebaseInstanceIDService, id,
                Intent(this, ActivityMain::class.java).apply {
                    // These extras tell ActivityMain that it was opened from a push and which link
                    // to use.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    putExtra(KEY_PUSH_START, true)
                    putExtra(KEY_PUSH_DATA_URL, entity.link)
                }, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT)
            )

        // The image step is best effort. A relative URI is skipped, and any load failure is only
        // logged, so the text notification still posts.
        try {
            entity.image?.let {
                if(!it.isAbsolute) return@let
                // submit().get() blocks until Glide returns the bitmap. FCM calls
                // onMessageReceived on a worker thread, not the main thread.
                val bitmap = Glide.with(this@FirebaseInstanceIDService).asBitmap().load(it).submit().get()
                notificationBuilder.apply {
                    setLargeIcon(bitmap)
                    // BigPictureStyle replaces the BigTextStyle set above. bigLargeIcon(null)
                    // hides the large icon when the notification is expanded.
                    setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null))
                }
            }
        }
        catch (e: Exception) {
            Log.e(TAG, "image uri Exception : ${entity.image}")
        }

        val notificationManager : NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Android VERSION O (API 오레오) 부터 추가된 버전 체크
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 설정한 소리, 형태로 표시될 채널 생성
            val channel = NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH)
            // Enables lights and vibration, turns off the badge and sets high importance.
            // Re-creating an existing channel does not change its importance or these settings.
            channel.apply {
                this.enableLights(true)
                this.enableVibration(true)
                this.setShowBadge(false)
            }
            notificationManager.createNotificationChannel(channel)
        }

        // Each post uses a fresh id, so earlier notifications stay visible.
        notificationManager.notify(id, notificationBuilder.build())
    }
}
