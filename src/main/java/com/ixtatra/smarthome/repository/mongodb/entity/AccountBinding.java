/*
 * Mongo document in the accountBinding collection that maps string keys to lists of strings under
 * a string _id. The repository loads it by _id and treats each map key as an app key and each list
 * entry as a bound id. It edits those lists in place, then saves the whole document back.
 */
package com.ixtatra.smarthome.repository.mongodb.entity;

import java.util.HashMap;
import java.util.List;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "accountBinding")
public class AccountBinding {

    private HashMap<String, List<String>> devices;

    private String                        _id;

    public AccountBinding() {
        this.devices = new HashMap<String, List<String>>();
    }

    public AccountBinding(String id, HashMap<String, List<String>> map) {
        this._id = id;
        // A null map is replaced by an empty one, so this constructor never leaves devices null;
        // setDevices makes no such check.
        this.devices = (map == null ? new HashMap<String, List<String>>() : map);
    }


    public String get_id() {
        return this._id;
    }


    public void set_id(String _id) {
        this._id = _id;
    }


    public HashMap<String, List<String>> getDevices() {
        return devices;
    }


    public void setDevices(HashMap<String, List<String>> devices) {
        this.devices = devices;
    }

}
