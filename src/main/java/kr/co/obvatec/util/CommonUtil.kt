/*
 * Stateless helpers: toasts shown only over a live activity, null-tolerant emptiness checks and
 * JSON lookups, MD5 and AES-CTR output as hex, Uri and File conversion, and null guards for
 * lambdas. The resource-id toasts resolve their text and defer to the string forms, and encrypt
 * hands its ciphertext to byteArrayToHexString.
 */
package kr.co.obvatec.util

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Toast

import com.google.gson.Gson

import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.HashMap

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import org.json.JSONObject

/**
 * Shows nothing unless isAliveContext finds an AppCompatActivity behind the context that is
 * neither finishing nor destroyed, so an application context never toasts.
 */
fun toast(context: Context, msg: String) {
    if(isAliveContext(context)){
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }
}
fun toast(context: Context, resId: Int) {
    if(isAliveContext(context)){
        toast(context, context.getString(resId))
    }
}
fun toastShort(context: Context, msg: String) {
    if(isAliveContext(context)){
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
fun toastShort(context: Context, resId: Int) {
    if(isAliveContext(context)){
        toastShort(context, context.getString(resId))
    }
}

/**
 * True only when the package has a launch intent, so an installed app without a launcher entry
 * counts as absent.
 */
fun isAppInstalled(ctx: Context, pkgName: String): Boolean {
    val pm = ctx.packageManager
    val intent = pm.getLaunchIntentForPackage(pkgName)
    return intent != null
}

fun isEmpty(list: List<*>?): Boolean = list?.isEmpty() ?: true
fun isEmpty(map: Map<*, *>?): Boolean = map?.isEmpty() ?: true
fun isEmpty(array: Array<*>?) : Boolean = array?.isEmpty() ?: true
fun hasItem(list: List<Any>?, position: Int): Boolean = list?.getOrNull(position) != null

/**
 * Longer input is cut to maxLength characters plus "...", so "abcdef" with 3 gives "abc..."; null
 * or short input comes back unchanged.
 */
fun ellipsize(input: String?, maxLength: Int): String? = input?.takeIf { it.length > maxLength }?.let {
    it.substring(0, maxLength).plus("...")
} ?: input

@SuppressLint("DefaultLocale")
@Throws(IOException::class)
fun getMD5(plain: String): String {
    var md5 = ""
    try {
        val md = MessageDigest.getInstance("MD5")
        md.update(plain.toByteArray())
        val bytes = md.digest()
        // Each digest byte of the UTF-8 input becomes two lowercase hex digits, 32 characters in
        // all; if MD5 is unavailable the empty string is returned.
        md5 = bytes.joinToString("") { "%02x".format(it) }
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }
    return md5
}

fun getJsonParamValueString(jsonString: String?, param: String): String? {

    // Null, malformed JSON, a missing key or a value whose text is empty all return null before
    // the value is read.
    val obj = jsonString?.run {
        try {
            if(JSONObject(jsonString).has(param) && JSONObject(jsonString).getString(param).isNotEmpty()) { jsonString }
            else null
        } catch (e: Exception) {
            null
        }
    } ?: return null

    // getString turns a non-string value into text, so {"n":5} with "n" gives "5".
    return JSONObject(obj.toString()).getString(param)
}

fun getJsonParamValueJSONObject(jsonString: String?, param: String): JSONObject? {
    val obj = jsonString?.run {
        try {
            if(JSONObject(jsonString).has(param) && JSONObject(jsonString).getString(param).isNotEmpty()) { jsonString }
            else null
        } catch (e: Exception) {
            null
        }
    } ?: return null
    // After the same gate, a value that is not a JSON object, such as a plain string, gives null.
    return try {
        JSONObject(obj.toString()).getJSONObject(param)
    } catch (e: Exception) {
        null
    }
}

fun getMapToJsonString(jsonString: String?): Map<String, String>? {
    val TAG = "getMapToJsonString"
    Log.e(TAG, "jsonString : $jsonString")
    var finalMap : MutableMap<String, String>? = null
    jsonString?.let {
        try {
            val obj = JSONObject(jsonString)
            // The cast is unchecked, so the map holds Gson's own runtime types, for example a
            // Double for a JSON number, whatever the declared value type.
            @Suppress("UNCHECKED_CAST")
            val getMap: MutableMap<String, String>? = Gson().fromJson(
                obj.toString(),
                HashMap::class.java
            ) as MutableMap<String, String>?
            Log.e(TAG, "map : $getMap")
            finalMap = getMap
        } catch (e: Exception) {
            Log.e(TAG, "Exception : $e ")
            finalMap = null
        }
    }
    return finalMap
}

fun String.toUri(): Uri = Uri.parse(this)

fun File.toUri() = Uri.fromFile(this)

fun Uri.toFile(): File {
    // Any other scheme, such as content, throws IllegalArgumentException, as does a null path.
    require(scheme == ContentResolver.SCHEME_FILE) { "Uri lacks 'file' scheme: $this" }
    val path = requireNotNull(path) { "Uri path is null: $this" }
    return File(path)
}

fun encrypt(password: String, keyBase64: String, ivHex: String): String {
    try {
        // The decoded key length picks AES-128, -192 or -256; the IV is the string's bytes taken
        // as they are and must total 16.
        val secretKey = SecretKeySpec(Base64.decode(keyBase64, Base64.DEFAULT), "AES")
        val ivParameterSpec = IvParameterSpec(ivHex.toByteArray())
        // CTR without padding keeps the ciphertext as long as the input, so a 5-byte password
        // yields 10 hex characters; any exception returns the empty string.
        val cipher = Cipher.getInstance("AES/CTR/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec)
        return password.toByteArray().run {
            byteArrayToHexString(cipher.doFinal(this))
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ""
}

/**
 * Negative bytes also give exactly two digits: -1 becomes "ff", 10 becomes "0a".
 */
fun byteArrayToHexString(bytes: ByteArray): String {
    val sb = StringBuilder()
    for (i in bytes.indices) {
        sb.append(String.format("%02x", bytes[i]))
    }
    return sb.toString()
}

/**
 * Null as soon as any argument is null, else the block's result, which may itself be null, so null
 * alone does not tell which case occurred.
 */
fun <T1: Any, T2: Any, R: Any> safeLet(p1: T1?, p2: T2?, block: (T1, T2) -> R?): R? {
    p1 ?: return null
    p2 ?: return null
    return block(p1, p2)
}

fun <T1: Any, T2: Any, T3: Any, R: Any> safeLet(p1: T1?, p2: T2?, p3: T3?, block: (T1, T2, T3) -> R?): R? {
    p1 ?: return null
    p2 ?: return null
    p3 ?: return null
    return block(p1, p2, p3)
}

fun <T1: Any, T2: Any, T3: Any, T4: Any, T5: Any, R: Any> safeLet(p1: T1?, p2: T2?, p3: T3?, p4: T4?, p5: T5?, block: (T1, T2, T3, T4, T5) -> R?): R? {
    p1 ?: return null
    p2 ?: return null
    p3 ?: return null
    p4 ?: return null
    p5 ?: return null
    return block(p1, p2, p3, p4, p5)
}

fun <T1: Any, R: Any> safeWith(receiver: T1?, block: (T1) -> R?): R? {
    receiver ?: return null
    return block(receiver)
}

/**
 * GONE rather than INVISIBLE, so a hidden view gives up its layout space.
 */
fun Boolean.toVisibleOrGone(): Int = if(this) View.VISIBLE else View.GONE
