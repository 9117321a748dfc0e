/*
 * Supplies creation extras for activity-scoped ViewModels. The caller's producer is used when
 * present, and otherwise the host activity's default extras are used.
 */
package com.lanrania.module_custom.ui.project

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityCreationExtrasProducerSecond(
    private val extrasProducer: (() -> CreationExtras)?,
    private val fragment: Fragment,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke()
            ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}
