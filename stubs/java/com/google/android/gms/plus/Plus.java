// Stand-in for Google Play services' Plus API (not the real library; no Google account on the
// host). No account is signed in unless a test's own call hands one in with
// AccountApi.setDefaultAccount; clearDefaultAccount signs it out again.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    private Plus() {
    }

    public static final class Account {
        private String accountName;
        private Person person;

        Account() {
        }

        /** The account (and its profile) the device's account picker would give. */
        public synchronized void setDefaultAccount(String accountName, Person person) {
            this.accountName = accountName;
            this.person = person;
        }

        public synchronized boolean hasDefaultAccount() {
            return accountName != null;
        }

        /**
         * The client goes unused and the account is dropped at once; the library clears it through
         * a connected client.
         */
        public synchronized void clearDefaultAccount(GoogleApiClient client) {
            accountName = null;
            person = null;
        }

        public synchronized String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? accountName : null;
        }

        synchronized Person getPerson(GoogleApiClient client) {
            return client.isConnected() ? person : null;
        }
    }

    public static final class People {
        People() {
        }

        public Person getCurrentPerson(GoogleApiClient client) {
            return AccountApi.getPerson(client);
        }
    }
}
