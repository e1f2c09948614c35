/*
 * The server stand-in's shop endpoints.
 */
package com.fennotro.server;

class ShopApi {

    static void register(ServerStandIn server) {
    }
}
