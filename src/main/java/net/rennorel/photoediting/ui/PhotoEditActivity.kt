/*
 * Hosts a photo editing screen: the image from the launching intent goes into the
 * PhotoEditorView's source image, a PhotoEditor is built around that view, and the user draws,
 * adds text, emoji, stickers or template text and saves. The horizontal tool list calls
 * onToolSelected, which either opens a second-level panel (brush, text or sticker) or starts a
 * picker activity. Pickers and the editor answer through EventBus events that the onMessageEvent
 * overloads handle on the main thread. Buttons in a second-level panel open a third-level panel
 * (colour list, font list or a seek bar), and the confirm button switches between closing that
 * panel and saving. The fields colorScene, replacingSticker and shapeBuilder carry a choice from
 * one callback to the next, and back presses close third-level panels first, then second-level
 * ones, and only then leave.
 */
package net.rennorel.photoediting.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.RequestCallback
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import base.BaseActivity
import editor.template.GraphicType
import editor.ImageTextSelectedEvent
import editor.OnPhotoEditorListener
import editor.PhotoEditor
import editor.SaveResult
import editor.SaveSettings
import editor.template.TemplateType
import editor.template.TextStyle
import editor.WaterMarkSelectedEvent
import editor.WaterMarkUnSelectedEvent
import events.EmojiClickedEvent
import events.StickerClickedEvent
import task.BackgroundExecutor
import kotlinx.coroutines.launch
import net.rennorel.photoediting.R
import net.rennorel.photoediting.lib.PhotoEditorView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import shape.ShapeBuilder
import shape.ShapeType
import tool.ToolAdapter
import tool.ToolType
import util.ActivityLauncher
import util.AppLogger
import util.ThumbnailLoader
import util.ToastUtil
import util.ViewAnimator
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

/**
 * 说明：
 * 功能：草稿图加工页面
 */
class PhotoEditActivity : BaseActivity(), OnPhotoEditorListener, View.OnClickListener, ToolAdapter.ToolListener, ColorPickerDialogListener {

    /**
     * Assigned near the end of onCreate, after bindViews and loadIntentImage. The listeners
     * attached in bindViews only read it when they are invoked, so they depend on onCreate having
     * finished.
     */
    lateinit var photoEditor: PhotoEditor
    private lateinit var photoEditorView: PhotoEditorView
    private lateinit var imgClose: ImageView
    private lateinit var imgConfirm: ImageView
    private lateinit var eraser: ImageView
    /**
     * Built with this activity as its ToolListener, so a tap on a tool item arrives in
     * onToolSelected.
     */
    private val toolAdapter = ToolAdapter(this)
    private val constraintSet = ConstraintSet()

    private lateinit var rootView: ConstraintLayout
    private lateinit var txtCurrentTool: TextView
    private lateinit var rvTools: RecyclerView
    private lateinit var rvTextFont: RecyclerView

    /**
     * Filled in bindViews with the brush, text and sticker areas. hideAllMenus, onBackPressed and
     * a successful save walk this array and hide whichever entries are visible.
     */
    private lateinit var secondMenuPanel: Array<View> //二级菜单
    /**
     * Holds the colour list, the font list and the seek bar container, in that order.
     * onBackPressed closes one of these before it touches any second-level panel.
     */
    private lateinit var thirdMenuPanel: Array<View> //三集菜单

    private lateinit var brushMenuArea: LinearLayoutCompat
    private lateinit var brushColorBtn: RelativeLayout
    private lateinit var brushLineBtn: RelativeLayout
    private lateinit var brushOpacityBtn: RelativeLayout
    private lateinit var brushColorImg: ImageView
    /**
     * Shown only while the user drags the brush size or brush opacity seek bar, and fed the
     * current size and opacity through setStrokeStyle.
     */
    private lateinit var demoView: FloatDemoView         //  笔刷透明度,调整手动滑块的时候,在滑块上显示出来

    private lateinit var textMenuArea: LinearLayoutCompat
    private lateinit var textFontBtn: RelativeLayout
    private lateinit var textColorBtn: RelativeLayout
    private lateinit var textBgColorBtn: RelativeLayout
    private lateinit var textOpacityBtn: RelativeLayout
    private lateinit var textFontImg: ImageView
    private lateinit var textColorImg: ImageView
    private lateinit var textBgColorImg: ImageView

    private lateinit var stickerMenuArea: LinearLayoutCompat
    private lateinit var stickerReplaceBtn: RelativeLayout
    private lateinit var stickerOpacityBtn: RelativeLayout


    /**
     * Created in onCreate and shared by three scenes: brush colour, text colour and text
     * background colour. colorScene decides which target a picked colour goes to.
     */
    private var colorAdapter: ColorOptionsAdapter? = null
    private lateinit var rvColors: RecyclerView
    private lateinit var llColors: LinearLayoutCompat
    private lateinit var colorPickerImg: ImageView

    private lateinit var textFontAdapter: FontAdapter
    private lateinit var seekBarContainer: RelativeLayout
    private lateinit var sizeSeekBar: SeekBar
    private lateinit var opacitySeekBar: SeekBar
    private lateinit var stickerOpacitySeekBar: SeekBar
    private lateinit var textOpacitySeekBar: SeekBar

    /**
     * Created at the end of onCreate. saveImage asks it for a target file and, after a successful
     * save, calls markFileAsPublic on it.
     */
    private lateinit var saveFileHelper: FileSaveHelper
    /**
     * Becomes the saved file's URI after a successful save, and the source image is then reloaded
     * from it.
     */
    var sourceUri: Uri? = null

