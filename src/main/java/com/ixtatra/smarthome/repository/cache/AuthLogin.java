package com.ixtatra.smarthome.repository.cache;

/**
 * Value record of the AuthCache map.
 */
public class AuthLogin {
}
