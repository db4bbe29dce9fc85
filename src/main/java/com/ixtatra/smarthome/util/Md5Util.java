package com.ixtatra.smarthome.util;

/**
 * The app's name for the same 16-character MD5 as repository.util.Md5Util (inherited Md5_16).
 */
public class Md5Util extends com.ixtatra.smarthome.repository.util.Md5Util {
}
