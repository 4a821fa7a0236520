/*
 * Carries the outcome of a geofence fetch: a success flag and the fetched campaigns, which
 * GeofenceFetchTask reads only when isSuccess is true.
 */
package com.moengage.geofence.internal.model;

import androidx.annotation.Nullable;

import java.util.List;

public class GeofenceFetchResponse {

    public final boolean isSuccess;

    @Nullable
    public final List<GeoCampaign> campaigns;

    public GeofenceFetchResponse(boolean isSuccess, @Nullable List<GeoCampaign> campaigns) {
        this.isSuccess = isSuccess;
        this.campaigns = campaigns;
    }

    /**
     * Leaves campaigns null, for results that come with no campaign list.
     */
    public GeofenceFetchResponse(boolean isSuccess) {
        this(isSuccess, null);
    }

    @Override
    public String toString() {
        return "GeofenceFetchResponse{" +
                "isSuccess=" + isSuccess +
                ", campaigns=" + campaigns +
                '}';
    }
}
