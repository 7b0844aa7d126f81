/*
 * Lets the user pick a sticker image, either from seven fixed sets of drawable resources shown in
 * a four-column grid or from a picture chosen through the system content chooser. The chosen
 * bitmap is posted as a StickerClickedEvent on the default EventBus, and then the screen closes.
 * The category icons swap which resource array the adapter reads, highlight the tapped icon and
 * switch between two tip texts. The adapter keeps no list of its own: it reads the shared
 * currentStickerIds on every count and bind, so each switch has to be followed by
 * notifyDataSetChanged. Both exit paths end in finish, which adds the closing animation.
 */
package net.rennorel.photoediting.ui

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import events.StickerClickedEvent
import util.AppLogger
import util.ToastUtil
import org.greenrobot.eventbus.EventBus
import net.rennorel.photoediting.R
import java.io.IOException
import kotlin.math.max

class StickerActivity : AppCompatActivity() {

    /**
     * These arrays exist once per process, not once per activity, so the current selection
     * outlives a closed screen.
     */
    companion object {
        /**
         * Every category array holds 20 resource ids, which the four-column grid shows as 5 rows.
         */
        private val stickerIdsCategory1 = arrayOf(
            R.drawable.a, R.drawable.l, R.drawable.n, R.drawable.o, R.drawable.p,
            R.drawable.q, R.drawable.r, R.drawable.s, R.drawable.t, R.drawable.b,
            R.drawable.c, R.drawable.d, R.drawable.e, R.drawable.f, R.drawable.g,
            R.drawable.h, R.drawable.i, R.drawable.j, R.drawable.k, R.drawable.m
        )
        private val stickerIdsCategory2 = arrayOf(
            R.drawable.O, R.drawable.Z, R.drawable.b0, R.drawable.c0, R.drawable.d0,
            R.drawable.e0, R.drawable.f0, R.drawable.g0, R.drawable.h0, R.drawable.P,
            R.drawable.Q, R.drawable.R, R.drawable.S, R.drawable.T, R.drawable.U,
            R.drawable.V, R.drawable.W, R.drawable.X, R.drawable.Y, R.drawable.a0
        )
        private val stickerIdsCategory3 = arrayOf(
            R.drawable.i0, R.drawable.t0, R.drawable.v0, R.drawable.w0, R.drawable.x0,
            R.drawable.y0, R.drawable.z0, R.drawable.A0, R.drawable.B0, R.drawable.j0,
            R.drawable.k0, R.drawable.l0, R.drawable.m0, R.drawable.n0, R.drawable.o0,
            R.drawable.p0, R.drawable.q0, R.drawable.r0, R.drawable.s0, R.drawable.u0
        )
        private val stickerIdsCategory4 = arrayOf(
            R.drawable.D0, R.drawable.O0, R.drawable.Q0, R.drawable.R0, R.drawable.S0,
            R.drawable.T0, R.drawable.U0, R.drawable.V0, R.drawable.W0, R.drawable.E0,
            R.drawable.F0, R.drawable.G0, R.drawable.H0, R.drawable.I0, R.drawable.J0,
            R.drawable.K0, R.drawable.L0, R.drawable.M0, R.drawable.N0, R.drawable.P0
        )
        private val stickerIdsCategory5 = arrayOf(
            R.drawable.E1, R.drawable.P1, R.drawable.R1, R.drawable.S1, R.drawable.T1,
            R.drawable.U1, R.drawable.V1, R.drawable.W1, R.drawable.X1, R.drawable.F1,
            R.drawable.G1, R.drawable.H1, R.drawable.I1, R.drawable.J1, R.drawable.K1,
            R.drawable.L1, R.drawable.M1, R.drawable.N1, R.drawable.O1, R.drawable.Q1
        )
        private val stickerIdsCategory6 = arrayOf(
            R.drawable.u, R.drawable.F, R.drawable.H, R.drawable.I, R.drawable.J,
            R.drawable.K, R.drawable.L, R.drawable.M, R.drawable.N, R.drawable.v,
            R.drawable.w, R.drawable.x, R.drawable.y, R.drawable.z, R.drawable.A,
            R.drawable.B, R.drawable.C, R.drawable.D, R.drawable.E, R.drawable.G
        )
        private val stickerIdsCategory7 = arrayOf(
            R.drawable.i1, R.drawable.t1, R.drawable.v1, R.drawable.w1, R.drawable.x1,
            R.drawable.y1, R.drawable.z1, R.drawable.A1, R.drawable.B1, R.drawable.j1,
            R.drawable.k1, R.drawable.l1, R.drawable.m1, R.drawable.n1, R.drawable.o1,
            R.drawable.p1, R.drawable.q1, R.drawable.r1, R.drawable.s1, R.drawable.u1
        )
        /**
         * This is the array the adapter shows; the category handlers replace it, and it keeps its
         * last value until the next onCreate resets it.
         */
        private var currentStickerIds = stickerIdsCategory1
    }

