/*
 * Holds the device-type list that the code server returns, as a BaseResponse.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model;

import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;

import java.util.List;

/** The code server's list of device types. */
public class DKDeviceTypeResponse extends BaseResponse {
    public List<DKDeviceType> data;
}
