/*
 * Drives each editing tool of PhotoEditActivity through its UI and checks the outcome on pixels,
 * view tints and the editor's graphics list. The tool indexes 0 to 4 select brush, text, emoji,
 * sticker and template. The emoji, sticker and template tools start picker activities: the test
 * takes each started intent and builds that activity from it with open, and the picked item
 * appears among the editor's graphics. Text and sticker graphics are then styled with palettes,
 * fonts and opacity bars. The last tests cover selection menus, removal, and undo and redo over a
 * mix of strokes and graphics.
 */
package net.rennorel.photoediting.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import events.EmojiClickedEvent
import events.StickerClickedEvent
import net.rennorel.photoediting.R
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowDecodingMedia::class])
class PhotoEditToolsTest : PhotoEditTestBase() {
    /**
     * The colour the palette lists yield for clickItem(3) in these tests. It is read from
     * resources so the asserts compare against the app's own value.
     */
    private val red get() = app.getColor(R.color.color_picker_4)

    /**
     * Takes the next started intent from the activity's shadow, so each call consumes one intent.
     * It asserts the target class before returning the intent.
     */
    private fun started(activity: Activity, cls: Class<*>): Intent =
        shadowOf(activity).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }

    /** Types into the TextInputDialog the editor shows, picks palette entry [color] if given, and taps Done. */
    private fun PhotoEditActivity.typeInDialog(text: String, color: Int? = null) {
        // Finds the dialog by the tag the editor shows it under. requireView throws if the
        // dialog's view does not exist yet.
        val view = (supportFragmentManager.findFragmentByTag("TextInputDialog") as TextInputDialog).requireView()
        view.findViewById<EditText>(R.id.et_text_input).setText(text)
        // A palette item is clicked only when an index is given.
        color?.let { view.findViewById<RecyclerView>(R.id.rv_text_input_colors).clickItem(it) }
        view.findViewById<View>(R.id.tv_text_input_done).performClick()
        idle()
    }

    /**
     * The content view of the most recently added graphic.
     */
    private fun PhotoEditActivity.textView() = graphics().last().findViewById<TextView>(R.id.graphic_content)

    /**
     * Builds the filter the assertions expect. PorterDuffColorFilter equality compares colour and
     * mode, so a fresh instance can equal the view's filter.
     */
    private fun tinted(color: Int) = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)

    @Test
    fun brushDrawsInTheChosenColourSizeAndOpacity() {
        val e = openEditor()
        e.tool(0)
        assertEquals(app.getString(R.string.b), e.title())
        // The brush shows panels P and r together, and its title is string b.
        assertTrue(e.shown(R.id.P) && e.shown(R.id.r))

        e.click(R.id.a0)
        assertTrue(e.shown(R.id.Q))
        // Palette entry 3 tints preview s with red.
        e.v<RecyclerView>(R.id.r0).clickItem(3)
        assertEquals(tinted(red), e.v<ImageView>(R.id.s).colorFilter)
        e.click(R.id.n)
        e.click(R.id.b0)
        // After b0, e0 and v0 are shown while u0 is hidden. c0 then swaps v0 for u0.
        assertTrue(e.shown(R.id.e0) && e.shown(R.id.v0) && !e.shown(R.id.u0))
        e.v<SeekBar>(R.id.v0).progress = 40
        e.click(R.id.c0)
        val opacity = e.v<SeekBar>(R.id.u0)
        assertTrue(opacity.isShown && !e.shown(R.id.v0))
        // Drags along the opacity bar from x 100 to 150 at mid height. f is shown during the drag
        // and hides, together with e0, on ACTION_UP.
        touch(opacity, MotionEvent.ACTION_DOWN, 100f, opacity.height / 2f)
        touch(opacity, MotionEvent.ACTION_MOVE, 150f, opacity.height / 2f)
        assertTrue(e.shown(R.id.f))
        touch(opacity, MotionEvent.ACTION_UP, 150f, opacity.height / 2f)
        assertFalse(e.shown(R.id.f) || e.shown(R.id.e0))
        // Setting progress directly fixes the opacity at 128, wherever the drag landed, so the
        // alpha check below is exact.
        opacity.progress = 128

        stroke(e.drawing(), 40f)
        val p = pixel(e.drawing(), 120, 55) // inside a 40 wide stroke, outside a 25 wide one
        // Each colour channel must be within 3 of red's channel, and alpha within 2 of 128.
        for (channel in listOf(Color::red, Color::green, Color::blue)) assertEquals(channel(red).toFloat(), channel(p).toFloat(), 3f)
        assertEquals(128f, Color.alpha(p).toFloat(), 2f)
        assertFalse(e.photoEditor.hasNoChanges())

        e.click(R.id.a0)
        // Opening the picker from u and pressing its positive button without choosing a colour
        // must tint s with colour A.
        e.click(R.id.u)
        val dialog = e.supportFragmentManager.findFragmentByTag("color-picker-dialog") as ColorPickerDialog
        (dialog.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(tinted(app.getColor(R.color.A)), e.v<ImageView>(R.id.s).colorFilter)
    }

    @Test
    fun eraserClearsWhatTheBrushDrew() {
        val e = openEditor()
        e.tool(0)
        stroke(e.drawing())
        // Full alpha where the stroke crosses (120, 40) shows paint before erasing.
        assertEquals(255, Color.alpha(pixel(e.drawing(), 120, 40)))
        e.click(R.id.r)
        // The eraser shows its own toast and title and hides panel P.
        assertEquals("已开启橡皮擦", ShadowToast.getTextOfLatestToast())
        assertEquals("橡皮擦", e.title())
        assertFalse(e.shown(R.id.P))
        stroke(e.drawing())
        // The same stroke over the same place clears it back to alpha 0.
        assertEquals(0, Color.alpha(pixel(e.drawing(), 120, 40)))
        e.tool(0) // back to the brush
        stroke(e.drawing())
        // Paint returns at full alpha, so selecting tool 0 again turns the eraser off.
        assertEquals(255, Color.alpha(pixel(e.drawing(), 120, 40)))
    }

    @Test
    fun textIsAddedThroughTheDialogAndEditedByATap() {
        val e = openEditor()
        e.tool(1)
        // Typing Hello with palette entry 3 makes the text red, gives title f, shows W and tints L
        // to match.
        e.typeInDialog("Hello", 3)
        assertEquals(listOf("Hello"), e.graphicTexts())
        assertEquals(red, e.textView().currentTextColor)
        assertEquals(app.getString(R.string.f), e.title())
        assertTrue(e.shown(R.id.W))
        assertEquals(tinted(red), e.v<ImageView>(R.id.L).colorFilter)

        // Tapping the graphic reopens the dialog prefilled with its text. Done then replaces the
        // text instead of adding a graphic, so the list still has one entry.
        tap(e.graphics()[0])
        val dialog = e.supportFragmentManager.findFragmentByTag("TextInputDialog") as TextInputDialog
        assertEquals("Hello", dialog.requireView().findViewById<EditText>(R.id.et_text_input).text.toString())
        e.typeInDialog("World")
        assertEquals(listOf("World"), e.graphicTexts())
    }

    @Test
    fun selectedTextTakesFontColourBackgroundAndOpacity() {
        val e = openEditor()
        e.tool(1)
        e.typeInDialog("Hi")
        val text = e.textView()
        // The original typeface is kept so its identity can be compared after font 2 is picked.
        val typeface = text.typeface
        e.click(R.id.l0)
        assertTrue(e.shown(R.id.s0))
        e.v<RecyclerView>(R.id.s0).clickItem(2)
        // assertNotSame checks identity only, so any new Typeface object passes.
        assertNotSame(typeface, text.typeface)
        // After the n click, the font list s0 is hidden.
        e.click(R.id.n)
        assertFalse(e.shown(R.id.s0))
        e.click(R.id.k0)
        e.v<RecyclerView>(R.id.r0).clickItem(3)
        assertEquals(red, text.currentTextColor)
        e.click(R.id.j0)
        e.v<RecyclerView>(R.id.r0).clickItem(4) // the background palette starts with the default entry
        // Background entry 4 gives the same red as text entry 3, because of the leading default
        // entry. The background is a ColorDrawable of that colour, and K takes the tint.
        assertEquals(red, (text.background as ColorDrawable).color)
        assertEquals(tinted(red), e.v<ImageView>(R.id.K).colorFilter)
        e.click(R.id.m0)
        // A progress of 50 must give 0.5 both as the view's alpha and as the editor's text
        // opacity.
        e.v<SeekBar>(R.id.x0).progress = 50
        assertEquals(0.5f, text.alpha)
        assertEquals(0.5f, e.photoEditor.getTextOpacity())
    }

    @Test
    fun emojiPickedInEmojiActivityIsAdded() {
        val e = openEditor()
        e.tool(2)
        // The emoji tool must start EmojiActivity, and open builds that activity from the started
        // intent.
        val picker = open(EmojiActivity::class.java, started(e, EmojiActivity::class.java))
        picker.v<RecyclerView>(R.id.rvEmoji).clickItem(0)
        assertTrue(picker.isFinishing)
        // Picking item 0 finishes the picker and adds the first entry of getEmojis as a text
        // graphic with title c.
        assertEquals(listOf(EmojiActivity.getEmojis()[0]), e.graphicTexts())
        assertEquals(app.getString(R.string.c), e.title())
    }

    @Test
    fun stickerPickedIsAddedThenReplacedAndFaded() {
        val e = openEditor()
        e.tool(3)
        val picker = open(StickerActivity::class.java, started(e, StickerActivity::class.java))
        val grid = picker.v<RecyclerView>(R.id.q0)
        // Reads the bitmap of the grid's first cell afresh on each call, so the bitmaps can be
        // compared across categories.
        val cell = { (grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.o).drawable as BitmapDrawable).bitmap }
        val category1 = cell()
        picker.click(R.id.z) // category 2
        // A different bitmap object in the first cell shows that the grid reloaded.
        assertNotSame(category1, cell())
        grid.clickItem(0)
        assertTrue(picker.isFinishing)
        assertEquals(app.getString(R.string.d), e.title())
        assertTrue(e.shown(R.id.V))
        val image = e.graphics().single().findViewById<ImageView>(R.id.graphic_content)
        val first = (image.drawable as BitmapDrawable).bitmap

        // A StickerClickedEvent carrying a null bitmap must not add a graphic; the size check
        // further down still expects exactly one.
        EventBus.getDefault().post(StickerClickedEvent(null))
        e.click(R.id.h0) // replace, with an own picture from the gallery
        val again = open(StickerActivity::class.java, started(e, StickerActivity::class.java))
        again.click(R.id.U)
        // U must start a request for a result whose action is ACTION_GET_CONTENT.
        val pick = shadowOf(again).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        // A uri to a file that does not exist brings up the error toast and keeps the picker open.
        shadowOf(again).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(app.cacheDir, "missing.jpg"))))
        assertEquals("请选择一张正确的照片", ShadowToast.getTextOfLatestToast())
        assertFalse(again.isFinishing)
        // A 1000 by 500 photo is accepted. The graphic count stays at one, and the same ImageView
        // gets a new bitmap, so the picture replaces the sticker.
        shadowOf(again).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo(1000, 500))))
        idle()
        assertEquals(1, e.graphics().size)
        assertNotSame(first, (image.drawable as BitmapDrawable).bitmap)
        assertEquals(500, (image.drawable as BitmapDrawable).bitmap.width) // decoded at half size for a 470 px screen

        e.click(R.id.g0)
        assertTrue(e.shown(R.id.w0))
        e.v<SeekBar>(R.id.w0).progress = 40
        // A progress of 40 on w0 gives alpha 0.4 on the sticker image.
        assertEquals(0.4f, image.alpha)
    }

    @Test
    fun templateWatermarkComesThroughTemplateAndInputActivitiesAndIsEditedByATap() {
        val photo = galleryIntent()
        val e = openEditor(photo)
        e.tool(4)
        val toList = started(e, TemplateActivity::class.java)
        // The gallery photo's data uri must be passed on to TemplateActivity.
        assertEquals(photo.data, toList.data)
        val list = open(TemplateActivity::class.java, toList)
        list.v<RecyclerView>(R.id.rv_template).clickItem(0)
        val toInput = started(list, InputActivity::class.java)
        // Item 0 of the template list passes TEMPLATE_TYPE TEMPLATE_WECHAT to InputActivity.
        assertEquals("TEMPLATE_WECHAT", toInput.getStringExtra("TEMPLATE_TYPE"))
        val input = open(InputActivity::class.java, toInput)
        input.v<EditText>(R.id.et_template_text).setText("wx123")
        input.click(R.id.tv_template_done)
        // Done finishes both the input screen and the template list, and the typed text becomes
        // the editor's only graphic, with title e.
        assertTrue(input.isFinishing && list.isFinishing)
        assertEquals(listOf("wx123"), e.graphicTexts())
        assertEquals(app.getString(R.string.e), e.title())
        assertTrue(e.shown(R.id.W))

        tap(e.graphics()[0])
        val toEdit = started(e, InputActivity::class.java)
        // Tapping the template graphic starts InputActivity again with the current text in
        // TEMPLATE_TEXT_CONTENT, and Done then edits that graphic in place.
        assertEquals("wx123", toEdit.getStringExtra("TEMPLATE_TEXT_CONTENT"))
        val edit = open(InputActivity::class.java, toEdit)
        edit.v<EditText>(R.id.et_template_text).setText("wx456")
        edit.click(R.id.tv_template_done)
        assertEquals(listOf("wx456"), e.graphicTexts())
    }

    @Test
    fun selectingAGraphicShowsItsMenuAndClearingOrRemovingHidesMenus() {
        val e = openEditor()
        // Adds an emoji and a 20 by 20 sticker straight through EventBus, without the pickers. The
        // destructuring below expects them back in the order they were posted.
        EventBus.getDefault().post(EmojiClickedEvent("\uD83D\uDE00"))
        EventBus.getDefault().post(StickerClickedEvent(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)))
        idle()
        val (emoji, sticker) = e.graphics()
        tap(emoji)
        assertEquals(app.getString(R.string.c), e.title())
        assertFalse(e.shown(R.id.V))
        tap(sticker)
        assertEquals(app.getString(R.string.d), e.title())
        assertTrue(e.shown(R.id.V))
        // Tapping the source image clears the selection: the title returns to a and menu V hides.
        tap(e.editorView().getSource())
        assertEquals(app.getString(R.string.a), e.title())
        assertFalse(e.shown(R.id.V))

        tap(sticker)
        // Removing the selected sticker through its graphic_remove view leaves only the emoji and
        // resets the title and menus.
        sticker.findViewById<View>(R.id.graphic_remove).performClick()
        idle()
        assertEquals(listOf(emoji), e.graphics())
        assertEquals(app.getString(R.string.a), e.title())
        assertFalse(e.shown(R.id.V))
    }

    @Test
    fun undoAndRedoStepThroughStrokesAndGraphics() {
        val e = openEditor()
        e.tool(0)
        stroke(e.drawing())
        EventBus.getDefault().post(EmojiClickedEvent("\uD83D\uDE00"))
        idle()
        // The first undo removes the emoji, the later change, and keeps the stroke. The second
        // undo removes the stroke, leaving no changes.
        e.click(R.id.q)
        assertTrue(e.graphics().isEmpty())
        assertEquals(255, Color.alpha(pixel(e.drawing(), 120, 40)))
        e.click(R.id.q)
        assertEquals(0, Color.alpha(pixel(e.drawing(), 120, 40)))
        assertTrue(e.photoEditor.hasNoChanges())
        // Two redos restore the stroke and the emoji.
        e.click(R.id.m)
        e.click(R.id.m)
        assertEquals(255, Color.alpha(pixel(e.drawing(), 120, 40)))
        assertEquals(1, e.graphics().size)
    }
}
