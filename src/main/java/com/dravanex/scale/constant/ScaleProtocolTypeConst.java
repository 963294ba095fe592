package com.dravanex.scale.constant;

/**
 * Protocol type ids from 0 to 3. They must stay distinct.
 */
public interface ScaleProtocolTypeConst {
    int SCALE_PROTOCOL_NORMAL = 0;/**普通连接协议*/
    int SCALE_PROTOCOL_WSP = 1;/**wsp wifi连接协议*/
    int SCALE_PROTOCOL_VA = 2;/**访客模式连接协议*/
    int SCALE_PROTOCOL_BROADCAST= 3;/**广播连接协议*/
}
