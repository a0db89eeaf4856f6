/*
 * Click listener with an empty handler and an empty constructor.
 */
package com.mellevia.sdk.moduel.pay;

import android.view.View;

public class PayDialog implements View.OnClickListener{

    @Override
    public void onClick(View v) {
    }

    public PayDialog(){

    }
}
