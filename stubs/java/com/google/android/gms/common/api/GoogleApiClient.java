// Stand-in for Google Play services' GoogleApiClient (not the real library; no Play services).
// connect() reports later, on the UI thread: onConnected when an account is signed in (only a
// test's own call signs one in, see Plus.AccountApi.setDefaultAccount), otherwise
// onConnectionFailed with SIGN_IN_REQUIRED, whose resolution opens the account picker.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.Plus;

import java.util.ArrayList;
import java.util.List;

public abstract class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public abstract boolean isConnected();

    public abstract boolean isConnecting();

    public abstract void connect();

    public abstract void disconnect();

    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        /**
         * The context is ignored; the library's builder needs it to bind to Play services.
         */
        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /** The stand-in serves only the Plus sign-in, so the API and scope need no keeping. */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new Client(this);
        }
    }

    private static final class Client extends GoogleApiClient {
        private final Builder builder;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean connected;
        private boolean connecting;
        private int attempt;

        Client(Builder builder) {
            this.builder = builder;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return connecting;
        }

        @Override
        public void connect() {
            if (connected || connecting) {
                return;
            }
            connecting = true;
            final int thisAttempt = ++attempt;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (thisAttempt != attempt || !connecting) {
                        return;
                    }
                    connecting = false;
                    if (Plus.AccountApi.hasDefaultAccount()) {
                        connected = true;
                        for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(builder.callbacks)) {
                            callback.onConnected(null);
                        }
                    } else {
                        // The resolution is a plain Intent, not the library's PendingIntent.
                        Intent picker = new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT");
                        ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, picker);
                        for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(builder.failedListeners)) {
                            listener.onConnectionFailed(result);
                        }
                    }
                }
            });
        }

        @Override
        public void disconnect() {
            connected = false;
            connecting = false;
            attempt++;
        }
    }
}
