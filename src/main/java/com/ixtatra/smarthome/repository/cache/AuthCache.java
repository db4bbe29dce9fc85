/*
 * Exposes one process-wide static HashMap that maps string keys to AuthLogin entries.
 */
package com.ixtatra.smarthome.repository.cache;

import java.util.HashMap;
import java.util.Map;

public class AuthCache {
    public static final Map<String, AuthLogin> rMap = new HashMap<String, AuthLogin>();
}
