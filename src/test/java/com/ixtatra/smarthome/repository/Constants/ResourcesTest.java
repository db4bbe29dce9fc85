package com.ixtatra.smarthome.repository.Constants;

import static org.junit.Assert.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixtatra.smarthome.repository.command.DeviceBindingCommand;
import com.ixtatra.smarthome.repository.redis.entity.Security;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** L9: the settings, the command map and the Redis security entry. */
public class ResourcesTest {

    private static void set(int sendSecond, int sendCount, int sendWait, String checkCode, int lossTime,
            int loginCount, int loginWait, int loginSecond) {
        FinalResources.setSend_second(sendSecond);
        FinalResources.setSend_count(sendCount);
        FinalResources.setSend_wait(sendWait);
        FinalResources.setCheck_code(checkCode);
        FinalResources.setCheck_loss_time(lossTime);
        FinalResources.setLogin_count(loginCount);
        FinalResources.setLogin_wait(loginWait);
        FinalResources.setLogin_second(loginSecond);
    }

    @Test
    public void settingsChangeForTheWholeJvm() {
        List<Object> saved = values();
        try {
            set(1, 2, 3, "AB", 4, 5, 6, 7);
            assertEquals(Arrays.asList(1, 2, 3, "AB", 4, 5, 6, 7), values());
        } finally {
            set((Integer) saved.get(0), (Integer) saved.get(1), (Integer) saved.get(2), (String) saved.get(3),
                    (Integer) saved.get(4), (Integer) saved.get(5), (Integer) saved.get(6), (Integer) saved.get(7));
        }
    }

    private static List<Object> values() {
        return Arrays.<Object>asList(FinalResources.getSend_second(), FinalResources.send_count,
                FinalResources.send_wait, FinalResources.check_code, FinalResources.check_loss_time,
                FinalResources.login_count, FinalResources.login_wait, FinalResources.login_second);
    }

    @Test
    public void commandMapAndSecurityJson() throws Exception {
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
