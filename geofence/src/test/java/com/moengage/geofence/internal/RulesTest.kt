/*
 * Checks the rules on their own, without a server. ResponseParser turns a fetch answer into
 * fences, and Evaluator decides on permissions and whether a sync is due, including the exact
 * boundaries of both checks.
 */
package com.moengage.geofence.internal

import android.Manifest
import android.app.Application
import com.google.android.gms.location.Geofence
import com.moengage.core.internal.model.InstanceMeta
import com.moengage.core.internal.model.SdkInstance
import com.moengage.geofence.internal.model.CampaignData
import com.moengage.core.internal.model.ResultFailure
import com.moengage.core.internal.model.ResultSuccess
import com.moengage.core.internal.rest.ResponseFailure
import com.moengage.core.internal.rest.ResponseSuccess
import com.moengage.geofence.internal.repository.remote.ResponseParser
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The rules the jobs rest on: parsing the server's fences, and when fences may be set or synced.
 */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    /**
     * Instance id a1 becomes the prefix of each parsed request id, as a1_g7 shows.
     */
    private val parser = ResponseParser(SdkInstance(InstanceMeta("a1"), "http://localhost/"))

    @Test
    fun fetchResponseParsesValidFencesAndSkipsInvalidOnes() {
        // Four fences: g7 and g10 are complete, g8 is a dwell fence without ldelay, and g9 lacks
        // lng, distance and cid. Only g7 and g10 survive parsing.
        val body = """{"result":"OK","fencesInfo":[
            {"transitionType":"enter","lat":12.5,"lng":77.5,"distance":150,"expiry":3600000,"geoId":"g7","cid":"c7"},
            {"transitionType":"dwell","lat":1,"lng":2,"distance":10,"geoId":"g8","cid":"c8"},
            {"transitionType":"enter","lat":1,"geoId":"g9"},
            {"transitionType":"dwell","lat":1,"lng":2,"distance":10,"ldelay":60000,"geoId":"g10","cid":"c10"}]}"""

        val result = parser.parseFetchResponse(ResponseSuccess(body)) as ResultSuccess
        val campaigns = (result.data as CampaignData).campaigns

        assertEquals(listOf("a1_g7", "a1_g10"), campaigns.map { it.requestId })
        val first = campaigns[0]
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, first.transitionType)
        assertEquals(12.5, first.location.latitude, 0.0)
        // distance becomes the radius.
        assertEquals(150f, first.radius)
        assertEquals(3600000L, first.expiryDuration)
        // g7 has no ldelay, so its delay is -1. A dwell fence needs one, which is why g8, which
        // differs from g10 only there, is dropped.
        assertEquals(-1, first.loiteringDelay)
        assertEquals("c7", first.campaignId)
        assertEquals(60000, campaigns[1].loiteringDelay)
    }

    @Test
    fun fetchResponseFailsWithoutOkResult() {
        // Three failures: a result other than OK, a blank body, and an HTTP 500.
        assertTrue(parser.parseFetchResponse(ResponseSuccess("""{"result":"FAIL","fencesInfo":[]}""")) is ResultFailure)
        assertTrue(parser.parseFetchResponse(ResponseSuccess(" ")) is ResultFailure)
        assertTrue(parser.parseFetchResponse(ResponseFailure(500, "")) is ResultFailure)
    }

    @Test
    fun unknownTransitionTypeIsRejected() {
        val fence = JSONObject("""{"transitionType":"walk","lat":1,"lng":2,"distance":10,"geoId":"g1"}""")
        // An unknown transition name gives null rather than a fence.
        assertNull(parser.campaignFromJson(fence))
    }

    @Test
    fun fencesNeedFineAndBackgroundLocation() {
        val application: Application = RuntimeEnvironment.getApplication()
        assertFalse(Evaluator().hasPermissionForSettingFences(application))
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Fine location alone fails only on API 29 and above, so this assertion holds only when
        // the run targets such an API.
        assertFalse(Evaluator().hasPermissionForSettingFences(application))
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        assertTrue(Evaluator().hasPermissionForSettingFences(application))
    }

    @Test
    fun syncIsRequiredBeforeTheFirstSyncAndOnceSyncDelayHasPassed() {
        val evaluator = Evaluator()
        // When nothing has synced yet, a sync is due even one millisecond after the last sync
        // time.
        assertTrue(evaluator.isSyncRequired(false, 1_000_000, 1_000_001))
        assertFalse(evaluator.isSyncRequired(true, 1_000_000, 1_000_000 + SYNC_DELAY - 1))
        // The check is <=, so exactly SYNC_DELAY later is already due, while one millisecond less
        // is not.
        assertTrue(evaluator.isSyncRequired(true, 1_000_000, 1_000_000 + SYNC_DELAY))
    }
}
