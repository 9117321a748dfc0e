/*
 * Provides creation extras for activity-scoped ViewModels. A producer passed in by the caller
 * takes precedence, and the activity's default extras are used only when it is null.
 */
package com.lanrania.module_custom.ui.project

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityCreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val fragment: Fragment,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke()
            ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}
