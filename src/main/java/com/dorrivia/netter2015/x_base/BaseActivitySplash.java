package com.dorrivia.netter2015.x_base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * A splash screen that runs its operations at creation and, once each has reported
 * operationDone, opens the next activity and finishes. Back is blocked meanwhile.
 */
public abstract class BaseActivitySplash extends BaseActivity {

    /**
     * Operations still running. An operation that starts another one calls addOperation first.
     */
    private int operationCount;

    protected abstract Class<? extends Activity> getNextActivity();

    protected abstract ArrayList<Runnable> getOperations();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setOnBackPressedListener(new OnBackPressedListener() {

            @Override
            public void onBackPressed() {
                //Do nothing
            }

        });

        ArrayList<Runnable> operations = getOperations();
        operationCount = operations.size();
        for (Runnable operation : operations)
            operation.run();
    }

    protected void addOperation() {
        operationCount++;
    }

    /**
     * The call that brings the count to zero opens the next activity; later calls do nothing.
     */
    @Override
    protected void operationDone() {
        operationCount--;
        if (operationCount == 0) {
            startActivity(new Intent(this, getNextActivity()));
            finish();
        }
    }
}
