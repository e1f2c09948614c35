/*
 * The server stand-in's recharge and bill-payment endpoints.
 */
package com.fennotro.server;

class RechargeApi {

    static void register(ServerStandIn server) {
    }
}
