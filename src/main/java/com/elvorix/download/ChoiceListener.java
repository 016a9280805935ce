/*
 * Declares onChoice, which receives an int telling which option was picked.
 */
package com.elvorix.download;

public interface ChoiceListener {

    void onChoice(int which);
}
