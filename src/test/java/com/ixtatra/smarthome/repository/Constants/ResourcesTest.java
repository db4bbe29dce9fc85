/*
 * Checks two lookups: ReflectResources maps a command's simple class name to a class name that can
 * be loaded, and gives null for a name it does not know. It also checks that Security.toString()
 * produces JSON holding exactly its three fields.
 */
package com.ixtatra.smarthome.repository.Constants;

import static org.junit.Assert.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixtatra.smarthome.repository.command.DeviceBindingCommand;
import com.ixtatra.smarthome.repository.redis.entity.Security;
import org.junit.Test;

/** The command map and the Redis security entry. */
public class ResourcesTest {

    @Test
    public void commandMapAndSecurityJson() throws Exception {
        // Class.forName must load the very same class from the returned name, so the map stores a
        // fully qualified name and not the simple name used as the key.
        assertEquals(DeviceBindingCommand.class,
                Class.forName(ReflectResources.getResource(DeviceBindingCommand.class.getSimpleName())));
        assertNull(ReflectResources.getResource("NoSuchCommand"));

        JsonNode json = new ObjectMapper().readTree(new Security("k1app", "c0de", 42L).toString());
        assertEquals("k1app", json.get("deviceCodeAppKey").asText());
        assertEquals("c0de", json.get("securityCode").asText());
        assertEquals(42L, json.get("lastTime").asLong());
        assertEquals(3, json.size());
    }
}
