package net.rennorel.photoediting.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import editor.ImageTextSelectedEvent
import editor.template.TemplateType
import event.TemplateCloseEvent
import net.rennorel.photoediting.R
import org.greenrobot.eventbus.EventBus

/**
 * Text entry for a template watermark. TEMPLATE_TYPE names the template; TEMPLATE_TEXT_CONTENT,
 * given when an existing template text is edited, fills the field. Done posts the text (as a new
 * template text when no content was given), closes the template list and this screen.
 */
class InputActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input)
        val type = TemplateType.valueOf(intent.getStringExtra("TEMPLATE_TYPE")!!)
        val content = intent.getStringExtra("TEMPLATE_TEXT_CONTENT")
        val editText = findViewById<EditText>(R.id.et_template_text)
        editText.setText(content)
        findViewById<View>(R.id.tv_template_done).setOnClickListener {
            EventBus.getDefault().post(ImageTextSelectedEvent(editText.text.toString(), type, content == null))
            EventBus.getDefault().post(TemplateCloseEvent())
            finish()
        }
    }
}
