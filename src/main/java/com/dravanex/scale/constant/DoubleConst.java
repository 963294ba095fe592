/*
 * Int status codes for the steps of wifi, server, encryption-key and QR-code-URL setup. All
 * nineteen values are distinct, and 27 and 33 are unused.
 */
package com.dravanex.scale.constant;

public interface DoubleConst {
    int STATE_WIFI_START = 20;
    /**
     * 201 and 202 lie outside the 20 to 38 run, so a range test from 20 to 38 misses the wifi name
     * and secret errors.
     */
    int STATE_WIFI_NAME_ERROR = 201;
    int STATE_WIFI_SECRET_ERROR = 202;
    int STATE_SET_WIFI_FAIL = 21;
    int STATE_SET_WIFI_SUC = 22;
    int STATE_WIFI_DATA_FAIL = 23;
    int STATE_SERVER_SET_WIFI_SUC = 24;
    int STATE_SERVER_SET_WIFI_FAIL = 25;
    int STATE_SERVER_URL_ERROR = 26;
    int STATE_FOTA_URL_ERROR = 28;
    int STATE_ENCRYPTION_KEY_ERROR = 29;
    int STATE_SERVER_START = 30;
    int STATE_SET_SERVER_FAIL = 31;
    int STATE_SET_ENCRYPTION_KEY_SUCCESS = 32;

    int STATE_SET_SERVER_WIFI_CONNECT_SUCCESS = 34;
    int STATE_SET_SERVER_WIFI_CONNECT_FAIL = 35;

    int STATE_QA_CODE_URL_START = 36;
    int STATE_QA_CODE_URL_END = 37;
    int STATE_QA_CODE_URL_FAIL = 38;
}
