/*
 * Shows a full-width dialog with a text field above a horizontal colour row. newInstance stores
 * the starting text and an optional length limit in the fragment's arguments and shows the dialog
 * at once, so a listener set through setOnTextDone afterwards is in place before Done can be
 * tapped. onViewCreated applies those arguments, and each colour pick updates colorCode and the
 * field's text colour. Done dismisses the dialog, then passes non-empty text and colorCode to the
 * listener.
 */
package net.rennorel.photoediting.ui

import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.rennorel.photoediting.R

/**
 * Text entry for the editor: a text field and a colour row. Done hands the text and the chosen
 * colour (white unless one is picked) to the OnTextDoneListener and closes the dialog.
 */
class TextInputDialog : DialogFragment() {

    interface OnTextDoneListener {
        fun onTextDone(inputText: String, colorCode: Int)
    }

    /**
     * Null until setOnTextDone is called; a Done with no listener still closes the dialog.
     */
    private var onTextDone: OnTextDoneListener? = null
    /**
     * Starts white, so text confirmed without picking a colour is reported as white.
     */
    private var colorCode = Color.WHITE

    fun setOnTextDone(listener: OnTextDoneListener) {
        onTextDone = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_text_input, container, false)

    override fun onStart() {
        super.onStart()
        // Set in onStart, when the dialog window exists; the safe calls skip this if there is no
        // dialog or window.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val editText = view.findViewById<EditText>(R.id.et_text_input)
        val args = requireArguments()
        // A limit of 0, which the one-argument newInstance passes, adds no filter. A limit of 20
        // installs LengthFilter(20), which stops input at 20 characters.
        if (args.getInt(EXTRA_MAX_LENGTH) > 0) {
            editText.filters = arrayOf(InputFilter.LengthFilter(args.getInt(EXTRA_MAX_LENGTH)))
        }
        // The filter is installed before this call, so a longer starting text is cut to the limit
        // as well.
        editText.setText(args.getString(EXTRA_TEXT))
        editText.setTextColor(colorCode)

        val colorAdapter = ColorOptionsAdapter(requireContext())
        colorAdapter.setShowDefaultOption(false)
        colorAdapter.setOnColorOptionsClickListener(object : ColorOptionsAdapter.OnColorOptionsClickListener {
            override fun onColorSelected(color: Int) {
                // Stores the pick for Done and previews it on the field.
                colorCode = color
                editText.setTextColor(color)
            }
        })
        val rvColors = view.findViewById<RecyclerView>(R.id.rv_text_input_colors)
        rvColors.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        rvColors.adapter = colorAdapter

        view.findViewById<View>(R.id.tv_text_input_done).setOnClickListener {
            val inputText = editText.text.toString()
            dismiss()
            // Empty input still closes the dialog but reaches no listener.
            if (inputText.isNotEmpty()) {
                onTextDone?.onTextDone(inputText, colorCode)
            }
        }
    }

    companion object {
        private const val EXTRA_TEXT = "extra_input_text"
        private const val EXTRA_MAX_LENGTH = "extra_max_length"

        /** Shows an empty dialog for a new text. */
        @JvmStatic
        fun newInstance(activity: AppCompatActivity): TextInputDialog = newInstance(activity, "", 0)

        /** Shows the dialog holding [text] for editing; a [maxLength] above 0 limits the input. */
        @JvmStatic
        fun newInstance(activity: AppCompatActivity, text: String, maxLength: Int): TextInputDialog {
            val dialog = TextInputDialog()
            dialog.arguments = Bundle().apply {
                putString(EXTRA_TEXT, text)
                putInt(EXTRA_MAX_LENGTH, maxLength)
            }
            // Tagged with the class's simple name.
            dialog.show(activity.supportFragmentManager, TextInputDialog::class.java.simpleName)
            return dialog
        }
    }
}
