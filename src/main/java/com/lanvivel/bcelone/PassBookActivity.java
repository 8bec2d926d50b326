/*
 * Hosts a WebFragment for the page and param given in the intent extras, always with root 1. The
 * layout is padded by the system bar insets. Activity results and permission results are forwarded
 * to the fragment, and the up button finishes the activity. The listener callbacks for login data
 * and the home screen are empty, so those events are ignored here.
 */
package com.lanvivel.bcelone;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONObject;

import unnamed.BackPressListener;
import unnamed.WebFragment;

public class PassBookActivity extends SecurAppCompatActivity implements BackPressListener{
    public String pageName;
    public String param;
    public WebFragment pageFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passbook);

        try {
            // As in MainActivity, main_layout is padded by the system bar insets, and any failure
            // is only logged.
            final View view = this.findViewById(R.id.main_layout);
            ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
                final Insets paddingInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(paddingInsets.left, paddingInsets.top, paddingInsets.right, paddingInsets.bottom);
                return insets;
            });
        }catch (Exception ex){
            Log.e("PassBookActivity",ex.getMessage(),ex);
        }

        pageName = getIntent().getStringExtra("pagename");
        param = getIntent().getStringExtra("param");
        // root is fixed at 1 here, unlike PageActivity, which reads it from the intent; the fourth
        // argument is false.
        pageFragment = WebFragment.newInstance(1,pageName,param,false,this);
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, pageFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The fragment handles the result before the superclass.
        pageFragment.onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the fragment receives permission results; the superclass is not called.
        pageFragment.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoginData(JSONObject data) {

    }

    @Override
    public void onShowHomeScreen(JSONObject data) {

    }
}
