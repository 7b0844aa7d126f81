package base

import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import util.ToastUtil

/** Common base of the editor screens: full-screen window, a loading dialog and toasts. */
open class BaseActivity : AppCompatActivity() {
    private var loadingDialog: AlertDialog? = null

    /** Call before setContentView: no title bar, full screen. */
    fun setupWindow() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    fun showLoading(msg: String) {
        dismissLoading()
        loadingDialog = AlertDialog.Builder(this).setMessage(msg).setCancelable(false).show()
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun showToast(msg: String) {
        ToastUtil.show(this, msg)
    }
}
