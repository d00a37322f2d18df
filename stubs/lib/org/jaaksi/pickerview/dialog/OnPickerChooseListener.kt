// Stand-in for jaaksi pickerview's OnPickerChooseListener (org.jaaksi.pickerview.dialog): told of confirm and cancel.
package org.jaaksi.pickerview.dialog

interface OnPickerChooseListener {
    /** false keeps the dialog open. */
    fun onConfirm(): Boolean

    fun onCancel()
}
