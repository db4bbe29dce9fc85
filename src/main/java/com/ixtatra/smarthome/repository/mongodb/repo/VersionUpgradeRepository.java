package com.ixtatra.smarthome.repository.mongodb.repo;

import com.ixtatra.smarthome.repository.mongodb.entity.VersionUpgrade;

public interface VersionUpgradeRepository extends BaseRepository<VersionUpgrade> {

	/**
	 * Returns an upgrade newer than versionN for the device whose enabled flag equals enabled, or null.
	 */
	VersionUpgrade check(String key,String appKey,double versionN,Boolean enabled);
	
}
