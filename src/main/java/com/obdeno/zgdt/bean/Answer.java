/*
 * Splits a reply into info, which carries the is_end flag, and list, whose entries each pair a
 * title with its answer.
 */
package com.obdeno.zgdt.bean;

import java.util.List;

/**
 * A game's current question and its answer; info.is_end marks the game's last one.
 */
public class Answer {
    public Info info;
    public List<Question> list;

    public static class Info {
        public boolean is_end;
    }

    public static class Question {
        public String title;
        public String answer;
    }
}
