package com.lanvivel.bcelone;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import org.json.JSONObject;

import unnamed.ScreenInsets;
import unnamed.ViewInsetsHelper;
import unnamed.WindowInsetsCompat;
import unnamed.BackPressListener;
import unnamed.WebFragment;

/**
 * Shows one WebFragment for the page and parameter given in the intent extras.
 */
public class PassBookActivity extends SecurAppCompatActivity implements BackPressListener{
    public String pageName;
    public String param;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passbook);

        try {
            // Pads the layout by the system-bar insets so the content stays clear of the status
            // and navigation bars. If this fails, it is logged and no padding is applied.
            final View view = this.findViewById(R.id.main_layout);
            ViewInsetsHelper.setOnApplyInsetsListener(view, (v, insets) -> {
                final ScreenInsets paddingInsets = insets.getInsets(WindowInsetsCompat.InsetsTypes.systemBars());
                v.setPadding(paddingInsets.left, paddingInsets.top, paddingInsets.right, paddingInsets.bottom);
                return insets;
            });
        }catch (Exception ex){
            Log.e("PassBookActivity",ex.getMessage(),ex);
        }

        pageName = getIntent().getStringExtra("pagename");
        param = getIntent().getStringExtra("param");
        // The page is always created with root 1. Either extra may be null when it is absent from
        // the intent.
        WebFragment pageFragment = WebFragment.newInstance(1,pageName,param,false,this);
        final FragmentTransaction fragmentTransaction = k0().o();
        fragmentTransaction.b(R.id.fragment_container, pageFragment);
        fragmentTransaction.h();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's home button closes the activity.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(JSONObject data) {

    }

    @Override
    public void onData(JSONObject data) {

    }
}