    /**
     * Set only for the camera action. loadRotatedBitmap uses just its file name to find the copy
     * in cacheDir that it reads EXIF data from.
     */
    private var photoFilePath: String? = null    //拍照得到的文件地址
    /**
     * Holds "BRUSH_COLOR", "TEXT_COLOR" or "TEXT_BG_COLOR", set by the matching colour button. It
     * stays null until one of them is pressed, and while it is null applyColorToSelection does
     * nothing.
     */
    private var colorScene:String? = null
    /**
     * Set by loadIntentImage. It seeds the background preload and is passed on as the data of the
     * TemplateActivity intent.
     */
    private var inputUri: Uri? = null           //输入图片的uri地址

    /**
     * Set by the sticker replace button. The next StickerClickedEvent consumes it and resets it to
     * false, so that one pick replaces the selected sticker instead of adding a new one.
     */
    private var replacingSticker:Boolean = false

    /**
     * Assigned only in the BRUSH branch of onToolSelected, and that branch creates a new instance
     * each time. The brush seek bars and the BRUSH_COLOR scene read it.
     */
    private lateinit var shapeBuilder: ShapeBuilder

    //region 模版文字回来，回调展示
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ImageTextSelectedEvent) {
        AppLogger.log("event bus :: ImageTextSelectedEvent,type=" + event.type + ",text=" + event.text)
        // A new template text is added with -1 as the second argument and the event's template
        // type. Otherwise the selected text is updated in place. In both cases the text panel
        // opens with its colour indicators refreshed.
        if (event.isNewAdd) {
            photoEditor.addText(event.text, -1, event.type)
            txtCurrentTool.setText(R.string.e)
        } else {
            photoEditor.updateText(event.text, event.type)
        }
        ViewAnimator.show(textMenuArea)
        refreshColorIndicators()
     }
    //endregion

    //region 贴图回来，回调展示
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: WaterMarkSelectedEvent) {
        // Drawing is switched off before any panel changes, so selecting a graphic ends brush
        // mode.
        photoEditor.setBrushMode(false)
        AppLogger.log("event bus :: WaterMarkSelectedEvent, viewType = " + event.type)
         // Each handled type first closes every panel. Both text kinds then open the text panel,
         // an image opens the sticker panel, and an emoji opens no panel, only the label changes.
         // Any other type leaves the screen as it was.
         when(event.type) {
             GraphicType.TEXT -> {
                 hideAllMenus()
                 ViewAnimator.show(textMenuArea)
                 refreshColorIndicators()
                 txtCurrentTool.setText(R.string.f)
             }
             GraphicType.TEMPLATE_IMAGE_TEXT -> {
                 hideAllMenus()
                 ViewAnimator.show(textMenuArea)
                 refreshColorIndicators()
                 txtCurrentTool.setText(R.string.e)
             }
             GraphicType.IMAGE ->{
                 hideAllMenus()
                 ViewAnimator.show(stickerMenuArea)
                 txtCurrentTool.setText(R.string.d)
             }
             GraphicType.EMOJI -> {
                 hideAllMenus()
                 txtCurrentTool.setText(R.string.c)
             }
             else -> {}
         }
    }
    //endregion

    //region 表情回来的时候，回调展示
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EmojiClickedEvent) {
        AppLogger.log("event bus :: onEmojiClickedEvent")
        // A null or empty emoji string is ignored.
        if (!TextUtils.isEmpty(event.text)) {
            photoEditor.addEmoji(event.text)
            txtCurrentTool.setText(R.string.c)
        }
    }
    //endregion

    //region 贴图回来的时候，回调展示
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: StickerClickedEvent) {
        AppLogger.log("event bus :: onStickerClickedEvent")
        // A null sticker is ignored. In replace mode the sticker panel is not reopened, since the
        // replace button that set the flag lives inside that panel.
        event.sticker?.let {
            if (replacingSticker) {
                photoEditor.replaceSticker(it)
                replacingSticker = false
            } else {
                photoEditor.addSticker(it)
                txtCurrentTool.setText(R.string.d)
                ViewAnimator.show(stickerMenuArea)
            }
        }
    }
    //endregion


    //region 作为贴图选中的时候的回调(已下)
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: WaterMarkUnSelectedEvent) {
        AppLogger.log("event bus :: WaterMarkUnSelectedEvent")
        // With nothing selected, every panel closes and the confirm button goes back to saving
        // (hideAllMenus does that), and the label is reset.
        hideAllMenus()
        txtCurrentTool.setText(R.string.a)
    }
    //endregion

    /**
     * 说明：根据当前文本颜色和背景色，刷新颜色按钮的显示
     */
    private fun refreshColorIndicators() {
        // Index 0 of the list is the text colour and index 1 the background colour. A null entry
        // is shown as white, and an empty list leaves both indicators as they were.
        val colors = photoEditor.getTextColors()
        if (colors.isNotEmpty()) {
            val frontColor = colors[0]                    //文本颜色
            val backColor = colors[1]
            if (frontColor != null) {
                textColorImg.setColorFilter(frontColor)
            } else {
                textColorImg.setColorFilter(Color.WHITE)
            }
            if (backColor != null) {
                textBgColorImg.setColorFilter(backColor)
            } else {
                textBgColorImg.setColorFilter(Color.WHITE)
            }
        }
    }

    /**
     * 说明：在后台线程预解析bitmap
     */
    private fun preloadBitmap(inputUri: Uri)
    {
        // The content-resolver read and the JPEG round trip run on BackgroundExecutor, so they
        // stay off the main thread.
        BackgroundExecutor.execute { preloadBitmapInBackground(inputUri) }
    }

    /**
     * 说明：在子线程里面解码bitmap并缓存
     */
    private fun preloadBitmapInBackground(inputUri: Uri) {
        AppLogger.log("预解析bitmap，cur thread is"+Thread.currentThread().name)
        try {
            // The full bitmap is read from the URI, compressed to JPEG at quality 50 into memory,
            // then decoded back as RGB_565. The original is recycled and the smaller copy is
            // cached in ThumbnailLoader. Any exception is printed and swallowed, and in that case
            // nothing is cached.
            var bitmap = MediaStore.Images.Media.getBitmap(PhotoApp.getInstance()?.contentResolver, inputUri)

            var baos: ByteArrayOutputStream = ByteArrayOutputStream()

            bitmap?.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            var imageByte = baos.toByteArray()

            var options = BitmapFactory.Options()
            // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888. A 4000×3000 image needs
            // about 24 MB instead of 48 MB.
            options.inPreferredConfig = Bitmap.Config.RGB_565
            var resultBitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.size, options)

            // Frees the full-size pixel buffer once the re-encoded copy exists, so both do not
            // stay in memory.
            bitmap.recycle()
            resultBitmap?.let {
                //缓存起来
                ThumbnailLoader.put(resultBitmap)
            }
        } catch (e: Exception) {
            // On failure no thumbnail is cached and the screen goes on with the image already set
            // by loadIntentImage.
            e.printStackTrace()
        }

    }
    /**
     * 保存图片
     */
    private fun saveImage() {
        // Nothing is written when the editor reports no changes; only a toast is shown.
        if (photoEditor.hasNoChanges()) {
            ToastUtil.show(this,"暂无变更需要保存")
            return
        }
        // The name is the current epoch milliseconds plus ".png", so saves made in different
        // milliseconds get different names.
        var fileName = System.currentTimeMillis().toString()+".png"

        // 检查存储权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            // The permission is requested only when isAfterQ is false; otherwise the save
            // continues without it. Once the permission is granted, the callback in
            // requestStoragePermission calls saveImage again.
            if (!FileSaveHelper.Companion.isAfterQ()) {
                requestStoragePermission()
                return
            }
        }
        // The loading dialog opened here is dismissed in every branch of the result callback
        // below.
        showLoading("正在保存，请稍候...")
        // The helper picks the target and reports filePath and fileUri. The editor then renders
        // into filePath inside a lifecycleScope coroutine, which runs on the main dispatcher and
        // is cancelled when the activity is destroyed.
        saveFileHelper.saveToFile(fileName, object : FileSaveHelper.FileSaveCallback {
            override fun onResult(
                    success: Boolean,
                    filePath: String?,
                    error: String?,
                    fileUri: Uri?
            ) {
                lifecycleScope.launch {
                    if (success && filePath != null) {
                        // Transparent and clear-views flags are passed to the editor's save. This
                        // is the only SaveSettings built in this activity.
                        val saveSettings = SaveSettings.Builder()
                                .setTransparent(true)
                                .setClearViews(true)
                                .build()
                        photoEditor.save(filePath, saveSettings).let {
                            // 处理保存结果
                            when (it) {
                                is SaveResult.Success -> {
                                    // markFileAsPublic is called only after photoEditor.save reports
                                    // success.
                                    saveFileHelper.markFileAsPublic(contentResolver)
                                    dismissLoading()
                                    showToast("图片保存成功")
                                    // After success the displayed source switches to the saved
                                    // file's URI, and any open second-level panel closes.
                                    sourceUri = fileUri
                                    photoEditorView.getSource().setImageURI(sourceUri)
                                    secondMenuPanel.forEach { panel ->
                                        if (panel.visibility == View.VISIBLE) {
                                            ViewAnimator.hide(panel)
                                        }
                                    }
                                }
                                else -> {
                                    dismissLoading()
                                    showToast("图片保存失败")
                                }
                            }
                        }

                    } else {
                        // A failure from the helper shows its error text only when that text is
                        // non-null.
                        dismissLoading()
                        error?.let { showToast(it) }
                    }
                }
            }
        })

    }

    /**
     * 说明：根据旋转角度，还原imageview的图像方向
     */
    private  fun loadRotatedBitmap(imageView: ImageView, path: Uri){
        // The full bitmap is decoded from the URI, then the EXIF orientation is read from the
        // cached camera file and the image is rotated to match. For example ORIENTATION_ROTATE_90
        // gives 90°, and a 4000×3000 bitmap becomes 3000×4000. Mirror and transpose orientations
        // fall into the else branch and are not rotated.
        var originBitmap = MediaStore.Images.Media.getBitmap(contentResolver, path)

        val exifInterface = ExifInterface(cacheDir.toString() + File.separator + File(photoFilePath).name)
        val orientation = exifInterface.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )
        val degree: Float
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                degree = 90f
            }
            ExifInterface.ORIENTATION_ROTATE_180 -> {
                degree = 180f
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                degree = 270f
            }
            else -> {
                degree = 0f
            }
        }

        // Only a non-zero angle makes a rotated copy. At 0° the decoded bitmap is shown as it is,
        // with no extra allocation.
        if (degree > 0 || degree < 0) {
            val matrix = Matrix()

            matrix.setRotate(degree)

            originBitmap = Bitmap.createBitmap(originBitmap,0,0 ,originBitmap.width ,originBitmap.height
                    ,matrix,true);
        }

        imageView.setImageBitmap(originBitmap)

        // This logs the raw EXIF orientation constant, not the angle in degrees.
        Log.d("petest", "degree = $orientation")
    }

    /**
     * 说明：设置点击每个工具，结果展示
     */
    private fun setupClickListeners() {
        //region UI效果设计
        //笔刷颜色
        brushColorBtn.setOnClickListener {
            // The three colour buttons follow one pattern: record colorScene, scroll the shared
            // list back to the start, set whether the default option is shown, open the colour
            // panel and turn the confirm button into "close". Only text background shows the
            // default option (see the TEXT_BG_COLOR handler).
            AppLogger.log("brush==show brush color options")
            colorScene = "BRUSH_COLOR"
            rvColors.scrollToPosition(0)
            colorAdapter?.setShowDefaultOption(false)
            ViewAnimator.show(llColors)
            updateConfirmButton("pe_4_confirm")
        }
        //笔刷粗细
        brushLineBtn.setOnClickListener {
            AppLogger.log("brush==show brush line resize")
            // Each seek bar button shows the shared container with exactly one of the four bars
            // visible, then setupSeekBar sets that bar's range, current value and listener.
            ViewAnimator.show(seekBarContainer)
            sizeSeekBar.visibility = View.VISIBLE
            opacitySeekBar.visibility = View.GONE
            stickerOpacitySeekBar.visibility = View.GONE
            textOpacitySeekBar.visibility = View.GONE
            setupSeekBar("seek_bar_brush_line_size")
        }

        //笔刷透明度
        brushOpacityBtn.setOnClickListener {
            AppLogger.log("brush==show brush opacity")
            ViewAnimator.show(seekBarContainer)
            sizeSeekBar.visibility = View.GONE
            opacitySeekBar.visibility = View.VISIBLE
            stickerOpacitySeekBar.visibility = View.GONE
            textOpacitySeekBar.visibility = View.GONE
            setupSeekBar("seek_bar_brush_opacity")
        }

        //文本字体
        textFontBtn.setOnClickListener {
            AppLogger.log("text==show text font options")
            // The previous font highlight is cleared each time the list opens, so no entry looks
            // chosen until the user taps one.
            ViewAnimator.show(rvTextFont)
            rvTextFont.scrollToPosition(0)
            textFontAdapter.clearSelection()
            updateConfirmButton("pe_4_confirm")
        }
        //文本颜色
        textColorBtn.setOnClickListener {
            AppLogger.log("Text==show text color options")
            colorScene = "TEXT_COLOR"
            rvColors.scrollToPosition(0)
            colorAdapter?.setShowDefaultOption(false)
            ViewAnimator.show(llColors)
            updateConfirmButton("pe_4_confirm")
        }
        //文本背景颜色
        textBgColorBtn.setOnClickListener {
            AppLogger.log("Text==show text bg color options")
            colorScene = "TEXT_BG_COLOR"
            rvColors.scrollToPosition(0)
            colorAdapter?.setShowDefaultOption(true)
            ViewAnimator.show(llColors)
            updateConfirmButton("pe_4_confirm")
        }

        //贴图替换
        stickerReplaceBtn.setOnClickListener {
            AppLogger.log("sticker== replace sticker")
            // The flag is set before StickerActivity starts, and the StickerClickedEvent handler
            // reads it when the pick comes back.
            replacingSticker = true
            startActivity(Intent(this@PhotoEditActivity, StickerActivity::class.java))
            overridePendingTransition(R.anim.a, 0)
        }

        //贴图不透明度
        stickerOpacityBtn.setOnClickListener {
            AppLogger.log("sticker==show sticker opacity")
            ViewAnimator.show(seekBarContainer)
            sizeSeekBar.visibility = View.GONE
            opacitySeekBar.visibility = View.GONE
            stickerOpacitySeekBar.visibility = View.VISIBLE
            textOpacitySeekBar.visibility = View.GONE
            setupSeekBar("seek_bar_sticker_opacity")
        }

        //文本不透明度
        textOpacityBtn.setOnClickListener {
            AppLogger.log("text/image_text==show text/image_text opacity")
            ViewAnimator.show(seekBarContainer)
            sizeSeekBar.visibility = View.GONE
            opacitySeekBar.visibility = View.GONE
            stickerOpacitySeekBar.visibility = View.GONE
            textOpacitySeekBar.visibility = View.VISIBLE
            setupSeekBar("seek_bar_text_opacity")
        }
        //endregion
    }

    //显示橡皮擦按钮
    private fun showEraser() {
        // The eraser button appears the first time the brush tool is picked and is not hidden
        // again by this activity.
        if (eraser.visibility != View.VISIBLE) {
            eraser.visibility = View.VISIBLE
        }
    }

    override fun onStartViewChange(viewType: GraphicType) {
        AppLogger.log("onStartViewChangeListener() called with: viewType = [$viewType]")
    }

    override fun onAddView(viewType: GraphicType, numberOfAddedViews: Int) {
        AppLogger.log("onAddViewListener() called with: viewType = [$viewType], numberOfAddedViews = [$numberOfAddedViews]")
    }

    override fun onRemoveView(viewType: GraphicType, numberOfAddedViews: Int) {
        AppLogger.log("onRemoveViewListener() called with: viewType = [$viewType], numberOfAddedViews = [$numberOfAddedViews]")
        // Once a graphic is removed, no selection is left for an open panel to edit, so every
        // panel closes and the label is reset.
        hideAllMenus()
        txtCurrentTool.setText(R.string.a)
    }

    override fun onStopViewChange(viewType: GraphicType) {
        AppLogger.log("onStopViewChangeListener() called with: viewType = [$viewType]")
    }

    override fun onEditTextChange(rootView: View, text: String, maxLength: Int, viewType: GraphicType,templateType: TemplateType?) {
        AppLogger.log("onEditTextChangeListener - show edit text page")
        // Plain text opens TextInputDialog with the current text and its maximum length, and the
        // result replaces the text of the tapped view. Template text opens InputActivity with the
        // template type's name and the current text. Other types do nothing.
        when(viewType) {
            GraphicType.TEXT -> {
                TextInputDialog.newInstance(this, text,maxLength)
                        .setOnTextDone(object : TextInputDialog.OnTextDoneListener {
                            override fun onTextDone(inputText: String, colorCode: Int) {
                                AppLogger.log("onEditTextChangeListener - text edit done")
                                photoEditor.editText(rootView, inputText, null)
                                txtCurrentTool.setText(R.string.f)
                            }
                        })
            }
            GraphicType.TEMPLATE_IMAGE_TEXT -> {
                var nextIntent = Intent(this, InputActivity::class.java)
                nextIntent.putExtra("TEMPLATE_TYPE", templateType?.name)
                nextIntent.putExtra("TEMPLATE_TEXT_CONTENT",text)
                ActivityLauncher.launch(this, nextIntent)
            }
            else -> {}
        }

    }

    override fun onPhotoTouch(event: MotionEvent) {

    }

    @SuppressLint("NonConstantResourceId", "MissingPermission")
    override fun onClick(v: View) {
        // The close button goes through onBackPressed, so the same panel-closing and
        // discard-dialog rules apply to it.
        when (v.id) {
            R.id.q -> photoEditor.undo()
            R.id.m -> photoEditor.redo()
            R.id.j -> onBackPressed()
        }
    }

    //region 根据不同类型,设置seekbar的属性
    /**
     * 说明：seekBar设置
     */
    private fun setupSeekBar(seekBarType: String) {
        // Each case tints the thumb and track white, sets the range, sets the progress from the
        // editor's current state and replaces any earlier listener on that bar. Lifting the finger
        // hides the whole container.
        when (seekBarType) {
            "seek_bar_brush_line_size" -> {
                val color: Int = Color.WHITE
                sizeSeekBar.thumb.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                sizeSeekBar.progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                sizeSeekBar.max = 100
                // The float brush size is truncated to fit the 0..100 bar, so a size of 25.7 shows
                // as 25.
                sizeSeekBar.progress = shapeBuilder.size.toInt()
                sizeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        AppLogger.log("SEEK_BAR_BRUSH_LINE_SIZE, progress = $progress ,opacity=${shapeBuilder.opacity}")
                        val progressFloat = progress.toFloat()
                        // Every progress step sends the updated builder to the editor and redraws
                        // the preview, so size changes apply live while dragging.
                        photoEditor.setBrushShape(shapeBuilder.withSize(progressFloat))
                        demoView.setStrokeStyle(progressFloat, shapeBuilder.opacity)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {
                        demoView.visibility = View.VISIBLE
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        demoView.visibility = View.GONE
                        ViewAnimator.hide(seekBarContainer)
                    }
                })
            }
            "seek_bar_brush_opacity" -> {
                val color: Int = Color.WHITE
                opacitySeekBar.thumb.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                opacitySeekBar.progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                // The range 0..255 is the range of an 8-bit alpha value, and the progress is
                // passed straight to withOpacity.
                opacitySeekBar.max = 255
                opacitySeekBar.progress = shapeBuilder.opacity
                opacitySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        AppLogger.log("SEEK_BAR_BRUSH_OPACITY, progress = $progress ,brushsize=${shapeBuilder.size}")
                        photoEditor.setBrushShape(shapeBuilder.withOpacity(progress))
                        demoView.setStrokeStyle(shapeBuilder.size, progress)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {
                        demoView.visibility = View.VISIBLE
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        demoView.visibility = View.GONE
                        ViewAnimator.hide(seekBarContainer)
                    }
                })
            }
            "seek_bar_sticker_opacity" -> {
                val color: Int = Color.WHITE
                stickerOpacitySeekBar.thumb.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                stickerOpacitySeekBar.progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                stickerOpacitySeekBar.max = 100
                // The editor keeps sticker opacity as a 0..1 float and the bar uses 0..100, so
                // 0.75 shows as 75.
                stickerOpacitySeekBar.progress = (photoEditor.getStickerOpacity() * 100).toInt()
                stickerOpacitySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        AppLogger.log("SEEK_BAR_STICKER_OPACITY, progress = $progress")
                        // Maps back to a float, for example progress 30 gives 0.3f.
                        photoEditor.setStickerOpacity(progress / 100.0f)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {}
                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        ViewAnimator.hide(seekBarContainer)
                    }
                })
            }
            "seek_bar_text_opacity" -> {
                val color: Int = Color.WHITE
                textOpacitySeekBar.thumb.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                textOpacitySeekBar.progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                textOpacitySeekBar.max = 100
                textOpacitySeekBar.progress = (photoEditor.getTextOpacity() * 100).toInt()
                textOpacitySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        AppLogger.log("SEEK_BAR_TEXT_OPACITY, progress = $progress")
                        // Only the fourth argument is filled here. The font handler and the two
                        // text colour scenes in applyColorToSelection each fill a different single
                        // argument and pass null for the rest.
                        photoEditor.updateTextStyle(null, null, null, progress / 100.0f)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {}
                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        ViewAnimator.hide(seekBarContainer)
                    }
                })
            }
        }
    }
    //endregion

    //region 根据 三级菜单 类型 - 更新点击取消背景色，设置一些自定义事件
    private fun updateConfirmButton(scene: String) {
        // "pe_4_confirm" turns the button into a close control for third-level panels, and
        // "pe_4_save" turns it back into save. Any other value is ignored. Each call replaces the
        // previous click listener.
        when(scene) {
            "pe_4_confirm" -> {
                imgConfirm.setImageResource(R.drawable.Y1)
                imgConfirm.setOnClickListener { view: View -> onConfirmButtonClicked() }
            }
            "pe_4_save" -> {
                imgConfirm.setImageResource(R.drawable.Z1)
                imgConfirm.setOnClickListener { view: View -> saveImage() }
            }
            else -> {}
        }
    }
    //endregion

    //region 退出三级菜单
    
    private fun onConfirmButtonClicked() {
        // Only third-level panels close here, so the second-level panel underneath stays open.
        this.thirdMenuPanel.forEach { panel ->
            if (panel.visibility == View.VISIBLE) {
                ViewAnimator.hide(panel)
            }
        }
        updateConfirmButton("pe_4_save")
    }
    
    /**
     * Closes both levels and restores the save action. Panel changes for selection, deselection
     * and removal go through this.
     */
    private fun hideAllMenus() {
        this.thirdMenuPanel.forEach { panel ->
            if (panel.visibility == View.VISIBLE) {
                ViewAnimator.hide(panel)
            }
        }
        this.secondMenuPanel.forEach { panel ->
            if (panel.visibility == View.VISIBLE) {
                ViewAnimator.hide(panel)
            }
        }
        updateConfirmButton("pe_4_save")
    }
    //endregion

    //region 收到其他页面信息，不管是拍照回来还是从相册或其他地方选择的图片，都要加到
    private fun loadIntentImage(filterImageView: ImageView) {
        // The source image is chosen by intent action. Camera input is rotated from EXIF data,
        // gallery and ACTION_EDIT input is decoded to a bitmap, and any other action is used only
        // when its MIME type starts with "image/". Gallery and ACTION_EDIT return early when the
        // bitmap can't be read, which skips the preload at the end.
        if (intent == null) return
        when (intent.action) {
            "action_from_camera" ->{
                AppLogger.logTagged("petest","action = from_camera")

                // The camera flow passes the image URI as data and the original file path as an
                // extra, and the rotation code needs both.
                inputUri = intent.data
                photoFilePath = intent.getStringExtra("photoFilePath")

                Log.d("petest","filename = "+File(photoFilePath).name)
                Log.d("petest","cachedir = "+cacheDir)

                //拍照直接复制路径就显示
                inputUri?.let {
                    loadRotatedBitmap(filterImageView, it)
                    Log.d("petest","path = $photoFilePath")
                }
            }
            "action_from_gallery" ->{
                AppLogger.logTagged("petest","action = from_gallery")
                inputUri = intent.data
                // An IOException turns into null here, so both an unreadable and a missing bitmap
                // reach the same toast and return.
                val desiredBitmap: Bitmap? = try { MediaStore.Images.Media.getBitmap(getContentResolver(), inputUri) } catch (e: IOException) { null }
                if (desiredBitmap == null) {
                    ToastUtil.show(this, "请选择一张正确的照片")
                    return
                }
                filterImageView.setImageBitmap(desiredBitmap);

            }
            Intent.ACTION_EDIT -> {
                AppLogger.logTagged("petest","1-action="+intent.action)
                try {
                    // editing a photo - obtain the image URI
                    inputUri = intent.data
                    // get the image as a Bitmap from the Uri
                    var desiredBitmap: Bitmap? = null

                    // Here an IOException goes to the catch below, which shows the same toast and
                    // also returns before the preload.
                    desiredBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), inputUri);

                    if (desiredBitmap == null) {
                        ToastUtil.show(this, "请选择一张正确的照片")
                        return
                    }
                    filterImageView.setImageBitmap(desiredBitmap)

                } catch (e: IOException) {
                    e.printStackTrace()
                    ToastUtil.show(this, "请选择一张正确的照片")
                    return
                }

            }
            else ->{
                AppLogger.logTagged("petest","2-action="+intent.action)
                AppLogger.logTagged("petest","2-actiontype="+intent.type)

                // Any action other than the three named ones loads nothing unless the intent's
                // MIME type starts with "image/"; in that case a null URI only gets a toast.
                if (intent.type != null && intent.type?.startsWith("image/")!!) {
                    inputUri = intent.data
                    if (inputUri != null) {
                        filterImageView.setImageURI(inputUri)
                    }else {
                        ToastUtil.show(this, "请选择一张正确的照片")
                    }
                }
            }
        }

        // Every branch that set inputUri starts the background preload. The early returns on a
        // bitmap that is null or can't be read skip it.
        inputUri?.let {
            //1.预解析bitmap
            preloadBitmap(it)
        }
    }
    //endregion

    /**
     * 说明：页面初始化
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //绑定事件
        EventBus.getDefault().register(this)
        setupWindow()
        // The layout must be set before bindViews looks up views, and loadIntentImage needs the
        // bound PhotoEditorView. The editor is built after the image is already in the source
        // view.
        setContentView(R.layout.g)
        bindViews()
        loadIntentImage(photoEditorView.getSource())

        // Each RecyclerView needs its own LayoutManager instance, so the tool list and the font
        // list each get a horizontal one.
        var linearLayoutManager =  LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvTools.layoutManager = linearLayoutManager
        rvTools.adapter = toolAdapter

        var linearLayoutManager2=  LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvTextFont.layoutManager = linearLayoutManager2
        textFontAdapter = FontAdapter(this)
        rvTextFont.adapter = textFontAdapter

        // A chosen font is applied right away to the selected text through the first argument of
        // updateTextStyle.
        textFontAdapter.setOnFontOptionsClickListener(object : FontAdapter.OnFontOptionsClickListener {
            override fun onFontSelected(typeface: Typeface) {
                AppLogger.log("font options result = $typeface")
                photoEditor.updateTextStyle(typeface, null, null, null)
            }
        })
        colorAdapter = ColorOptionsAdapter(this)
        // Colours picked from the list and from ColorPickerDialog (see onColorSelected below) both
        // go through applyColorToSelection.
        colorAdapter?.setOnColorOptionsClickListener( object : ColorOptionsAdapter.OnColorOptionsClickListener{
            override fun onColorSelected(color: Int) {
                AppLogger.log("color options result = $color, and colorScene=$colorScene")
                applyColorToSelection(color)
            }
        })
        rvColors.adapter = colorAdapter

        // Pinch scaling of text is on unless the launching intent sets PINCH_TEXT_SCALABLE to
        // false.
        val addPinchTextScalable = intent.getBooleanExtra("PINCH_TEXT_SCALABLE", true)
        photoEditor = PhotoEditor.Builder(this, photoEditorView)
            .setPinchTextScalable(addPinchTextScalable) // set flag to make text scalable when pinch
            .build()
        // This activity then receives the editor's add, remove, change and text-edit callbacks.
        photoEditor.setOnPhotoEditorListener(this)

        // 初始化文件保存助手
        saveFileHelper = FileSaveHelper(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.log("PhotoEditActivity onDestroy")
        // Pairs with the register call at the start of onCreate, so events stop reaching a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        AppLogger.log("PhotoEditActivity onStart")
    }

    override fun onStop() {
        super.onStop()
        AppLogger.log("PhotoEditActivity onStop")
    }

    override fun onToolSelected(toolType: ToolType) {
        // BRUSH opens the brush panel and starts drawing. TEXT opens an input dialog and adds the
        // result with the picked colour. EMOJI and STICKER open picker activities whose results
        // arrive as EventBus events. TEMPLATE passes the current image URI to TemplateActivity.
        when (toolType) {
            ToolType.BRUSH -> {
                AppLogger.log("menu - show brush second menu panel")
                // The brush colour indicator goes back to white because a new ShapeBuilder with
                // its own defaults is created below.
                brushColorImg.setColorFilter(Color.WHITE)
                txtCurrentTool.setText(R.string.b)
                ViewAnimator.show(brushMenuArea)
                // Ends the eraser, if it was on, before drawing is turned back on.
                photoEditor.stopBrushMode()
                photoEditor.setBrushMode(true)
                // A new builder each time means size, opacity and colour chosen in an earlier
                // brush session are not carried over.
                shapeBuilder = ShapeBuilder()
                photoEditor.setBrushShape(shapeBuilder)
                photoEditor.setBrushShape(shapeBuilder.setShape(ShapeType.BRUSH))
                showEraser()
            }
            ToolType.TEXT -> {
                AppLogger.log("menu - show text edit page")
                val textInputDialog = TextInputDialog.newInstance(this)
                textInputDialog.setOnTextDone(object : TextInputDialog.OnTextDoneListener {
                    override fun onTextDone(inputText: String, colorCode: Int) {
                        AppLogger.log("menu - text edit done")
                        // Only the colour from the dialog is set on the new style before the text
                        // is added.
                        val textStyle = TextStyle()
                        textStyle.setColor(colorCode)

                        photoEditor.addTextWithStyle(inputText,textStyle)
                        txtCurrentTool.setText(R.string.f)
                        ViewAnimator.show(textMenuArea)
                        refreshColorIndicators()
                    }
                })
            }
            ToolType.EMOJI -> {
                startActivity(Intent(this@PhotoEditActivity, EmojiActivity::class.java))
                overridePendingTransition(R.anim.a, 0)
            }
            ToolType.STICKER -> {
                startActivity(Intent(this@PhotoEditActivity, StickerActivity::class.java))
                overridePendingTransition(R.anim.a, 0)
            }
            ToolType.TEMPLATE -> {
                var nextIntent = Intent(this@PhotoEditActivity,TemplateActivity::class.java)
                // inputUri can be null if loadIntentImage found no image, and then the intent
                // carries no data.
                nextIntent.data = inputUri
                startActivity(nextIntent)
                overridePendingTransition(R.anim.a, 0)
            }
            else -> {}
        }
    }

    override fun onBackPressed() {
        // Back presses peel layers: the first visible third-level panel closes and the method
        // returns. Otherwise brush mode stops and the first visible second-level panel closes.
        // Only then does it ask about unsaved changes or leave. With the colour list open over the
        // text panel, the first press closes the colours, the second closes the text panel, and
        // the third shows the discard dialog if anything changed.
        thirdMenuPanel.forEach { panel ->
            if (panel.visibility == View.VISIBLE) {
                ViewAnimator.hide(panel)
                updateConfirmButton("pe_4_save")
                return
            }
        }
        photoEditor.stopBrushMode()
        secondMenuPanel.forEach { panel ->
            if (panel.visibility == View.VISIBLE) {
                ViewAnimator.hide(panel)
                txtCurrentTool.setText(R.string.a)
                return
            }
        }
        if (!photoEditor.hasNoChanges()) {
            showDiscardDialog()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * 说明：保存警告弹窗
     */
    private fun showDiscardDialog() {
        // "保存" runs saveImage and keeps the screen open, "取消" only dismisses the dialog, and
        // "放弃保存" finishes the activity without saving.
        val builder = AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
        builder.setMessage(getString(R.string.g))
        builder.setPositiveButton("保存") { _, _ -> saveImage() }
        builder.setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
        builder.setNeutralButton("放弃保存") { _, _ -> finish() }
        builder.create().show()
    }

    /**
     * dialogId is only logged. The target is picked by colorScene, so the picker recolours
     * whichever scene was opened last.
     */
    override fun onColorSelected(dialogId: Int, color: Int) {

        AppLogger.log("onColorSelected - dialog id:$dialogId,color$color")
        applyColorToSelection(color)
    }

    override fun onDialogDismissed(dialogId: Int) {
        AppLogger.log("onDialogDismissed - dialog id:$dialogId")
    }

    private fun applyColorToSelection(color: Int){
        // BRUSH_COLOR recolours the indicator and the brush, TEXT_COLOR sets the second argument
        // of updateTextStyle and TEXT_BG_COLOR the third. A null or unknown scene does nothing.
        when(colorScene)
        {
            "BRUSH_COLOR" -> {
                brushColorImg.setColorFilter(color);
                // shapeBuilder is assigned only in the BRUSH branch of onToolSelected, which is
                // also the only place in this activity that shows the brush panel this scene's
                // button lives in.
                photoEditor.setBrushShape(shapeBuilder.withColor(color))
            }
            "TEXT_COLOR" -> {
                textColorImg.setColorFilter(color)
                photoEditor.updateTextStyle(null, color, null, null)
            }
            "TEXT_BG_COLOR" -> {
                textBgColorImg.setColorFilter(color)
                photoEditor.updateTextStyle(null, null, color, null)

            }
            else -> {
            }
        }
    }

    private fun bindViews() {
        // The eraser turns on the editor's eraser, closes every panel and sets a literal label.
        // The confirm button starts out as save.
        photoEditorView = findViewById(R.id.Z)

        txtCurrentTool = findViewById(R.id.H0)
        rvTools = findViewById(R.id.o0)
        rootView = findViewById(R.id.n0)
        eraser = findViewById(R.id.r)

        eraser.setOnClickListener {
            photoEditor.enableEraser()
            ToastUtil.show(this,"已开启橡皮擦")
            hideAllMenus()
            txtCurrentTool.setText("橡皮擦")
        }

        val undoImgView = findViewById<ImageView>(R.id.q)
        undoImgView.setOnClickListener(this)

        val redoImgView = findViewById<ImageView>(R.id.m)
        redoImgView.setOnClickListener(this)

        imgClose = findViewById(R.id.j)
        imgClose.setOnClickListener(this)

        imgConfirm = findViewById(R.id.n)
        imgConfirm.setOnClickListener  { v: View -> saveImage() }

        // setupClickListeners, called from bindBrushViews, uses views bound later in
        // bindColorViews only inside click lambdas, so this order works once onCreate has
        // finished.
        bindBrushViews()
        bindColorViews()


        // Built last because the arrays need views from both helper methods. The index order of
        // thirdMenuPanel decides which panel onBackPressed closes first when more than one is
        // visible.
        secondMenuPanel = arrayOf<View>(brushMenuArea,textMenuArea,stickerMenuArea) // 0 - 2
        thirdMenuPanel = arrayOf<View>(llColors,rvTextFont,seekBarContainer)        // 0-2
    }

    private fun bindBrushViews() {
        // Binds the brush, text and sticker panels with their buttons and indicators, then
        // attaches their listeners.
        brushMenuArea = findViewById(R.id.P)
        brushColorBtn = findViewById(R.id.a0)
        brushLineBtn = findViewById(R.id.b0)
        brushOpacityBtn = findViewById(R.id.c0)
        brushColorImg = findViewById(R.id.s)
        demoView = findViewById(R.id.f)

        textMenuArea = findViewById(R.id.W)
        textFontBtn = findViewById(R.id.l0)
        textColorBtn = findViewById(R.id.k0)
        textBgColorBtn = findViewById(R.id.j0)
        textOpacityBtn = findViewById(R.id.m0)
        textFontImg = findViewById(R.id.M)
        textColorImg = findViewById(R.id.L)
        textBgColorImg = findViewById(R.id.K)

        stickerMenuArea = findViewById(R.id.V)
        stickerReplaceBtn = findViewById(R.id.h0)
        stickerOpacityBtn = findViewById(R.id.g0)
        setupClickListeners()
    }

    private fun bindColorViews() {
        rvColors = findViewById(R.id.r0)
        llColors = findViewById(R.id.Q)
        colorPickerImg = findViewById(R.id.u)

        // The picker opens at a colour from the resources, and because this activity implements
        // ColorPickerDialogListener the chosen colour arrives in onColorSelected.
        colorPickerImg.setOnClickListener {
            ColorPickerDialog.newBuilder()
                .setColor(resources.getColor(R.color.A))
                .show(this)
        }


        rvTextFont = findViewById(R.id.s0)
        seekBarContainer = findViewById(R.id.e0)
        // Four separate bars share one container, and the seek bar buttons make exactly one of
        // them visible before calling setupSeekBar.
        sizeSeekBar = findViewById(R.id.v0)
        opacitySeekBar = findViewById(R.id.u0)
        stickerOpacitySeekBar = findViewById(R.id.w0)
        textOpacitySeekBar = findViewById(R.id.x0)
    }
    /**
     * 请求存储权限
     */
    private fun requestStoragePermission() {
        // Explains the reason before asking, and offers the settings page when the request can no
        // longer be shown. A grant retries the save and a denial is only logged.
        PermissionX.init(this)
            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope: ExplainScope, deniedList: MutableList<String> ->
                scope.showRequestReasonDialog(
                    deniedList,
                    "为了将图片保存到相册，需要您授予存储权限",
                    "确定",
                    "取消"
                )
            }
            .onForwardToSettings { scope: ForwardScope, deniedList: MutableList<String> ->
                scope.showForwardToSettingsDialog(
                    deniedList,
                    "您需要到设置页面授予存储权限，否则照片将无法保存",
                    "好的",
                    "取消"
                )
            }
            .request(RequestCallback { allGranted: Boolean, grantedList: MutableList<String>, deniedList: MutableList<String> ->
                if (allGranted) {
                    AppLogger.log("存储权限已被授予")
                    // The retried call now passes the permission check and goes on to the file
                    // helper.
                    saveImage()
                } else {
                    AppLogger.log("存储权限未被授予")
                }
            })
    }

    companion object
}
