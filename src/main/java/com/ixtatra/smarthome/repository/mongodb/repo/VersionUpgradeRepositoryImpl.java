/*
 * Tells whether a newer upgrade exists for a device. The device is loaded by key concatenated with
 * appKey, and its device and phone types form an upper-case type label. The VersionUpgrade with
 * the highest version for that appKey, type and enabled flag is then compared against the
 * installed versionN.
 */
package com.ixtatra.smarthome.repository.mongodb.repo;

import com.ixtatra.smarthome.repository.mongodb.entity.Device;
import com.ixtatra.smarthome.repository.mongodb.entity.VersionUpgrade;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

public class VersionUpgradeRepositoryImpl extends BaseRepositoryImpl<VersionUpgrade> implements VersionUpgradeRepository {

	/**
	 * Injected by Spring and used to resolve the device whose types build the upgrade type label.
	 */
	@Autowired
	DeviceRepository deviceRepository;
	
	@Override
	public VersionUpgrade check(String key, String appKey, double versionN, Boolean enabled) {
		VersionUpgrade versionUpgrade = null;
		// The device id is key followed directly by appKey with no separator; a missing device
		// yields null.
		Device device = deviceRepository.findOne(key+appKey);
		if (device == null) {
			return versionUpgrade;
		}
		// For example, deviceType "a" and phoneType "b" give "A-B"; a null part becomes the text
		// null and then NULL.
		String type=device.getDeviceType()+"-"+device.getPhoneType();
		type=type.toUpperCase();
		Query query = new Query();
		query.addCriteria(new Criteria("appKey").is(appKey).and("version").is(versionN).and("type").is(type));
		VersionUpgrade upgradeCur = super.getMongoTemplate().findOne(query, VersionUpgrade.class);
		if (upgradeCur != null) {
			upgradeCur.getEnabled();
		}
		
		query = new Query();
		query.addCriteria(new Criteria("appKey").is(appKey).and("type").is(type).and("enabled").is(enabled));
		// Highest version for this app and type whose enabled flag equals enabled. It is returned only
		// when strictly above versionN, so an equal or newer installed version gets null.
		query.with(new Sort(Sort.Direction.DESC,"version"));
		// With the descending sort, findOne returns only the top-version document, e.g. 1.3 when
		// 1.0 and 1.3 exist.
		versionUpgrade = super.getMongoTemplate().findOne(query, VersionUpgrade.class);
		if (versionUpgrade != null && versionN < versionUpgrade.getVersion()) {
			return versionUpgrade;
		} else {
			versionUpgrade = null;
			return versionUpgrade;
		}
	}

}
