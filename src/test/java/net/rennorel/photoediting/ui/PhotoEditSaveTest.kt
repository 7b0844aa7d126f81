/*
 * Covers saving an edited photo into the media store, and the back-button flow of the photo
 * editor. The ShadowDecodingMedia shadow makes MediaStore.Images.Media.getBitmap decode real image
 * data, and native graphics mode gives real pixels to check. For the save test, MediaStoreStandIn
 * is registered under the "media" authority, and the test reads its _data and is_pending columns
 * back through the content resolver. openEditor, idle, click and the other helpers are inherited
 * from PhotoEditTestBase.
 */
package net.rennorel.photoediting.ui

import android.graphics.BitmapFactory
import android.graphics.Color
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import events.EmojiClickedEvent
import media.MediaStoreStandIn
import net.rennorel.photoediting.R
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowDecodingMedia::class])
class PhotoEditSaveTest : PhotoEditTestBase() {

    /**
     * Alternates idle and the check up to 101 times, sleeping 50 ms between tries (about five
     * seconds), for results that arrive after background work. It throws AssertionError instead of
     * returning false.
     */
    private fun waitFor(condition: () -> Boolean) {
        for (i in 0..100) {
            idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /**
     * Posts an emoji event through EventBus and idles, so the editor has a change to save or
     * discard.
     */
    private fun PhotoEditActivity.withChange() = apply {
        EventBus.getDefault().post(EmojiClickedEvent("\uD83D\uDE00"))
        idle()
    }

    /**
     * Reads one column of the first row for the uri, and use closes the cursor. With an empty
     * cursor, moveToFirst fails and getString throws.
     */
    private fun column(name: String, uri: android.net.Uri) =
        app.contentResolver.query(uri, arrayOf(name), null, null, null)!!.use { it.moveToFirst(); it.getString(it.getColumnIndexOrThrow(name)) }

    @Test
    fun saveWritesThePhotoAsPngIntoTheMediaStoreAndShowsIt() {
        // Makes media store uris resolve to MediaStoreStandIn, so the inserted entry and its
        // columns can be read back below.
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
        val e = openEditor().withChange()
        e.click(R.id.n)
        waitFor { ShadowToast.getTextOfLatestToast() == "图片保存成功" }

        val uri = e.sourceUri!!
        val file = File(column("_data", uri))
        // The file must begin with the PNG signature: byte 0x89 followed by the letters P, N and
        // G.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), file.readBytes().copyOf(4))
        val saved = BitmapFactory.decodeFile(file.path)
        // The width and height are compared together as a pair, so either one differing fails the
        // check.
        assertEquals(e.editorView().width to e.editorView().height, saved.width to saved.height)
        // MediaStoreStandIn keeps the inserted is_pending value until an update arrives, so this
        // waits for that update to set it to 0.
        waitFor { column("is_pending", uri) == "0" }
        // After the save, the editor shows a source drawable of the saved width, its graphics are
        // cleared, and the last dialog is not showing.
        assertEquals(saved.width, e.editorView().getSource().drawable.intrinsicWidth)
        assertTrue(e.graphics().isEmpty())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun saveWithNothingChangedOnlySaysSo() {
        val e = openEditor()
        e.click(R.id.n)
        assertEquals("暂无变更需要保存", ShadowToast.getTextOfLatestToast())
        // No dialog is created at all on the unchanged path.
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun backClosesOnePanelAtATimeThenAsksBeforeDiscarding() {
        val e = openEditor()
        e.tool(0)
        stroke(e.drawing())
        e.click(R.id.a0)
        // The first back press only hides panel Q and leaves P shown. The second back press hides
        // P and restores title a.
        e.click(R.id.j)
        assertFalse(e.shown(R.id.Q))
        assertTrue(e.shown(R.id.P))
        e.click(R.id.j)
        assertFalse(e.shown(R.id.P))
        assertEquals(app.getString(R.string.a), e.title())
        stroke(e.drawing(), 80f) // leaving the brush menu ended drawing
        // Alpha 0 at (120, 80) shows that the second stroke left no paint there.
        assertEquals(0, Color.alpha(pixel(e.drawing(), 120, 80)))
        // With the first stroke still present, back now asks first and shows message g.
        e.click(R.id.j)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.g), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The negative button keeps the editor open. On the next back press, the neutral button
        // finishes it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(e.isFinishing)
        e.click(R.id.j)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle()
        assertTrue(e.isFinishing)
    }

    @Test
    fun backWithoutChangesClosesTheEditor() {
        // With nothing changed, a single back press finishes the editor straight away.
        val e = openEditor()
        e.click(R.id.j)
        assertTrue(e.isFinishing)
    }
}
