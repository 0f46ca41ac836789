package com.cynorel.faceflare.main.mine

/** The activity hosting [MinePage]: starts the logins its login sheet offers. */
interface LoginHost {
    fun startLogin()

    fun startAlternateLogin()
}
