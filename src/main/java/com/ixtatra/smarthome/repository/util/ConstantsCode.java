/*
 * Holds small enums shared across the repository code; ExceptionLog stores its EXCEPTION_STATUS
 * from here.
 */
package com.ixtatra.smarthome.repository.util;

public class ConstantsCode {

    public enum CONNECTION_STATUS {
        CLOSED, CONNECTED
    }

    public enum PIC_SUFFIX {
        GIF, JPG
    }

    public enum EXCEPTION_STATUS {
        UNRESOLVED
    }
}
