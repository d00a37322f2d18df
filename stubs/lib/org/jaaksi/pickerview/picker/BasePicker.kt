// Stand-in for jaaksi pickerview's BasePicker (org.jaaksi.pickerview.picker): a row of wheels shown in the dialog that
// sDefaultDialogCreator makes.
package org.jaaksi.pickerview.picker

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.widget.LinearLayout
import org.jaaksi.pickerview.dialog.IGlobalDialogCreator
import org.jaaksi.pickerview.dialog.IPickerDialog
import org.jaaksi.pickerview.widget.PickerView

abstract class BasePicker(protected val context: Context) {
    private val root = LinearLayout(context).apply {
        sDefaultPaddingRect?.let { setPadding(it.left, it.top, it.right, it.bottom) }
        setBackgroundColor(sDefaultPickerBackgroundColor)
    }
    private val pickers = ArrayList<PickerView>()
    private var dialog: IPickerDialog? = null

    protected fun addPicker(): PickerView {
        val picker = PickerView(context)
        root.addView(picker, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        pickers.add(picker)
        return picker
    }

    /** Makes the dialog once the wheels are built. */
    protected fun createDialog() {
        dialog = sDefaultDialogCreator?.create(context)?.also { it.onCreate(this) }
    }

    fun view(): LinearLayout = root

    fun dialog(): IPickerDialog? = dialog

    fun show() {
        dialog?.showDialog()
    }

    /** A choice is taken only while no wheel is scrolling. */
    fun canSelected() = pickers.all { it.idle }

    /** The dialog's confirm: hands the chosen value to the listener. */
    abstract fun onConfirm()

    companion object {
        @JvmField var sDefaultPaddingRect: Rect? = null
        @JvmField var sDefaultPickerBackgroundColor = Color.WHITE
        // Set by callers; the app's PickerDialog keeps its own setting, so nothing reads this one.
        @JvmField var sDefaultCanceledOnTouchOutside = true
        @JvmField var sDefaultDialogCreator: IGlobalDialogCreator? = null
    }
}
