/*
 * Receives the chosen pay type code from sortArray, not the row position.
 */
package com.mellevia.sdk.moduel.pay;

public interface PayTypeSelectedListener {

    void onItemClick(int paySort);
}
