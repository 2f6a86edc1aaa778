/*
 * Takes each shown value from the data map first, and an empty string there counts as absent. For
 * example, a data title "" with a notification title "Sale" gives "Sale". The image text is parsed
 * into a Uri.
 */
package kr.co.obvatec

import android.net.Uri
import com.google.firebase.messaging.RemoteMessage

/**
 * A push message as the notification shows it: each value from the data keys (title, body, link,
 * image), else from the notification payload.
 */
class RemoteMessageEntity(notification: RemoteMessage.Notification?, data: Map<String, String>) {
    val title: String? = data["title"]?.ifEmpty { null } ?: notification?.title
    val content: String? = data["body"]?.ifEmpty { null } ?: notification?.body
    val link: String? = data["link"]?.ifEmpty { null } ?: notification?.link?.toString()
    val image: Uri? = data["image"]?.ifEmpty { null }?.let { Uri.parse(it) } ?: notification?.imageUrl
}
