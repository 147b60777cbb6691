// Stand-in for the virtual-app engine's AccountManagerClient: the client side of the account service.
package com.pelvorix.vbox.client.managers;

import android.accounts.Account;

import com.pelvorix.vbox.server.esservice.accounts.AccountService;

public class AccountManagerClient {
    private static final AccountManagerClient instance = new AccountManagerClient();

    public static AccountManagerClient get() {
        return instance;
    }

    public Account[] getAccounts(String type) {
        return AccountService.get().getAccounts(type);
    }
}
