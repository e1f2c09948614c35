/*
 * The server stand-in's money-transfer endpoints.
 */
package com.fennotro.server;

class MoneyTransferApi {

    static void register(ServerStandIn server) {
    }
}
