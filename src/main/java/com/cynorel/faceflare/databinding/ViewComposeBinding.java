/*
 * View binding for the view_compose layout, whose root is a ComposeView. inflate builds the layout
 * and hands it to bind, which casts the root and wraps it, and getRoot returns that same view.
 */
package com.cynorel.faceflare.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;

import com.cynorel.faceflare.R;

public final class ViewComposeBinding implements ViewBinding {
    @NonNull
    private final ComposeView rootView;
    
    private ViewComposeBinding(@NonNull ComposeView rootView) {
        this.rootView = rootView;
    }
    
    @Override
    @NonNull
    public ComposeView getRoot() {
        return rootView;
    }
    
    @NonNull
    public static ViewComposeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflates unattached and adds the view afterwards; with attachToParent true,
        // parent must be non-null or addView throws.
        View view = inflater.inflate(R.layout.view_compose, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
    
    @NonNull
    public static ViewComposeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static ViewComposeBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // The cast throws ClassCastException if the given root is not a ComposeView.
        return new ViewComposeBinding((ComposeView) rootView);
    }
}
