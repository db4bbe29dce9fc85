/*
 * Extends the message fields with a single class-name string held as a plain property.
 */
package com.ixtatra.smarthome.repository.domain;

public abstract  class AbstractSerial extends AbstractMessage {
    private String _className;

    public String get_className() {
        return _className;
    }

    public void set_className(String _className) {
        this._className = _className;
    }
}
