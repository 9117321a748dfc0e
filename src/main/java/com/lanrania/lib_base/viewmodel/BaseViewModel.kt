/*
 * Shared view model for screens that keep no state of their own.
 */
package com.lanrania.lib_base.viewmodel

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()
