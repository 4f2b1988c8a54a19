/*
 * Lets dialogs reach the generate screen: refresh it, read or replace its chosen state, and get
 * its rejected numbers.
 */
package com.jallevo.educatednumbers;

import java.util.ArrayList;

/** Callbacks of the home (generate) screen. */
public interface GenerateCallback {
    void onRefresh();
    void onStateUpdated(GenerateUiHelper.ChosenState newState, boolean forceRefresh);
    GenerateUiHelper.ChosenState getState();
    ArrayList<String> getRejectedNumbers();
}
