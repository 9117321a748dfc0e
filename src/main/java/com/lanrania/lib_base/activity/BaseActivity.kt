/*
 * View-binding base activity: inflates the binding from createViewBinding, sets it as the content
 * view, then calls initView and initData in that order.
 */
package com.lanrania.lib_base.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {
    lateinit var binding: VB
        private set

    abstract fun createViewBinding(): VB
    abstract fun initView()
    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = createViewBinding()
        setContentView(binding.root)
        initView()
        initData()
    }
}
