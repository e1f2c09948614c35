/*
 * The server stand-in's wallet and add-money endpoints.
 */
package com.fennotro.server;

class WalletApi {

    static void register(ServerStandIn server) {
    }
}
