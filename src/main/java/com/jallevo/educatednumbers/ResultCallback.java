package com.jallevo.educatednumbers;

/** The result of the filter calculation that is stored after a draw import. */
public class ResultCallback {
    // GAP
}
