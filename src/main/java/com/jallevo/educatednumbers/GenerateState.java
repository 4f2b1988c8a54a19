package com.jallevo.educatednumbers;

/** The state of a generation run. */
public class GenerateState {
    // GAP
}
