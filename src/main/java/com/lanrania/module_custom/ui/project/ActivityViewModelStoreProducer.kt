/*
 * Hands out the host activity's ViewModelStore, so ViewModels created through it are shared with
 * the activity.
 */
package com.lanrania.module_custom.ui.project

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProducer(
    private val fragment: Fragment,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
