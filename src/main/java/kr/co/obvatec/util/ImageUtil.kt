/*
 * Prepares photo files: it copies a content Uri into a temp .jpg in the app cache, rewrites a file
 * upright from its EXIF orientation or recompresses it, and deletes the cache's jpg files.
 * Rotation and recompression overwrite the file passed in and return that same File, or null when
 * writing fails. getFileFromURITarget29 needs a display name from getFilePath before it copies
 * anything, and its output files match what cacheDirFileClear removes.
 */
package kr.co.obvatec.util

import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns

import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

fun rotateImageFile(photoFile: File?): File? {
    if (photoFile == null) return null
    var resultPhotoFile: File?
    val bitmap = BitmapFactory.decodeFile(photoFile.path)
    var exif: ExifInterface? = null
    try {
        exif = ExifInterface(photoFile.path)
    } catch (e: IOException) {
        e.printStackTrace()
    }
    // Without readable EXIF data the file is returned unchanged
    val orientation = exif?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    resultPhotoFile = photoFile
    // Only the three pure rotations are handled; flipped, transposed or normal orientations leave
    // the file as it was.
    when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_270 -> resultPhotoFile = createRotatedImageFile(photoFile, bitmap, 270)
        ExifInterface.ORIENTATION_ROTATE_90 -> resultPhotoFile = createRotatedImageFile(photoFile, bitmap, 90)
        ExifInterface.ORIENTATION_ROTATE_180 -> resultPhotoFile = createRotatedImageFile(photoFile, bitmap, 180)
    }
    return resultPhotoFile
}

fun createRotatedImageFile(photoFile: File, image: Bitmap, degree: Int): File? {
    var returnFile: File? = photoFile
    val matrix = Matrix()
    matrix.postRotate(degree.toFloat())
    // Rotating by 90 or 270 swaps the sides, so a 4000x3000 bitmap comes out 3000x4000.
    val resizedBitmap = Bitmap.createBitmap(image, 0, 0, image.width, image.height, matrix, true)
    // The source bitmap is recycled here, so the caller must not use it after this call.
    image.recycle()
    try {
        // The JPEG written by compress carries no EXIF, so a later rotateImageFile call on the
        // same file finds no rotation.
        FileOutputStream(photoFile).use { out ->
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
        }
    } catch (e: IOException) {
        returnFile = null
    }

    return returnFile
}

fun createResizeImageFile(photoFile: File?): File? {
    if (photoFile == null) return null
    var returnFile: File? = photoFile
    val matrix = Matrix()
    val bitmap = BitmapFactory.decodeFile(photoFile.path) ?: return null
    // The identity matrix keeps size and orientation; only the rewrite at JPEG quality 50 shrinks
    // the file.
    val resizedBitmap = Bitmap.createBitmap(BitmapFactory.decodeFile(photoFile.path), 0, 0, bitmap.width, bitmap.height, matrix, true)
    try {
        FileOutputStream(photoFile).use { out ->
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out)
            out.flush()
        }
    } catch (e: IOException) {
        returnFile = null
    }

    return returnFile
}

fun getFilePath(context: Context, uri: Uri?): String? {
    var cursor: Cursor? = null
    val proj = arrayOf(OpenableColumns.DISPLAY_NAME)

    try {
        // Yields the provider's display name, not a file-system path; a null uri throws on the !!
        // and an empty result gives null.
        cursor = context.contentResolver.query(uri!!, proj, null, null, null)
        return if (cursor != null && cursor.moveToFirst()) {
            cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
        } else null
    } finally {
        cursor?.close()
    }
}

fun getFileFromURITarget29(context: Context?, uri: Uri?): File? {
    if (context == null) return null
    if (uri == null) return null
    var tempFile: File? = null
    var fileDescriptor: ParcelFileDescriptor? = null
    try {
        // Without a display name from getFilePath, or without a descriptor, nothing is copied and
        // null is returned.
        fileDescriptor = context.contentResolver.openFileDescriptor(uri, "r", null)
        val filename = getFilePath(context, uri)
        if (fileDescriptor != null && filename != null) {
            val inputStream = FileInputStream(fileDescriptor.fileDescriptor)
            // createTempFile adds its own unique part to the prefix, so repeated calls do not
            // overwrite each other.
            tempFile = File.createTempFile("vantage_" + System.currentTimeMillis() / 7, ".jpg", context.cacheDir)
            val outputStream = FileOutputStream(tempFile)
            var read: Int
            val buffers = ByteArray(4096)
            // Copies in 4096-byte chunks until read reports -1 at end of stream.
            while (inputStream.read(buffers).also { read = it } != -1) {
                outputStream.write(buffers, 0, read)
            }
            inputStream.close()
            outputStream.flush()
            outputStream.close()
        }
    } catch (e: IOException) {
        e.printStackTrace()
    } finally {
        fileDescriptor?.close()
    }
    return tempFile
}

fun cacheDirFileClear(context: Context) {
    val filePath = context.cacheDir.absolutePath
    val dir = File(filePath)
    // Matches any name ending in "jpg", even without a dot, and only at the top level of the cache
    // directory.
    val fileList = dir.listFiles(FileFilter { pathname -> pathname.name.endsWith("jpg") })
    if (fileList == null) {
        return
    }

    for (tempFile in fileList) {
        fileDelete(tempFile.absolutePath)
    }
}

fun fileDelete(filePath: String?) {
    if (filePath == null) {
        return
    }
    try {
        val file = File(filePath)
        // Missing files are skipped, and a failed delete goes unnoticed because its result is not
        // checked.
        if (file.exists()) {
            file.delete()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

}
