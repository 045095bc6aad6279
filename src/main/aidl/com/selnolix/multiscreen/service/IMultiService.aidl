package com.selnolix.multiscreen.service;

interface IMultiService {
    String getListenDevice();
    void openDevConnect(String addr, String devName);
    void closeDevConnect();
    void sendCtrCmd(in byte[] data);
    boolean isDevConnect();
    String getConnSvrIP();
    String getConnSvrName();
}
