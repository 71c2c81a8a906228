/*
 * Shows one fixed screen: onCreate calls the base setup first, as Activity requires, then inflates
 * its layout resource.
 */
package com.valroren.driver.product.w22;

import android.app.Activity;
import android.os.Bundle;

import com.valroren.driver.product.R;

public class X23Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blm_com_valroren_driver_product_w22_activity_x23);
    }
}
