/*
 * Declares the parking-count store with only the generic operations from BaseRepository.
 */
package com.ixtatra.smarthome.repository.mongodb.repo.parking;

import com.ixtatra.smarthome.repository.mongodb.entity.parking.ParkingCount;
import com.ixtatra.smarthome.repository.mongodb.repo.BaseRepository;

public interface ParkingCountRepository extends BaseRepository<ParkingCount> {

}
