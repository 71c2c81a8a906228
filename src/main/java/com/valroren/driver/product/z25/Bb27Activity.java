/*
 * Android screen that displays a single static layout and holds no state.
 */
package com.valroren.driver.product.z25;

import android.app.Activity;
import android.os.Bundle;

import com.valroren.driver.product.R;

public class Bb27Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout resource and makes it the activity's whole content view.
        setContentView(R.layout.blm_com_valroren_driver_product_z25_activity_bb27);
    }
}
