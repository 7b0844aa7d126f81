package net.rennorel.photoediting.ui

import android.content.Intent
import android.view.View
import android.widget.EditText
import editor.ImageTextSelectedEvent
import editor.template.TemplateType
import event.TemplateCloseEvent
import net.rennorel.photoediting.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InputActivityTest {
    private val events = mutableListOf<Any>()

    @Subscribe fun onText(event: ImageTextSelectedEvent) { events += event }

    @Subscribe fun onClose(event: TemplateCloseEvent) { events += event }

    @Before fun register() = EventBus.getDefault().register(this)

    @After fun unregister() = EventBus.getDefault().unregister(this)

    private fun enter(content: String?, text: String): InputActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), InputActivity::class.java)
            .putExtra("TEMPLATE_TYPE", "TEMPLATE_PHONE").putExtra("TEMPLATE_TEXT_CONTENT", content)
        val activity = Robolectric.buildActivity(InputActivity::class.java, intent).setup().get()
        val field = activity.findViewById<EditText>(R.id.et_template_text)
        assertEquals(content ?: "", field.text.toString())
        field.setText(text)
        activity.findViewById<View>(R.id.tv_template_done).performClick()
        return activity
    }

    @Test
    fun newTemplateTextIsPostedAsNewThenTheTemplateListIsClosed() {
        val activity = enter(null, "13800000000")
        val posted = events[0] as ImageTextSelectedEvent
        assertEquals(listOf("13800000000", TemplateType.TEMPLATE_PHONE, true), listOf(posted.text, posted.type, posted.isNewAdd))
        assertTrue(events[1] is TemplateCloseEvent)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun editedTemplateTextStartsFromItsContentAndIsNotNew() {
        enter("old", "new")
        val posted = events[0] as ImageTextSelectedEvent
        assertEquals(listOf("new", false), listOf(posted.text, posted.isNewAdd))
    }
}
