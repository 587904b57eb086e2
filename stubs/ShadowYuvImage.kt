// Stand-in for YuvImage's native JPEG encoder, which Robolectric lacks.
package id.holding.absensi_mobile

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.YuvImage
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(YuvImage::class)
class ShadowYuvImage {
    @RealObject lateinit var image: YuvImage

    @Implementation
    fun compressToJpeg(rectangle: Rect, quality: Int, stream: OutputStream): Boolean {
        // Ignores rectangle and encodes the whole image, unlike Android's YuvImage, which
        // compresses only the given rectangle.
        val (width, height, data) = Triple(image.width, image.height, image.yuvData)
        fun channel(value: Double) = value.toInt().coerceIn(0, 255)
        val pixels = IntArray(width * height) { i ->
            val vu = width * height + i / width / 2 * width + i % width / 2 * 2
            val luma = data[i].toInt() and 0xFF
            val v = (data[vu].toInt() and 0xFF) - 128
            val u = (data[vu + 1].toInt() and 0xFF) - 128
            Color.rgb(channel(luma + 1.402 * v), channel(luma - 0.344 * u - 0.714 * v), channel(luma + 1.772 * u))
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
            .compress(Bitmap.CompressFormat.JPEG, quality, stream)
    }
}
