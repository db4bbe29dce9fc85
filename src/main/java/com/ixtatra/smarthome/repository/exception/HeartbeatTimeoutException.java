/*
 * Checked exception with no state or constructors beyond the default.
 */
package com.ixtatra.smarthome.repository.exception;

public class HeartbeatTimeoutException extends Exception {

    private static final long serialVersionUID = -4047165377720707338L;

}
