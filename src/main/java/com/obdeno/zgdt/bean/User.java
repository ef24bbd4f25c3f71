/*
 * UserSession.getUser returns new User() when nothing is saved, which gives userid -1.
 */
package com.obdeno.zgdt.bean;

/**
 * The signed-in user. A userid of -1 means none, or a login the server refused.
 */
public class User {
    public int userid = -1;
    public int is_vip;
}
