/*
 * Plain bean holding three string values named tcp, rest and ftp, each read and written through
 * its own getter and setter without checks; unset values stay null.
 */
package com.ixtatra.smarthome.repository.mongodb.entity;

public class ComSvrs {

    private String tcp;
    private String rest;
    private String ftp;


    public String getTcp() {
        return tcp;
    }


    public void setTcp(String tcp) {
        this.tcp = tcp;
    }


    public String getRest() {
        return rest;
    }


    public void setRest(String rest) {
        this.rest = rest;
    }


    public String getFtp() {
        return ftp;
    }


    public void setFtp(String ftp) {
        this.ftp = ftp;
    }

}
