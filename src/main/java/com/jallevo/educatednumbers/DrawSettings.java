package com.jallevo.educatednumbers;

/** The criteria views that the criteria are read from. */
public class DrawSettings {
    // GAP
}
