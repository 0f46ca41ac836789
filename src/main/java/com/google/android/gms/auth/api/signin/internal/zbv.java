/*
 * Loader callbacks for SignInHubActivity: the loader is a zbc built over all GoogleApiClient
 * instances, and when it finishes the activity's result is set from its zba and zbb values and the
 * activity finishes. The accessMarker argument is not stored.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

final class zbv implements LoaderManager.LoaderCallbacks<Void> {
  final SignInHubActivity zba;

  public zbv(SignInHubActivity zba, zbw accessMarker) {
    this.zba = zba;
  }

  @Override
  public final Loader<Void> onCreateLoader(int i, Bundle bundle) {
    return new zbc(zba, GoogleApiClient.getAllClients());
  }

  @Override
  public final void onLoadFinished(Loader<Void> loader, Void result) {
    zba.setResult(SignInHubActivity.zba(zba), SignInHubActivity.zbb(zba));
    zba.finish();
  }

  @Override
  public final void onLoaderReset(Loader<Void> loader) {}
}
