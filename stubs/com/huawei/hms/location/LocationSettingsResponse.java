// Stand-in for Huawei's HMS location LocationSettingsResponse (HMS Core is a device/store service that
// can't be had here): the empty result of a location settings check that passed.
package com.huawei.hms.location;

/**
 * Has no getLocationSettingsStates, unlike the real response.
 */
public class LocationSettingsResponse {
}
