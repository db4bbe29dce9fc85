package com.ixtatra.smarthome.repository.mongodb.entity.parking;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "parkingCount")
public class ParkingCount {
}
