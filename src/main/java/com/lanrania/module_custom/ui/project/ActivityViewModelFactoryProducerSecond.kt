/*
 * Gives the host activity's default ViewModel factory on each call. requireActivity throws if the
 * fragment is detached.
 */
package com.lanrania.module_custom.ui.project

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProducerSecond(
    private val fragment: Fragment,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
