/*
 * Feeds CameraFrameEncoder.encode a synthetic NV21 frame, decodes the returned JPEG with
 * BitmapFactory, and checks its size and brightness after rotation.
 */
package id.holding.absensi_mobile

import android.graphics.BitmapFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CameraFrameEncoderTest {
    // A grey frame, 16 high: its left half dark, its right half bright.
    private fun encode(rotation: Int, width: Int = 32) = CameraFrameEncoder.encode(mapOf(
        "format" to "nv21", "unmirror" to false, "width" to width, "height" to 16, "bytesPerRow" to width,
        "rotation" to rotation, "bytes" to ByteArray(width * 24) { i ->
            (if (i >= width * 16) 128 else if (i % width < width / 2) 20 else 230).toByte()
        },
    )).let { BitmapFactory.decodeByteArray(it, 0, it.size) }

    @Test
    fun turnsFrameClockwise() {
        val bitmap = encode(90)
        // A 32x16 frame turned 90 degrees decodes as 16 wide and 32 high.
        assertEquals(16 to 32, bitmap.width to bitmap.height)
        // The dark half turns to the top (blue, the low byte, tells).
        assertTrue(bitmap.getPixel(8, 4) and 0xFF < 60 && bitmap.getPixel(8, 28) and 0xFF > 190)
    }

    @Test
    fun keepsSizeUnrotatedAndRefusesOddWidth() {
        assertEquals(32 to 16, encode(0).let { it.width to it.height })
        // NV21 pairs each chroma sample across two columns, so a 31-wide frame is expected to
        // throw.
        assertThrows(IllegalArgumentException::class.java) { encode(0, width = 31) }
    }
}
