/*
 * Shows the page named by the "pagename" extra in an ExternalWebFragment below a toolbar whose
 * title comes from the "title" extra. The toolbar's up button finishes the activity. Back finishes
 * it only when the fragment reports it can go back.
 */
package com.lanvivel.bcelone;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import unnamed.ExternalWebFragment;

public class PageExternalActivity extends SecurAppCompatActivity {
    public ExternalWebFragment webFragment;
    public String pageName;
    public String title;

    public Toolbar toolbar;

    @Override
    public void onCloseRequested() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With a fragment present, back finishes the activity only when canGoBackInPage is true;
        // otherwise the press does nothing. The default behaviour runs only when there is no
        // fragment.
        if(webFragment != null){
            if(webFragment.canGoBackInPage()){
                finish();
            }
        }else{
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_web_page);

        // Toolbar setup failures are logged; the toolbar field is still used directly below.
        try {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }catch (Exception ex){
            Log.e("PageExternalActivity",ex.getMessage(),ex);
        }

        pageName = getIntent().getStringExtra("pagename");
        title = getIntent().getStringExtra("title");
        toolbar.setTitle(title);
        // The title is passed to the fragment as well; the third argument is false.
        webFragment = ExternalWebFragment.newInstance(pageName,title,false);
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_container,webFragment);
        fragmentTransaction.commit();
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
}
