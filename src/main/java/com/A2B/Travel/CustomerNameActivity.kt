/*
 * Shows the customer name passed in the launching Intent's "custName" extra, with a back image
 * that closes the screen.
 */
package com.A2B.Travel

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

class CustomerNameActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_name)


        findViewById<ImageView>(R.id.img_cust_name_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                finish()
            }

        })


        if( getIntent() !=null )
        {

            var tvCustName = findViewById<TextView>(R.id.tv_cust_name)
            // When the extra is absent, getStringExtra returns null and the name view is left
            // empty.
            tvCustName.setText(getIntent().getStringExtra("custName"))
        }
    }
}
