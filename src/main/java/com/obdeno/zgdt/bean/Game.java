/*
 * Plain public fields for one game; id and reward are ints and the rest are text.
 */
package com.obdeno.zgdt.bean;

/**
 * A game of the list. start is "yyyy-MM-dd HH:mm:ss"; begin and date are shown as given.
 */
public class Game {
    public int id;
    public int reward;
    public String name;
    public String logo;
    public String begin;
    public String date;
    public String start;
}
