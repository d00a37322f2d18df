// Stand-in for jaaksi pickerview's IPickerDialog (org.jaaksi.pickerview.dialog): the dialog a picker shows itself in.
package org.jaaksi.pickerview.dialog

import org.jaaksi.pickerview.picker.BasePicker

interface IPickerDialog {
    /** Called once the picker is built; the dialog takes the picker's view(). */
    fun onCreate(picker: BasePicker)

    fun showDialog()
}
