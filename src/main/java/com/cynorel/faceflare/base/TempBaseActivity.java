/*
 * Base activity for subclasses; on creation it runs the standard AppCompat setup and then turns on
 * edge-to-edge drawing.
 */
package com.cynorel.faceflare.base;

import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

/**
 * Base activity that enables edge-to-edge display on creation.
 */
@StabilityInferred(parameters = 0)
public class TempBaseActivity extends AppCompatActivity {
    public static final int STABLE = 8;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses that override onCreate must call super for this to run.
        EdgeToEdge.enable(this);
    }
}
