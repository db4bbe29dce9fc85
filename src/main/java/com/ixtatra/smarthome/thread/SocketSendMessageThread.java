/*
 * Hands one DeviceInfo command to SocketService on a background thread so the send does not block
 * the caller.
 */
package com.ixtatra.smarthome.thread;

import com.ixtatra.smarthome.repository.domain.DeviceInfo;
import com.ixtatra.smarthome.services.SocketService;

/**
 * Sends one command through the service off the main thread. Nothing is sent while the
 * service is not bound (null).
 */
public class SocketSendMessageThread extends Thread {
    /**
     * Captured at construction, so a service bound later is not seen and the command is dropped.
     */
    private SocketService socketService;
    private DeviceInfo command;

    public SocketSendMessageThread(SocketService socketService, DeviceInfo command) {
        this.socketService = socketService;
        this.command = command;
    }

    @Override
    public void run() {
        if (socketService != null) {
            // The service picks the route itself; host and port are not used.
            socketService.sendMessage(null, -1, command);
        }
    }
}
