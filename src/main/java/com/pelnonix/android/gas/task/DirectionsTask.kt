/*
 * Wraps a SyndicationTask aimed at the v2/directions path. Callers set start and end coordinates
 * as string parameters, then execute runs the request and passes the JSON response to
 * DirectionsData.parse.
 */
package com.pelnonix.android.gas.task

import android.content.Context

import com.pelnonix.android.gas.data.DirectionsData
import com.pelnonix.android.task.Task

class DirectionsTask(context: Context) : Task() {
    private val m_task: SyndicationTask

    init {
        m_task = SyndicationTask(context)
        m_task.setPath("v2/directions")
    }

    override fun execute(): DirectionsData {
        return DirectionsData.parse(m_task.execute())
    }

    fun setEndLocation(latitude: Double, longitude: Double) {
        m_task.setParam("end_lat", latitude.toString())
        m_task.setParam("end_lon", longitude.toString())
    }

    fun setStartLocation(latitude: Double, longitude: Double) {
        m_task.setParam("start_lat", latitude.toString())
        m_task.setParam("start_lon", longitude.toString())
    }
}
