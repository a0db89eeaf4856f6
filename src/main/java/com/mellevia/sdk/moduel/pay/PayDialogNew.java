/*
 * Click listener whose onClick does nothing; it holds no state.
 */
package com.mellevia.sdk.moduel.pay;

import android.view.View;

public class PayDialogNew implements View.OnClickListener{

    @Override
    public void onClick(View v) {

    }
}
