/*
 * Static pass-through returning accounts of a given type from the shared AccountManagerClient
 * instance.
 */
package com.bellevo.ui.inf;

import android.accounts.Account;

import com.pelvorix.vbox.client.managers.AccountManagerClient;

public class LibAccountManager {

    public static Account[] getAccounts(String type) {
        return AccountManagerClient.get().getAccounts(type);
    }
}
