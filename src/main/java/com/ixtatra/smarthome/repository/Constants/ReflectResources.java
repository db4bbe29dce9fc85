/*
 * Loads the classpath properties file command-reflect.properties once, when the class is
 * initialised, and answers later lookups from it by key.
 */
package com.ixtatra.smarthome.repository.Constants;

import java.io.IOException;
import java.util.Properties;

import org.springframework.core.io.support.PropertiesLoaderUtils;

public class ReflectResources {
    private static Properties pro;

    static {
        try {
            pro = PropertiesLoaderUtils.loadAllProperties("command-reflect.properties");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getResource(String key) {
        // Returns null when the key is not among the loaded properties.
        return pro.getProperty(key);
    }
}
