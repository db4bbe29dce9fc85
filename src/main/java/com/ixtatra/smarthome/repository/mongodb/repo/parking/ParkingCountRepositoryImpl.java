/*
 * Binds the parking-count store to BaseRepositoryImpl and adds no queries or overrides of its own.
 */
package com.ixtatra.smarthome.repository.mongodb.repo.parking;

import com.ixtatra.smarthome.repository.mongodb.entity.parking.ParkingCount;
import com.ixtatra.smarthome.repository.mongodb.repo.BaseRepositoryImpl;

public class ParkingCountRepositoryImpl extends BaseRepositoryImpl<ParkingCount>
		implements ParkingCountRepository {

}
