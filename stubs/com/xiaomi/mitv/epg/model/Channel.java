package com.xiaomi.mitv.epg.model;

/**
 * Stand-in for the TV-guide SDK's channel model. JSON keys are the field names.
 */
public class Channel {
    public String _id;
    public String code;
    public String name;
    public String number;
    public String cust_number;
    public String poster;
    public String phone_id;
    public int type;
    public int ky_id;
    public String[] category;
}
