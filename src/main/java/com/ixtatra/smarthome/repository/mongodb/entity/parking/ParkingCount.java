package com.ixtatra.smarthome.repository.mongodb.entity.parking;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "parkingCount")
public class ParkingCount {
    /**
     * Maps the MongoDB parkingCount collection; only the document id is modelled, through the _id
     * field.
     */
    private String _id;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
