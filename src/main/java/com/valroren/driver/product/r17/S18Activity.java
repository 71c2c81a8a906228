/*
 * Displays a static layout and nothing else: the base onCreate runs first, then one layout
 * resource becomes the content.
 */
package com.valroren.driver.product.r17;

import android.app.Activity;
import android.os.Bundle;

import com.valroren.driver.product.R;

public class S18Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blm_com_valroren_driver_product_r17_activity_s18);
    }
}
