/*
 * Listener that, when a radio button becomes checked, writes the button's label and the id of the
 * supplied button into shared references read elsewhere.
 */
package com.A2B.Travel.fragment

import android.widget.CompoundButton
import android.widget.RadioButton
import kotlin.jvm.internal.Ref

internal class AlarmOptionCheckedListener(
    private val selectedValue: Ref.ObjectRef<String?>,
    private val selectedAlarmId: Ref.IntRef,
    private val rdbtn: RadioButton
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // Unchecking is ignored, so the references keep the last checked option.
        if (isChecked) {
            selectedValue.element = button.text.toString()
            selectedAlarmId.element = rdbtn.id
        }
    }
}
