package com.sytelor.app.charsoogh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.carpetshopping.app.android.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerifySmsTest {

    @Test
    public void showsTheNumberAndRefusesAWrongCode() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifySms.class)
                .putExtra("number", "09120000000").putExtra("code", "1234").putExtra("exist", "false");
        VerifySms screen = Robolectric.buildActivity(VerifySms.class, intent).setup().get();

        TextView number = screen.findViewById(R.id.show_number_tv);
        assertTrue(number.getText().toString().contains("09120000000"));

        ((EditText) screen.findViewById(R.id.code_et)).setText("9999");
        screen.findViewById(R.id.submit_card).performClick();
        assertEquals(screen.getString(R.string.wrong_code), ShadowToast.getTextOfLatestToast());
    }
}
