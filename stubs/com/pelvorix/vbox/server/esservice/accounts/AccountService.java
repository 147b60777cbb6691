// Stand-in for the virtual-app engine's account service: the accounts the copies added, per type.
// The stand-in runs no copy in a sandbox, so no copy adds one and the list stays as it is.
package com.pelvorix.vbox.server.esservice.accounts;

import android.accounts.Account;
import android.os.Binder;

import java.util.ArrayList;
import java.util.List;

public class AccountService extends Binder {
    private static AccountService instance;
    private final List<Account> accounts = new ArrayList<>();

    public static synchronized void init() {
        get();
    }

    public static synchronized AccountService get() {
        if (instance == null) {
            instance = new AccountService();
        }
        return instance;
    }

    /**
     * A null type gives every account.
     */
    public synchronized Account[] getAccounts(String type) {
        List<Account> list = new ArrayList<>();
        for (Account account : accounts) {
            if (type == null || type.equals(account.type)) {
                list.add(account);
            }
        }
        return list.toArray(new Account[0]);
    }
}
