/*
 * Constants for the tape device: unit codes, device name and mode, GATT UUIDs and intent keys.
 */
package com.dravanex.tape.constant;

import java.util.UUID;

/**
 * 功    能：TapeConst
 */
public interface TapeConst {
    int UNIT_CM = 0;
    int UNIT_INCH = 1;

    String TAPE_INTERNAL_MODE = "0001";
    String TAPE_NAME = "ES-Tape";


    /**
     * Service and measurement characteristic looked up by TapeBleManager when services are
     * discovered.
     */
    String UUID_TAPE_SERVICE = "0783B03E-8535-B5A0-7140-A304D2495CB7";
    String UUID_TAPE_MEASURE_READ = "0783B03E-8535-B5A0-7140-A304D2495CB8";

    //软尺外部跳转服务时候的 key
    //入参
    String EXTRA_TAPE_USER = "com.dravanex.tape.EXTRA_TAPE_USER";//TapeUser
    //回调
    String ACTION_GET_TAPE_MEASURE_DATA = "com.dravanex.tape.ACTION_GET_TAPE_MEASURE_DATA";
    String EXTRA_TAPE_MEASURE_DATA = "com.dravanex.tape.EXTRA_TAPE_MEASURE_DATA";

    UUID NEW_SCAN_RESULT_UUID = UUID.fromString("0000fd00-0000-1000-8000-00805f9b34fb");
}
