// Stand-in for jaaksi pickerview's IGlobalDialogCreator (org.jaaksi.pickerview.dialog): makes every picker's dialog.
package org.jaaksi.pickerview.dialog

import android.content.Context

fun interface IGlobalDialogCreator {
    fun create(context: Context?): IPickerDialog
}
