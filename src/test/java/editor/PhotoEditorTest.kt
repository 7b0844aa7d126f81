/*
 * Runs PhotoEditor against a PhotoEditorView under Robolectric with native graphics, checking
 * results through rendered pixels, child views and logged callbacks. setUp puts a 200×200 blue
 * bitmap in the view's source, builds the editor and attaches a listener that logs add, remove and
 * edit calls. It also registers the test on the default EventBus, so selection events are logged.
 * The helpers lay the view out at 200×200, dispatch synthetic touches and render the view to read
 * back pixels.
 */
package editor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import editor.template.GraphicType
import editor.template.MultiTouchListener
import editor.template.TemplateType
import editor.template.TextStyle
import kotlinx.coroutines.runBlocking
import net.rennorel.photoediting.R
import net.rennorel.photoediting.lib.PhotoEditorView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import shape.ShapeBuilder
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditorTest {
    private lateinit var view: PhotoEditorView
    private lateinit var editor: PhotoEditor
    /**
     * Each listener callback appends one line, and tests check either the latest line or the whole
     * list.
     */
    private val calls = mutableListOf<String>()
    private val events = mutableListOf<String>()

    private val listener = object : OnPhotoEditorListener {
        override fun onEditTextChange(rootView: View, text: String, maxLength: Int, viewType: GraphicType, templateType: TemplateType?) {
            calls += "edit $text $maxLength $viewType $templateType"
        }
        override fun onAddView(viewType: GraphicType, numberOfAddedViews: Int) { calls += "add $viewType $numberOfAddedViews" }
        override fun onRemoveView(viewType: GraphicType, numberOfAddedViews: Int) { calls += "remove $viewType $numberOfAddedViews" }
        override fun onStartViewChange(viewType: GraphicType) {}
        override fun onStopViewChange(viewType: GraphicType) {}
        override fun onPhotoTouch(event: MotionEvent) {}
    }

    @Subscribe fun onSelected(event: WaterMarkSelectedEvent) { events += "selected ${event.type}" }

    @Subscribe fun onUnselected(event: WaterMarkUnSelectedEvent) { events += "unselected" }

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        view = PhotoEditorView(context, null)
        view.getSource().setImageBitmap(bitmap(Color.BLUE, 200))
        editor = PhotoEditor.Builder(context, view).build()
        editor.setOnPhotoEditorListener(listener)
        // Registered for each test and unregistered in tearDown, so the shared default bus never
        // holds an old test instance.
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() = EventBus.getDefault().unregister(this)

    private fun bitmap(color: Int, size: Int) =
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /**
     * Touches and rendering need the view's bounds, so every helper lays the view out at exactly
     * 200×200 first.
     */
    private fun layout() {
        val spec = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY)
        view.measure(spec, spec)
        view.layout(0, 0, 200, 200)
    }

    /**
     * Builds a single-pointer event at time 0 with no meta state and dispatches it through the
     * whole view tree.
     */
    private fun touch(action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    /**
     * Draws a horizontal stroke from x 20 to 180 along row y, so pixel (100, y) lies on it.
     */
    private fun drag(y: Float) {
        layout()
        touch(MotionEvent.ACTION_DOWN, 20f, y)
        touch(MotionEvent.ACTION_MOVE, 100f, y)
        touch(MotionEvent.ACTION_MOVE, 180f, y)
        touch(MotionEvent.ACTION_UP, 180f, y)
    }

    private fun tap(x: Float, y: Float) {
        layout()
        touch(MotionEvent.ACTION_DOWN, x, y)
        touch(MotionEvent.ACTION_UP, x, y)
    }

    private fun tap(v: View) {
        layout()
        // Taps the centre of v in its parent's coordinates; a view at left 50 and width 40 is
        // tapped at x 70.
        tap(v.left + v.width / 2f, v.top + v.height / 2f)
    }

    private fun pixel(x: Int, y: Int): Int {
        layout()
        val shot = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(shot))
        return shot.getPixel(x, y)
    }

    /**
     * Skips the first two children, which the childCount checks of 2 and 3 below count as present
     * when no graphic is added.
     */
    private fun graphic(i: Int): View = view.getChildAt(2 + i)

    private fun brush(color: Int) {
        // Resets brush mode before turning it on and setting a 10-wide stroke in the given colour.
        editor.stopBrushMode()
        editor.setBrushMode(true)
        editor.setBrushShape(ShapeBuilder().withColor(color).withSize(10f))
    }

    @Test
    fun brushDrawsAndEraserErases() {
        brush(Color.RED)
        drag(100f)
        assertEquals(Color.RED, pixel(100, 100))
        // Row 150 is 50 pixels from the stroke on row 100, well outside a 10-wide stroke, so it
        // keeps the photo's blue.
        assertEquals(Color.BLUE, pixel(100, 150))
        editor.enableEraser()
        // Erasing along the same path brings back the photo beneath.
        drag(100f)
        assertEquals(Color.BLUE, pixel(100, 100))
    }

    @Test
    fun textAddedEditedAndStyled() {
        assertEquals(emptyList<Int?>(), editor.getTextColors())
        editor.addTextWithStyle("hi", TextStyle().apply { setColor(Color.RED) })
        val root = graphic(0)
        val text = root.findViewById<TextView>(R.id.graphic_content)
        assertEquals("hi", text.text.toString())
        // The list holds the text colour first and the background second; it is empty before any
        // text, and null stands for no background.
        assertEquals(listOf(Color.RED, null), editor.getTextColors())
        tap(root)
        // A tap reports the text, a max length of 0, the TEXT type and no template type.
        assertEquals("edit hi 0 TEXT null", calls.last())
        editor.editText(root, "bye", null)
        editor.updateTextStyle(Typeface.MONOSPACE, Color.GREEN, Color.BLACK, 0.5f)
        assertEquals("bye", text.text.toString())
        assertEquals(Color.GREEN, text.currentTextColor)
        assertEquals(Color.BLACK, (text.background as ColorDrawable).color)
        assertSame(Typeface.MONOSPACE, text.typeface)
        assertEquals(listOf(Color.GREEN, Color.BLACK), editor.getTextColors())
        assertEquals(0.5f, editor.getTextOpacity(), 0f)
    }

    @Test
    fun templateTextAddedAndUpdated() {
        editor.addText("wx-id", -1, TemplateType.TEMPLATE_WECHAT)
        val root = graphic(0)
        val text = root.findViewById<TextView>(R.id.w)
        assertEquals("wx-id", text.text.toString())
        assertNotNull(root.findViewById<ImageView>(R.id.v).drawable)
        // The -1 passed to addText comes back here as the text colour, and after the tap below it
        // also fills the max-length slot of the edit callback.
        assertEquals(listOf(-1, null), editor.getTextColors())
        tap(root)
        assertEquals("edit wx-id -1 TEMPLATE_IMAGE_TEXT TEMPLATE_WECHAT", calls.last())
        editor.updateText("new-id", TemplateType.TEMPLATE_WECHAT)
        // Only colour and opacity are given here, and the background stays null in getTextColors
        // afterwards.
        editor.updateTextStyle(null, Color.RED, null, 0.3f)
        assertEquals("new-id", text.text.toString())
        assertEquals(listOf(Color.RED, null), editor.getTextColors())
        assertEquals(0.3f, editor.getTextOpacity(), 0f)
    }

    @Test
    fun emojiAdded() {
        editor.addEmoji("\uD83D\uDE00")
        assertEquals("\uD83D\uDE00", graphic(0).findViewById<TextView>(R.id.graphic_content).text.toString())
        // The number in the callback is the count of added views after this add.
        assertEquals("add EMOJI 1", calls.last())
    }

    @Test
    fun stickerAddedReplacedAndOpacity() {
        val first = bitmap(Color.RED, 20)
        val second = bitmap(Color.GREEN, 20)
        editor.addSticker(first)
        val image = graphic(0).findViewById<ImageView>(R.id.graphic_content)
        assertSame(first, (image.drawable as BitmapDrawable).bitmap)
        editor.replaceSticker(second)
        assertSame(second, (image.drawable as BitmapDrawable).bitmap)
        editor.setStickerOpacity(0.4f)
        // The sticker opacity is applied as the image view's alpha and read back unchanged.
        assertEquals(0.4f, image.alpha, 0f)
        assertEquals(0.4f, editor.getStickerOpacity(), 0f)
    }

    @Test
    fun undoRedoAcrossStrokesAndGraphics() {
        brush(Color.RED)
        drag(30f)
        editor.addEmoji("\uD83D\uDE00")
        // The first undo removes the emoji view. The second undo removes the stroke, which leaves
        // no changes, so a third undo returns false.
        assertTrue(editor.undo())
        assertEquals(2, view.childCount)
        assertTrue(editor.undo())
        assertEquals(Color.BLUE, pixel(100, 30))
        assertTrue(editor.hasNoChanges())
        assertFalse(editor.undo())
        assertTrue(editor.redo())
        assertEquals(Color.RED, pixel(100, 30))
        assertTrue(editor.redo())
        assertEquals(3, view.childCount)
        assertFalse(editor.redo())
        // Redoing the emoji reports 2 views, because the redone stroke counts as one added view.
        assertEquals("add EMOJI 2", calls.last())
    }

    @Test
    fun selectionPostsEvents() {
        editor.addEmoji("\uD83D\uDE00")
        val remove = graphic(0).findViewById<View>(R.id.graphic_remove)
        assertEquals(View.VISIBLE, remove.visibility)
        tap(5f, 5f)
        // Adding the emoji had already posted a selected event. The tap at (5, 5) posts unselected
        // and hides the remove control, and tapping the emoji selects it again.
        assertEquals(listOf("selected EMOJI", "unselected"), events)
        assertEquals(View.GONE, remove.visibility)
        tap(graphic(0))
        assertEquals(listOf("selected EMOJI", "unselected", "selected EMOJI"), events)
        assertEquals(View.VISIBLE, remove.visibility)
    }

    @Test
    fun saveWritesPngOfPhotoAndDrawing() {
        brush(Color.RED)
        drag(100f)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "out.png")
        val settings = SaveSettings.Builder().setTransparent(true).setClearViews(true).build()
        assertSame(SaveResult.Success, runBlocking { editor.save(file.path, settings) })
        val png = file.inputStream().use { BitmapFactory.decodeStream(it) }
        // The saved PNG matches the on-screen result: the stroke is red on row 100 and the photo
        // is blue on row 150.
        assertEquals(Color.RED, png.getPixel(100, 100))
        assertEquals(Color.BLUE, png.getPixel(100, 150))
        assertTrue(editor.hasNoChanges())
    }

    @Test
    fun saveFailureIsAResult() {
        layout()
        // A path inside a directory that does not exist makes save return Failure instead of
        // throwing.
        val result = runBlocking { editor.save("/no/such/dir/x.png", SaveSettings.Builder().build()) }
        assertTrue(result is SaveResult.Failure)
    }

    @Test
    fun defaultBrushIsVisibleAndBrushModeOffStopsDrawing() {
        editor.setBrushMode(true)
        editor.setBrushShape(ShapeBuilder())
        drag(100f)
        // ShapeBuilder's defaults (white, size 25) draw a stroke that shows against the blue
        // photo.
        assertEquals(Color.WHITE, pixel(100, 100))
        editor.setBrushMode(false)
        drag(150f)
        assertEquals(Color.BLUE, pixel(100, 150))
        // With brush mode off, the second drag leaves row 150 blue and logs no second
        // BRUSH_DRAWING add.
        assertEquals(listOf("add BRUSH_DRAWING 1"), calls)
    }

    @Test
    fun newChangeDropsRedo() {
        editor.addEmoji("a")
        editor.undo()
        editor.addEmoji("b")
        // An edit made after an undo clears the redo history.
        assertFalse(editor.redo())
    }

    @Test
    fun removeControlRemovesGraphic() {
        editor.addSticker(bitmap(Color.RED, 20))
        graphic(0).findViewById<View>(R.id.graphic_remove).performClick()
        assertEquals(2, view.childCount)
        // Removing the only graphic reports 0 views left, and the sticker is logged with the IMAGE
        // type.
        assertEquals("remove IMAGE 0", calls.last())
        assertTrue(editor.hasNoChanges())
    }

    private fun pointers(action: Int, half: Float): MotionEvent {
        val props = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        // Places two fingers on row 100 at x 100 − half and 100 + half, since it = 0 gives −1 and
        // it = 1 gives +1. A half of 10 spans 90 to 110, and a half of 20 spans 80 to 120.
        val coords = Array(2) { MotionEvent.PointerCoords().apply { x = 100f + (2 * it - 1) * half; y = 100f } }
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }

    private fun pinch(scalable: Boolean): Float {
        val target = View(RuntimeEnvironment.getApplication())
        val touch = MultiTouchListener(scalable)
        touch.onTouch(target, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 90f, 100f, 0))
        // The second finger goes down at pointer index 1, which is shifted into the action bits.
        // The first finger, at 90, matches the earlier ACTION_DOWN.
        touch.onTouch(target, pointers(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10f))
        touch.onTouch(target, pointers(MotionEvent.ACTION_MOVE, 20f))
        // The finger gap doubles from 20 to 40, so a scalable listener ends with scaleX 2.
        return target.scaleX
    }

    @Test
    fun dragMovesAndPinchScalesOnlyWhenScalable() {
        val target = View(RuntimeEnvironment.getApplication())
        val touch = MultiTouchListener(true)
        touch.onTouch(target, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        touch.onTouch(target, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60f, 30f, 0))
        // Dragging from (10, 10) to (60, 30) shifts the view's translation by 50 across and 20
        // down.
        assertEquals(50f, target.translationX, 0f)
        assertEquals(20f, target.translationY, 0f)
        assertEquals(2f, pinch(true), 0.01f)
        assertEquals(1f, pinch(false), 0f)
    }
}
