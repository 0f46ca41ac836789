/*
 * Process-wide cache of the default sign-in account and its options, backed by Storage. The single
 * instance is built lazily from the application context and loads both saved values once; zbe and
 * zbd then write or clear the store and update the cached fields in step, so zba and zbb read
 * memory only. Every instance method is synchronized on the instance and both static lookups on
 * the class.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

public final class zbn {
  @Nullable private static zbn zbd = null;

  @VisibleForTesting @Nullable GoogleSignInAccount zbb;
  @VisibleForTesting @Nullable GoogleSignInOptions zbc;
  @VisibleForTesting final Storage zba;

  private zbn(Context context) {
    zba = Storage.getInstance(context);
    this.zbb = zba.getSavedDefaultGoogleSignInAccount();
    this.zbc = zba.getSavedDefaultGoogleSignInOptions();
  }

  /** Returns the shared instance. */
  public static synchronized zbn zbc(@NonNull Context context) {
    // Uses the application context because the shared instance outlives the caller and would
    // otherwise keep the caller's Context alive.
    return zbf(context.getApplicationContext());
  }

  private static synchronized zbn zbf(Context context) {
    if (zbd == null) {
      zbd = new zbn(context);
    }
    return zbd;
  }

  /** Removes the default account from the store. */
  public final synchronized void zbd() {
    zba.clear();
    this.zbb = null;
    this.zbc = null;
  }

  /** Saves the default account into the store. */
  public final synchronized void zbe(
      GoogleSignInOptions options, GoogleSignInAccount googleSignInAccount) {
    zba.saveDefaultGoogleSignInAccount(googleSignInAccount, options);
    this.zbb = googleSignInAccount;
    this.zbc = options;
  }

  /** Returns the cached default account. */
  @Nullable
  public final synchronized GoogleSignInAccount zba() {
    return zbb;
  }

  /** Returns the cached options of the default account. */
  @Nullable
  public final synchronized GoogleSignInOptions zbb() {
    return zbc;
  }
}