    private lateinit var stickerAdapter: StickerAdapter
    private lateinit var mBtnAdd: LinearLayout

    private lateinit var mStickerCategory1: ImageView
    private lateinit var mStickerCategory2: ImageView
    private lateinit var mStickerCategory3: ImageView
    private lateinit var mStickerCategory4: ImageView
    private lateinit var mStickerCategory5: ImageView
    private lateinit var mStickerCategory6: ImageView
    private lateinit var mStickerCategory7: ImageView
    private lateinit var mStickerDataTips: TextView
    private lateinit var mStickerDataOtherAuthorTips: TextView

    /**
     * Registered as a property initializer because the result launcher must exist before the
     * activity reaches STARTED; its results arrive in onImagePicked.
     */
    private val pickImageLauncher = registerForActivityResult(StartActivityForResult(), ::onImagePicked)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.i)
        initViews()
        // Resets the shared selection, which may still point at the category left selected by an
        // earlier instance.
        selectDefaultCategory()
    }

    private fun initViews() {
        findViewById<RecyclerView>(R.id.q0).apply {
            layoutManager = GridLayoutManager(this@StickerActivity, 4)
            stickerAdapter = StickerAdapter()
            adapter = stickerAdapter
            setHasFixedSize(true)
            // Runs before selectDefaultCategory, so it reads whichever array is current; each
            // array has 20 entries, so all 20 item views stay cached off-screen either way.
            setItemViewCacheSize(currentStickerIds.size)
        }

        mBtnAdd = findViewById(R.id.U)
        mStickerCategory1 = findViewById(R.id.y)
        mStickerCategory2 = findViewById(R.id.z)
        mStickerCategory3 = findViewById(R.id.A)
        mStickerCategory4 = findViewById(R.id.B)
        mStickerCategory5 = findViewById(R.id.C)
        mStickerCategory6 = findViewById(R.id.D)
        mStickerCategory7 = findViewById(R.id.E)
        mStickerDataTips = findViewById(R.id.D0)
        mStickerDataOtherAuthorTips = findViewById(R.id.E0)

        // One movement method instance is shared by both tip views.
        val linkMethod = LinkClickMovementMethod.Companion.sharedInstance
        mStickerDataTips.movementMethod = linkMethod
        mStickerDataOtherAuthorTips.movementMethod = linkMethod

        // Each handler takes the clicked view only to match the listener signature and never uses
        // it.
        mBtnAdd.setOnClickListener(::launchImagePicker)
        mStickerCategory1.setOnClickListener(::selectCategory1)
        mStickerCategory2.setOnClickListener(::selectCategory2)
        mStickerCategory3.setOnClickListener(::selectCategory3)
        mStickerCategory4.setOnClickListener(::selectCategory4)
        mStickerCategory5.setOnClickListener(::selectCategory5)
        mStickerCategory6.setOnClickListener(::selectCategory6)
        mStickerCategory7.setOnClickListener(::selectCategory7)
    }

    private fun launchImagePicker(view: View) {
        // ACTION_GET_CONTENT with an image MIME type lets any app that serves images return a
        // content URI.
        val pickImageIntent = Intent().apply {
            type = "image/*"
            action = Intent.ACTION_GET_CONTENT
        }
        pickImageLauncher.launch(pickImageIntent)
    }

    /**
     * The array is swapped before the notify call, because the rebind reads currentStickerIds at
     * that moment; without the notify call, the grid would keep showing the old images.
     */
    private fun selectCategory1(view: View) {
        setTipsVisible(false)
        highlightCategory(mStickerCategory1)
        currentStickerIds = stickerIdsCategory1
        stickerAdapter.notifyDataSetChanged()
    }

    private fun selectCategory2(view: View) {
        // Category 2 is the only one that passes true, which shows the other tip text and hides
        // the usual one.
        setTipsVisible(true)
        highlightCategory(mStickerCategory2)
        currentStickerIds = stickerIdsCategory2
        stickerAdapter.notifyDataSetChanged()
    }

    private fun selectCategory3(view: View) {
        setTipsVisible(false)
        highlightCategory(mStickerCategory3)
        currentStickerIds = stickerIdsCategory3
        stickerAdapter.notifyDataSetChanged()
    }

    private fun selectCategory4(view: View) {
        setTipsVisible(false)
        highlightCategory(mStickerCategory4)
        currentStickerIds = stickerIdsCategory4
        stickerAdapter.notifyDataSetChanged()
    }

    private fun selectCategory5(view: View) {
        setTipsVisible(false)
        highlightCategory(mStickerCategory5)
        currentStickerIds = stickerIdsCategory5
        stickerAdapter.notifyDataSetChanged()
    }

    private fun selectCategory6(view: View) {
        setTipsVisible(false)
        highlightCategory(mStickerCategory6)
        currentStickerIds = stickerIdsCategory6
        stickerAdapter.notifyDataSetChanged()
    }

    private fun selectCategory7(view: View) {
        setTipsVisible(false)
        highlightCategory(mStickerCategory7)
        currentStickerIds = stickerIdsCategory7
        stickerAdapter.notifyDataSetChanged()
    }

    /**
     * Cancelling the picker, or getting back no URI, returns without a message and leaves this
     * screen open.
     */
    private fun onImagePicked(result: ActivityResult) {
        if (result.resultCode != RESULT_OK) return

        val selectedImageUri = result.data?.data ?: return

        AppLogger.log("sticker by self uri = $selectedImageUri")

        // Decoded at most about the screen's size, since the sticker is shown on it. A file that
        // can't be read or decoded leaves this screen open with a message.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        val selectedImageBitmap = try {
            contentResolver.openInputStream(selectedImageUri).use { BitmapFactory.decodeStream(it, null, options) }
            // Integer division of the image's longer side by the screen's longer side. For
            // example, 8000 px over 2340 px gives 3, which the decoder rounds down to the power of
            // two 2, and an image smaller than the screen gives 0, which decodes at full size.
            options.inSampleSize = max(options.outWidth, options.outHeight) / resources.displayMetrics.run { max(widthPixels, heightPixels) }
            options.inJustDecodeBounds = false
            // A fresh stream is opened because the bounds-only pass has already read the first
            // one.
            contentResolver.openInputStream(selectedImageUri).use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: IOException) {
            null
        }
        if (selectedImageBitmap == null) {
            ToastUtil.show(this, "请选择一张正确的照片")
            return
        }
        // The event is posted before finish, so a subscriber gets the bitmap while this screen is
        // closing.
        EventBus.getDefault().post(StickerClickedEvent(selectedImageBitmap))

        finish()
    }

    /**
     * Exactly one of the two tip views is visible after each call. The first category shown on
     * open never calls this, so the layout decides which tip starts visible.
     */
    private fun setTipsVisible(isTipVisible: Boolean) {
        if (isTipVisible) {
            mStickerDataTips.visibility = View.GONE
            mStickerDataOtherAuthorTips.visibility = View.VISIBLE
        } else {
            mStickerDataTips.visibility = View.VISIBLE
            mStickerDataOtherAuthorTips.visibility = View.GONE
        }
    }

    /**
     * Compares by reference, so the view passed in must be one of the seven category fields. A
     * fresh D1 drawable is loaded for the match, and every other icon's background is cleared.
     */
    private fun highlightCategory(category: ImageView) =
        arrayOf(mStickerCategory1, mStickerCategory2, mStickerCategory3, mStickerCategory4,
            mStickerCategory5, mStickerCategory6, mStickerCategory7)
            .forEach {
                if (it == category) {
                    it.background = resources.getDrawable(R.drawable.D1)
                } else {
                    it.background = null
                }
            }

    private fun selectDefaultCategory() {
        currentStickerIds = stickerIdsCategory1
        highlightCategory(mStickerCategory1)
    }

    /**
     * Both ways of leaving (a grid tap and a picked file) end here, so both play no enter
     * animation and the c exit animation.
     */
    override fun finish() {
        super.finish()

        overridePendingTransition(0, R.anim.c)
    }

    /**
     * An inner class, so the holders can call the activity's finish and the adapter can read the
     * companion's current array.
     */
    inner class StickerAdapter : RecyclerView.Adapter<StickerAdapter.StickerViewHolder>() {

        inner class StickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imageView: ImageView = itemView.findViewById(R.id.o)

            init {
                itemView.setOnClickListener(::handleItemClick)
            }

            private fun handleItemClick(view: View) {
                // Takes the bitmap from the drawable bound in onBindViewHolder, so the posted
                // image is the resource as loaded, not a re-decoded copy.
                val drawable = imageView.drawable as BitmapDrawable
                val bitmap = drawable.bitmap
                EventBus.getDefault().post(StickerClickedEvent(bitmap))

                finish()
            }
        }

        /**
         * Always the length of the current array, so the count changes only after a category
         * handler swaps the array and notifies.
         */
        override fun getItemCount(): Int = currentStickerIds.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.q, parent, false)
            return StickerViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
            // The position indexes the array current at bind time, and stays in range as long as
            // the notify call follows each swap.
            holder.imageView.setImageResource(currentStickerIds[position])
        }
    }
}
