/*
 * Turns a raw NV21 camera frame, passed as an untyped argument map, into JPEG bytes. Arguments are
 * checked first, then YuvImage compresses the frame once. A non-zero rotation decodes that JPEG,
 * rotates the bitmap and compresses it again. Bad input or a failed step throws from require or
 * error, and both paths cap the result at 512 KiB.
 */
package id.holding.absensi_mobile

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import java.io.ByteArrayOutputStream

object CameraFrameEncoder {
    fun encode(arguments: Any?): ByteArray {
        val args = arguments as? Map<*, *> ?: error("Missing arguments")
        require(args["format"] == "nv21")
        require(args["unmirror"] == false)
        val width = args["width"] as? Int ?: error("Missing width")
        val height = args["height"] as? Int ?: error("Missing height")
        val rotation = args["rotation"] as? Int ?: error("Missing rotation")
        val bytes = args["bytes"] as? ByteArray ?: error("Missing bytes")
        // Sides must be even because each VU pair covers a 2x2 pixel block; 640x480 passes,
        // 641x480 fails.
        require(width in 2..1280 && height in 2..1280 && width % 2 == 0 && height % 2 == 0)
        // The strides passed to YuvImage are null, so rows must be packed with no padding.
        require(args["bytesPerRow"] == width)
        // NV21 holds a full-size Y plane plus a quarter-size interleaved VU plane.
        require(bytes.size == width * height * 3 / 2)
        require(rotation in listOf(0, 90, 180, 270))

        val jpegBytes = ByteArrayOutputStream().use { stream ->
            val yuv = YuvImage(
                bytes,
                ImageFormat.NV21,
                width,
                height,
                null,
            )
            require(yuv.compressToJpeg(Rect(0, 0, width, height), 92, stream))
            stream.toByteArray()
        }
        // Rotation 0 returns the first JPEG without decoding it again.
        if (rotation == 0) {
            require(jpegBytes.size <= 512 * 1024)
            return jpegBytes
        }
        val bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.size)
            ?: error("Invalid bitmap")
        var rotated: Bitmap? = null
        try {
            val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
            rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
            val output = ByteArrayOutputStream().use { stream ->
                require(rotated.compress(Bitmap.CompressFormat.JPEG, 92, stream))
                stream.toByteArray()
            }
            require(output.size <= 512 * 1024)
            return output
        } finally {
            // The guard stops the same bitmap being recycled twice if createBitmap returned its
            // source.
            if (rotated != bitmap) rotated?.recycle()
            bitmap.recycle()
        }
    }
}
