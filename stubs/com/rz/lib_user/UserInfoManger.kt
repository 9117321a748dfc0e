/*
 * Stand-in for the user and VIP service: no sign-in or membership server exists here, so every
 * user is a guest without VIP.
 */
package com.rz.lib_user

object UserInfoManger {
    fun init() = Unit

    fun checkVip(): Boolean = false
}
