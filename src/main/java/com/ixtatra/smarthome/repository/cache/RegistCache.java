/*
 * Four static HashMaps of BeginRegist entries keyed by string. The modify_ pair is kept apart from
 * rMap and ipMap.
 */
package com.ixtatra.smarthome.repository.cache;

import java.util.HashMap;
import java.util.Map;

public class RegistCache {
    public static final Map<String, BeginRegist> rMap = new HashMap<>();
    public static final Map<String, BeginRegist> ipMap = new HashMap<>();
    public static final Map<String, BeginRegist> modify_rMap = new HashMap<>();
    public static final Map<String, BeginRegist> modify_ipMap = new HashMap<>();
}
