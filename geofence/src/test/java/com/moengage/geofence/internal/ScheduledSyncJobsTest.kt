/*
 * Runs the two scheduled paths end to end against the campaign server: the alarm receiver that
 * starts LocationIntentService, and the CampaignSyncJob service. Each path uses the default
 * instance without first storing sync as enabled. The tests check when a fetch happens and how
 * each job is finished.
 */
package com.moengage.geofence.internal

import android.Manifest
import android.app.job.JobParameters
import android.content.Intent
import com.moengage.core.internal.model.SdkInstance
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The 1.2.1 alarm sync and scheduled-job sync, on the default instance.
 */
@RunWith(RobolectricTestRunner::class)
class ScheduledSyncJobsTest {

    private val host = GeofenceHost()

    @After
    fun tearDown() = host.server.stop()

    private fun alarmSync(sdkInstance: SdkInstance) {
        // The receiver only starts the service; the test checks which service was started and then
        // runs its work itself.
        CampaignSyncAlarm().onReceive(host.application, Intent())
        val started = shadowOf(host.application).nextStartedService
        assertEquals(LocationIntentService::class.java.name, started.component!!.className)
        host.runService(LocationIntentService::class.java, "onHandleIntent", started)
        host.awaitJobs(sdkInstance)
    }

    @Test
    fun alarmSyncsWhenDueAndNotAgainUntilSyncDelayPasses() {
        host.grantLocation(12.5, 77.25)
        val sdkInstance = host.addInstance()

        // The second alarm falls within SYNC_DELAY of the first, so only one fetch is sent.
        alarmSync(sdkInstance)
        alarmSync(sdkInstance)

        val body = host.fetchBodies().single()
        assertEquals(12.5, body.getDouble("lat"), 0.0)
        // False because the host starts in the background.
        assertFalse(body.getBoolean("isForeground"))
        assertEquals(2, host.registeredIds().size)
        assertEquals(2, host.repository(sdkInstance).getFenceIdentifiers().size)
        assertTrue(GeofenceInstanceProvider.getControllerForInstance(sdkInstance).isSynced)
    }

    private fun startJob(): CampaignSyncJob {
        val service = Robolectric.buildService(CampaignSyncJob::class.java).create().get()
        // Only the job id, 7, is set.
        val parameters = JobParameters(null, null, 7, null, null, null, 0, false, false, false, null, null, null)
        // true means the job goes on in the background after onStartJob returns; onStopJob's false
        // asks for no reschedule if the job is stopped.
        assertTrue(service.onStartJob(parameters))
        assertFalse(service.onStopJob(parameters))
        return service
    }

    @Test
    fun jobsFinishWithoutRescheduleWhenSyncedNotDueOrNotPermitted() {
        host.grantLocation()
        val sdkInstance = host.addInstance()

        // The first job fetches and registers both fences, then finishes with no reschedule.
        val service = startJob()
        host.awaitJobs(sdkInstance)

        assertEquals(1, host.fetchBodies().size)
        assertEquals(2, host.registeredIds().size)
        assertTrue(shadowOf(service).isJobFinished)
        assertFalse(shadowOf(service).isRescheduleNeeded)

        val notDue = startJob()
        host.awaitJobs(sdkInstance)
        assertEquals(1, host.fetchBodies().size)
        assertTrue(shadowOf(notDue).isJobFinished)
        assertFalse(shadowOf(notDue).isRescheduleNeeded)

        // The job is asserted right after startJob, with no awaitJobs.
        shadowOf(host.application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val notPermitted = startJob()
        assertTrue(shadowOf(notPermitted).isJobFinished)
        assertFalse(shadowOf(notPermitted).isRescheduleNeeded)
    }

    @Test
    fun failedJobFetchFinishesTheJobForReschedule() {
        host.grantLocation()
        val sdkInstance = host.addInstance()
        // With the server down the fetch fails, so the job finishes asking for a reschedule and
        // nothing counts as synced.
        host.server.stop()

        val service = startJob()
        host.awaitJobs(sdkInstance)

        assertTrue(shadowOf(service).isJobFinished)
        assertTrue(shadowOf(service).isRescheduleNeeded)
        assertTrue(host.registeredIds().isEmpty())
        assertFalse(GeofenceInstanceProvider.getControllerForInstance(sdkInstance).isSynced)
    }
}
