/*
 * Carries the same tcp, rest and ftp values as ComSvrs, under a distinct type.
 */
package com.ixtatra.smarthome.repository.mongodb.entity;

public class RedisSvrs extends ComSvrs {

}
