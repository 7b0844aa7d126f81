/*
 * Shows a short toast with the given message.
 */
package util

import android.content.Context
import android.widget.Toast

object ToastUtil {
    fun show(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
