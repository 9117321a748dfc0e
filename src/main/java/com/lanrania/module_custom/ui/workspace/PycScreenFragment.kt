/*
 * Base class for screens inside PythonWorkspaceActivity. Each subclass builds its view from a
 * PycUi made with the fragment's context. It reads its route from the ARG_ROUTE argument, which
 * routeArguments writes into a new Bundle.
 */
package com.lanrania.module_custom.ui.workspace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import com.lanrania.module_custom.navigation.PythonRoute
import com.lanrania.module_custom.runtime.PythonRunController
import com.lanrania.module_custom.ui.project.ActivityCreationExtrasProducer
import com.lanrania.module_custom.ui.project.ActivityViewModelFactoryProducer
import com.lanrania.module_custom.ui.project.ActivityViewModelStoreProducer

abstract class PycScreenFragment : Fragment() {
    /** The activity's workspace model and run controller, shared by every screen. */
    val model: PythonWorkspaceViewModel by createViewModelLazy(
        PythonWorkspaceViewModel::class,
        ActivityViewModelStoreProducer(this),
        ActivityCreationExtrasProducer(null, this),
        ActivityViewModelFactoryProducer(this),
    )
    val runner: PythonRunController by createViewModelLazy(
        PythonRunController::class,
        ActivityViewModelStoreProducer(this),
        ActivityCreationExtrasProducer(null, this),
        ActivityViewModelFactoryProducer(this),
    )

    /**
     * Casts the host, so this throws in any other activity.
     */
    val workspace: PythonWorkspaceActivity
        get() = requireActivity() as PythonWorkspaceActivity

    protected val route: PythonRoute
        get() = PythonRoute.from(requireArguments().getString(ARG_ROUTE))

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = buildScreen(PycUi(requireContext()))

    protected abstract fun buildScreen(ui: PycUi): View

    protected fun routeArguments(route: PythonRoute): Bundle =
        Bundle().apply { putString(ARG_ROUTE, route.routeName) }

    companion object { const val ARG_ROUTE = "pyc_route" }
}
