/*
 * Declares lookups that pick one online server, either TCP or of a given type.
 */
package com.ixtatra.smarthome.repository.mongodb.repo;

import com.ixtatra.smarthome.repository.mongodb.entity.ServerDistribution;

public interface ServerDistributionRepository extends BaseRepository<ServerDistribution> {
	
	ServerDistribution queryServer();
	ServerDistribution queryServer(String serverType);
	
}
