/*
 * Wraps an ITcpConn connection to one address and port, keeping isConnSuccess current for
 * MultiService. Construction connects at once and blocks, retrying once after a pause; the
 * connection callbacks update the flag afterwards.
 */
package com.selnolix.multiscreen.service;

import process.inf.ITcpConn;

public class TcpMod extends ITcpConn {

    // The address you want to connect
    private String connIP = "";
    private int port = 0;

    boolean isConnSuccess = false;
    private final Object lock_obj = new Object();

    TcpMod(String IP, final int p) {
        this.connIP = IP;
        this.port = p;
        isConnSuccess = start(connIP, port);
        if (!isConnSuccess) {
            reConnect();
        }

    }

    /**
     * Stops any existing connection, waits one second, then starts again; if the sleep is
     * interrupted, the start is still attempted.
     */
    boolean reConnect() {
        try {
            stop();
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        isConnSuccess = start(connIP, port);
        return isConnSuccess;
    }

    private void toReCon() {
        synchronized (lock_obj) {
            onReCon();

        }
    }

    void stopConn() {
        stop();
        isConnSuccess = false;
    }

    /**
     * Relies on MultiService having run onCreate, since the error broadcast goes through its
     * static instance.
     */
    @Override
    public void onConError(int error) {
        isConnSuccess = false;
        MultiService.getMultiService().sendBroadStringMsg("Q_Q CONNECT EXCEPTION@: " + connIP);
    }

    @Override
    public void onConSucc() {
        isConnSuccess = true;
    }
}
