/*
 * View-model and view-binding base fragment: creates both, returns the binding's root as the view,
 * then calls initView(rootView) and initData once the view exists.
 */
package com.lanrania.lib_base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.lanrania.lib_base.viewmodel.BaseViewModel

abstract class MVVMBaseFragment<VM : BaseViewModel, VB : ViewBinding> : Fragment() {
    lateinit var viewModel: VM
        private set
    lateinit var binding: VB
        private set

    abstract fun createViewModel(): VM
    abstract fun createViewBinding(): VB
    abstract fun initView(rootView: View)
    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = createViewModel()
        binding = createViewBinding()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initData()
    }
}
