package com.pelnonix.android.gas.task.favorites

import android.content.Context

import com.pelnonix.android.gas.data.Data
import com.pelnonix.android.gas.task.SyndicationTask

/**
 * Base for My Book tasks; sends the signed-in user's access token.
 */
abstract class FavoriteTask(context: Context) : SyndicationTask(context) {

    /**
     * Runs during construction, so the token reflects the user signed in when the task is created;
     * without a user no oauth_token is sent.
     */
    init {
        val user = Data.appSession().getUser()
        if (user != null) {
            setAccessToken(user.accessToken.token)
        }
    }

    fun setAccessToken(accessToken: String) {
        setParam("oauth_token", accessToken)
    }
}
